/*
 * Runs a QR-code scan request and a user-cache clear on the IO dispatcher inside launchUI, with
 * scan results reaching observers through a shared LiveData.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ScanQrCodeBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.ScanCodeRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanCodeViewModel(val repository: ScanCodeRepository) : BaseViewModel() {

    /**
     * Handed to the repository in scanQrCode; this view model never sets its value itself.
     */
    val mScanQrCodeState = MutableLiveData<ListModel<ScanQrCodeBean>>()

    /**
     * A null userId is forwarded to the repository unchanged.
     */
    fun scanQrCode(userId: String?) = launchUI { withContext(Dispatchers.IO) { repository.scanQrCode(userId, mScanQrCodeState) } }
    /**
     * A new UserCase is created on every call to clear the stored user.
     */
    fun clearCache() = launchUI { withContext(Dispatchers.IO) { UserCase().clearUser() } }
}

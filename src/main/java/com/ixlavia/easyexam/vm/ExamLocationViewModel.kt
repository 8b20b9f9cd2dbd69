/*
 * Forwards clockPosition and scanQrCode requests to the repository, handing each call the LiveData
 * its results are meant for, and clears the stored user through UserCase. Each operation starts in
 * launchUI and runs its repository or database work on Dispatchers.IO.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ClockPositionBean
import com.ixlavia.easyexam.data.bean.ScanQrCodeBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.ExamLocationRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ExamLocationViewModel(val repository: ExamLocationRepository) : BaseViewModel() {
    /**
     * Nothing in this class writes to this field; observers only see what the repository does with
     * it during clockPosition.
     */
    val mPositionState = MutableLiveData<ListModel<ClockPositionBean>>()
    val mScanQrCodeState = MutableLiveData<ListModel<ScanQrCodeBean>>()


    /**
     * All five nullable arguments pass through unchecked. The returned Job lets the caller cancel
     * or join the request.
     */
    fun clockPosition(userId: String?, examRoomId: String?, startTime: String?, position: String?, state: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.clockPosition(userId, examRoomId, startTime, position, state, mPositionState)
        }
    }

    fun scanQrCode(userId: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.scanQrCode(userId, mScanQrCodeState)
        }
    }

    /**
     * A new UserCase is created on every call rather than kept as a field.
     */
    fun clearCache(): Job = launchUI{
         withContext(Dispatchers.IO){
             UserCase().clearUser()
         }
    }


}

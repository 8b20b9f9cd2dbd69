/*
 * Sends password-recovery requests, an SMS code request and a reset, on the IO dispatcher,
 * exposing each outcome through its own LiveData.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.repository.ForgetPwRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ForgetPwViewModel(private val repository: ForgetPwRepository) : BaseViewModel() {
    val mSmsCodeStatus = MutableLiveData<ListModel<Int>>()
    val mResetStatus = MutableLiveData<ListModel<Int>>()

    fun getSmsCode(
        loginNo: String,
        phoneNo: String?
    ): Job = launchUI {
        // Keeps the repository call off the main dispatcher; its return value is dropped, so
        // results arrive only via mSmsCodeStatus.
        withContext(Dispatchers.IO) {
            repository.getSmsCode(loginNo, phoneNo, mSmsCodeStatus)
        }
    }


    fun resetPassword(
        loginNo: String,
        passworda: String,
        passwordb: String,
        smsCode: String
    ): Job = launchUI {
        withContext(Dispatchers.IO) {
            // Both password fields go on unchanged; no match check is done here.
            repository.resetPassword(loginNo, passworda,passwordb,smsCode, mResetStatus)
        }
    }
}

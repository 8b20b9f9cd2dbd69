/*
 * Drives phone binding: each action starts a coroutine via launchUI, moves the blocking work onto
 * the IO dispatcher, and lets the repository or the local user store carry out the work.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.BindPhoneRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BindPhoneViewModel(val repository: BindPhoneRepository) : BaseViewModel(){
    /**
     * Holds SMS-code request results; the repository is handed this LiveData and reports into it,
     * so the UI observes it rather than using a return value.
     */
    val mSmsCodeStatus = MutableLiveData<ListModel<Int>>()
    fun getSmsCode(loginNo: String, phoneNo: String?) = launchUI {
        withContext(Dispatchers.IO) {
            repository.getSmsCode(loginNo, phoneNo, mSmsCodeStatus)
        }
    }

    val mBindPhoneStatus = MutableLiveData<ListModel<Int>>()
    fun bindAccount(userId:String,loginNo: String, phoneNo: String, passworda: String,
    passwordb: String, smsCode: String) = launchUI {
        withContext(Dispatchers.IO) {
            repository.bindAccount(userId,loginNo, phoneNo,passworda,passwordb, smsCode, mBindPhoneStatus)
        }
    }

    /**
     * Writes the bind flag to the local user record off the main thread; no LiveData reports when
     * it finishes.
     */
    fun updateBind(isBind:Int)= launchUI { withContext(Dispatchers.IO) { UserCase().updateBind(isBind) } }

    fun clearCache()=launchUI{ withContext(Dispatchers.IO){ UserCase().clearUser() } }
}

/*
 * Runs login on Dispatchers.IO through launchUI. The outcome is not returned; the repository
 * writes it into mLoginStatus, where observers receive it.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.repository.StudentLoginRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 *  Desc : 登录
 */
class StudentLoginViewModel(private val repository: StudentLoginRepository) : BaseViewModel()  {
    val mLoginStatus = MutableLiveData<ListModel<Int>>()
    fun login(username: String, password: String) = launchUI{
        withContext(Dispatchers.IO){
            repository.login(username, password, mLoginStatus)
        }
    }

}

package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.repository.TeacherLoginRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 *  Desc : 监考老师登录
 */
class TeacherLoginViewModel(private val repository: TeacherLoginRepository) : BaseViewModel()  {
    /**
     * The repository posts the login outcome into this LiveData.
     */
    val mTeacherLoginStatus = MutableLiveData<ListModel<Int>>()
    fun teacherLogin(loginNo: String, password: String) = launchUI{
        // Login runs off the main thread on Dispatchers.IO.
        withContext(Dispatchers.IO){
            repository.teacherLogin(loginNo, password, mTeacherLoginStatus)
        }
    }

}

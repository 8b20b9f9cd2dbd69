/*
 * Runs repository calls and a user-cache clear on Dispatchers.IO inside jobs started by launchUI,
 * passing each repository call one of the two LiveData fields.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamDataBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.MyExamRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MyExamViewModel(private val repository: MyExamRepository) : BaseViewModel() {
    val mKeepOnlineStatus = MutableLiveData<ListModel<Int>>()
    val mExamStatus = MutableLiveData<ListModel<ExamDataBean>>()

    /**
     * The returned Job lets the caller cancel or join the request, and withContext moves the
     * repository call off whichever dispatcher launchUI uses.
     */
    fun keepOnline(userId: String): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.keepOnline(userId, mKeepOnlineStatus)
        }
    }

    fun getExam(userId: String): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getExam(userId, mExamStatus)
        }
    }

    /**
     * Builds a new UserCase on each call and touches neither LiveData field nor the repository.
     */
    fun clearCache(): Job = launchUI {
        withContext(Dispatchers.IO) {
            UserCase().clearUser()
        }
    }
}

/*
 * Fetches the exam plan list for a user ID and clears the stored user. Both calls run on the IO
 * dispatcher inside coroutines started by launchUI.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamPlanListBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.InvigilateListRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * 监考列表
 */
class InvigilateListViewModel(private val repository: InvigilateListRepository) : BaseViewModel() {
    /**
     * Observers get exam plan results only through this field, which getExamPlanList passes to the
     * repository.
     */
    val mExamPlanStatus = MutableLiveData<ListModel<ExamPlanListBean>>()

    fun getExamPlanList(userId: String): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getExamPlanList(userId, mExamPlanStatus)
        }
    }

    /**
     * A new UserCase is built on each call.
     */
    fun clearCache(): Job = launchUI {
        withContext(Dispatchers.IO) {
            UserCase().clearUser()
        }
    }
}

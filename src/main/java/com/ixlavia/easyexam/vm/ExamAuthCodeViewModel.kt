/*
 * Loads exam authorization codes and clears the cached logged-in user, each launched through
 * launchUI with the work moved onto the IO dispatcher; results reach observers only through
 * mExamAuthCodeState, which is passed to the repository.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamAuthCodeBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.ExamAuthCodeRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ExamAuthCodeViewModel(val repository: ExamAuthCodeRepository) : BaseViewModel() {

    /**
     * The repository call fills this rather than code here.
     */
    val mExamAuthCodeState = MutableLiveData<ListModel<ExamAuthCodeBean>>()

    /**
     * 获取考试授权码列表
     */
    fun getExamAuthCode(userId: String?, appointmentId: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            // The returned Job lets callers cancel this load.
            repository.getExamAuthCode(userId, appointmentId, mExamAuthCodeState)
        }
    }

    /** 清除缓存登陆人 */
    fun clearCache(): Job = launchUI {
        withContext(Dispatchers.IO) {
            // A new UserCase is created on each call.
            UserCase().clearUser()
        }
    }

}

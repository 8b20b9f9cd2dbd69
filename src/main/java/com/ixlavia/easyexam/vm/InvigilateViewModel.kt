/*
 * Fetches invigilation data. Each call starts work through launchUI, switches to the IO dispatcher
 * and hands off to InvigilateRepository or UserCase. Exam room details reach observers only
 * through mExamRoomDetailState, which this class passes to the repository but never sets itself.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamRoomDetailBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.InvigilateRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InvigilateViewModel(val repository: InvigilateRepository) : BaseViewModel()  {
    // 考场详情
    val mExamRoomDetailState = MutableLiveData<ListModel<ExamRoomDetailBean>>()

    fun getExamRoomDetail(userId: String, termId: String?, examRoomId: String?, testStartTime: String?, testEndTime: String?) = launchUI {
        withContext(Dispatchers.IO) {
            // The nullable term, room and time arguments are passed on unchanged; only userId must
            // be non-null.
            repository.getExamRoomDetail(userId, termId, examRoomId, testStartTime, testEndTime, mExamRoomDetailState)
        }
    }

    // 清除缓存
    fun clearCache() = launchUI {
        withContext(Dispatchers.IO){
            UserCase().clearUser()
        }
    }
}

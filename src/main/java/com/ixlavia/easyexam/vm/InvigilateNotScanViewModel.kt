/*
 * Runs the exam-room student lookup and cache clearing as coroutines, shifting repository and
 * database work onto the IO dispatcher. The lookup hands the shared mSearchStudState holder to the
 * repository, which fills it, so callers read results by observing that LiveData rather than from
 * the returned Job.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.SearchStudBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.InvigilateNotScanRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class InvigilateNotScanViewModel constructor(val repository: InvigilateNotScanRepository) : BaseViewModel() {


    /**
     * Written by the repository, not by this class; each getExamRoomStud call reports into this
     * same holder.
     */
    val mSearchStudState = MutableLiveData<ListModel<SearchStudBean>>()




    /**
     * 获取考场考生列表，结果写入 mSearchStudState
     *
     * @param userId
     * @param TERM_ID
     * @param EXAM_ROOM_ID
     * @param TEST_START_TIME
     * @param TEST_END_TIME
     * @param IS_LIVE_SIGN
     * @param USER_NAME
     * @return
     */
    fun getExamRoomStud(userId: String,
                        TERM_ID: String?,
                        EXAM_ROOM_ID: String?,
                        TEST_START_TIME: String?,
                        TEST_END_TIME: String?,
                        IS_LIVE_SIGN: String?,
                        USER_NAME: String?): Job {
        // The nullable filters pass through unchanged, so the repository decides how null is
        // handled; the Job lets a caller cancel the lookup.
        return launchUI { withContext(Dispatchers.IO) { repository.getExamRoomStud(userId, TERM_ID, EXAM_ROOM_ID, TEST_START_TIME,TEST_END_TIME,IS_LIVE_SIGN, USER_NAME, mSearchStudState) }}
    }


    /**
     * Posts no result anywhere, so only the returned Job shows when clearing has finished.
     */
    fun clearCache() = launchUI { withContext(Dispatchers.IO) { UserCase().clearUser() } }
}

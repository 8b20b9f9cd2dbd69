/*
 * Connects a screen to InvigilateScanRepository, running each call through launchUI with its data
 * work on the IO dispatcher. Search results are not returned; observers read them from
 * mSearchStudState.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData

import com.ixlavia.easyexam.data.bean.SearchStudBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.InvigilateScanRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InvigilateScanViewModel(val repository: InvigilateScanRepository) : BaseViewModel(){
    /**
     * Not set in this class; it is passed to the repository, which writes results into it.
     */
    val mSearchStudState = MutableLiveData<ListModel<SearchStudBean>>()
    fun getExamRoomStud(userId: String, termId: String?, examRoomId: String?, testStartTime: String?,
                        testEndTime: String?, isLiveSign: String?,userName:String?) = launchUI {
        withContext(Dispatchers.IO) {
            // Nullable filters are forwarded unchanged, so any null handling is left to the
            // repository.
            repository.getExamRoomStud(
                userId,
                termId,
                examRoomId,
                testStartTime,
                testEndTime,
                isLiveSign,
                userName,
                mSearchStudState
            )
        }
    }
    fun clearCache() = launchUI {
        withContext(Dispatchers.IO) {
            // A new UserCase is created on every call.
            UserCase().clearUser()
        }
    }
}

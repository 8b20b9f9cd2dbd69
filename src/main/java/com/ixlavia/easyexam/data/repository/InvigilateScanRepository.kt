/*
 * Loads the students of one exam room from the remote data source. It reports the outcome as
 * ListModel values posted to a LiveData the caller supplies: first a loading state, then one state
 * chosen by the ResultData variant.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.SearchStudBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class InvigilateScanRepository(private val remoteDataSource: RemoteDataSource) {
    /**
     * All seven filters go to the data source unchanged. A null listModel still runs the request,
     * but the safe calls skip every post.
     */
    suspend fun getExamRoomStud(
        userId: String?,
        termId: String?,
        examRoomId: String?,
        testStartTime: String?,
        testEndTime: String?,
        isLiveSign: String?,
        userName: String?,
        listModel: MutableLiveData<ListModel<SearchStudBean>>?
    ) {
        listModel?.postValue(ListModel(isLoading = true))
        when (val data =
            remoteDataSource.getExamRoomStud(userId, termId, examRoomId, testStartTime, testEndTime, isLiveSign, userName)) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(data = data.data, isLoading = false))
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(
                    ListModel(
                        isLoading = false,
                        isShowMsg = data.message,
                        msgCode = data.msgCode
                    )
                )
            }
            is ResultData.Error -> {
                // Error carries no code, so msgCode is left at its ListModel default.
                listModel?.postValue(ListModel(isLoading = false, isShowMsg = data.message))
            }
            else -> {}
        }
    }
}

/*
 * Queries students of one exam room, filtered by term, time window, isLiveSign and userName, and
 * posts the outcome as ListModel states to an optional LiveData. A loading state is posted before
 * the suspend call and one result state after it.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.SearchStudBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class InvigilateNotScanRepository (private val remoteDataSource: RemoteDataSource){

    //获取考场未签到考生列表
    suspend fun getExamRoomStud(userId: String, termId:String?, examRoomId:String?, testStartTime:String?, testEndTime:String?, isLiveSign:String?,userName:String?, listModel: MutableLiveData<ListModel<SearchStudBean>>?) {
        listModel?.postValue(ListModel(isRefresh = true))

        // Every filter except userId may be null and is passed through unchanged; how a null
        // filter is applied is decided by the data source.
        when (val result = remoteDataSource.getExamRoomStud(userId, termId, examRoomId, testStartTime,testEndTime,isLiveSign,userName)) {
            is ResultData.Success -> {
                // The SearchStudBean payload goes into data with isRefresh cleared, ending the
                // loading state.
                listModel?.postValue(ListModel(isRefresh = false, data = result.data))
            }

            is ResultData.ErrorMessage -> {
                listModel?.postValue(ListModel(isRefresh = false, message = result.message, msgCode = result.msgCode))
            }

            is ResultData.Error -> {
                listModel?.postValue(ListModel(isRefresh = false, message = result.message))
            }
        }
    }
}

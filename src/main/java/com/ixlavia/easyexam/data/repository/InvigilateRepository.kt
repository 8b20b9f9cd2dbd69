/*
 * Loads monitoring detail for an exam room within a time window and reports it through an optional
 * LiveData, posting a loading state, then the ExamRoomDetailBean or the error text.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamRoomDetailBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class InvigilateRepository (private val remoteDataSource: RemoteDataSource){

    //获取考场学生监考信息
    suspend fun getExamRoomDetail(userId: String,termId:String?, examRoomId:String?, testStartTime:String?,testEndTime:String?, listModel: MutableLiveData<ListModel<ExamRoomDetailBean>>?) {
        // Without a listModel the request still runs and its result is dropped.
        listModel?.postValue(ListModel(isRefresh = true))

        when (val result = remoteDataSource.getExamRoomDetail(userId,termId,examRoomId,testStartTime,testEndTime)) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(isRefresh = false, data = result.data))
            }

            is ResultData.ErrorMessage -> {
                // ErrorMessage forwards both message and msgCode, unlike Error below, which has no
                // code to pass on.
                listModel?.postValue(ListModel(isRefresh = false, message = result.message, msgCode = result.msgCode))
            }

            is ResultData.Error -> {
                listModel?.postValue(ListModel(isRefresh = false, message = result.message))
            }
        }
    }

}

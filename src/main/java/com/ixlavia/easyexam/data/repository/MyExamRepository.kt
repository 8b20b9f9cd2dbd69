/*
 * Holds two suspend calls, and each posts a loading ListModel to the caller's LiveData before
 * calling the remote data source. getExam then posts a state chosen by the ResultData variant,
 * while keepOnline makes its remote call and posts nothing more.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamDataBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class MyExamRepository(private val remoteDataSource: RemoteDataSource) {
    suspend fun keepOnline(userId: String?, listModel: MutableLiveData<ListModel<Int>>?){
        listModel?.postValue(ListModel(isLoading = true))
        remoteDataSource.keepOnline(userId)
    }

    /**
     * Success posts the exam data, ErrorMessage posts the message and msgCode, and Error posts the
     * message alone. isLoading is false in each case, which is how an observer knows the request
     * has finished.
     */
    suspend fun getExam(userId: String?, listModel: MutableLiveData<ListModel<ExamDataBean>>?) {
        listModel?.postValue(ListModel(isLoading = true))
        when (val data = remoteDataSource.getExam(userId)) {
            is ResultData.Success -> {
                listModel?.postValue(
                    ListModel(
                        data = data.data,
                        isLoading = false
                    )
                )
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
                listModel?.postValue(ListModel(isLoading = false, isShowMsg = data.message))
            }
        }
    }
}

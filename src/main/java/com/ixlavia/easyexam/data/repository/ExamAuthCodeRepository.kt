/*
 * Fetches the exam auth code for a user and appointment through RemoteDataSource and publishes the
 * outcome as ListModel values on a caller-supplied MutableLiveData: a pending value first, then
 * the ExamAuthCodeBean or an error message.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamAuthCodeBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class ExamAuthCodeRepository(private val remoteDataSource: RemoteDataSource) {
    suspend fun getExamAuthCode(
        userId: String?,
        appointmentId: String?,
        listModel: MutableLiveData<ListModel<ExamAuthCodeBean>>?
    ) {
        // With a null listModel the request still runs but its result is dropped.
        listModel?.postValue(ListModel(null, true))
        val data = remoteDataSource.getExamAuthCode(userId, appointmentId)
        when (data) {
            is ResultData.Success -> {
                // Success posts the bean itself; isSuccess is not set on this path.
                listModel?.postValue(ListModel(data.data, false))
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(
                    ListModel(
                        null,
                        false,
                        msg = data.message,
                        msgCode = data.msgCode
                    )
                )
            }
            is ResultData.Error -> {
                listModel?.postValue(
                    ListModel(
                        null,
                        false,
                        msg = data.message
                    )
                )
            }
        }
    }
}

/*
 * Loads sign-in detail for one appointment and reports it through an optional LiveData, posting a
 * loading state first and then either the returned SignDetailBean or the error text.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.SignDetailBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class InvigilateDetailRepository(private val remoteDataSource: RemoteDataSource) {

    //获取考场学生监考信息
    suspend fun getSignDetail(appointmentId: String?, listModel: MutableLiveData<ListModel<SignDetailBean>>?) {
        listModel?.postValue(ListModel(isRefresh = true))

        when (val result = remoteDataSource.getSignDetail(appointmentId)) {
            is ResultData.Success -> {
                // Success is reported by filling data rather than by success = true, so observers
                // of this flow check data.
                listModel?.postValue(ListModel(isRefresh = false, data = result.data))
            }

            is ResultData.ErrorMessage -> {
                listModel?.postValue(ListModel(isRefresh = false, message = result.message, msgCode = result.msgCode))
            }

            is ResultData.Error -> {
                // Error supplies no msgCode, so only the message reaches the observer.
                listModel?.postValue(ListModel(isRefresh = false, message = result.message))
            }
        }
    }

}

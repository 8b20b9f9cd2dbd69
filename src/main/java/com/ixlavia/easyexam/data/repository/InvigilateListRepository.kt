/*
 * Fetches the exam plan list for a user and posts it to an optional LiveData as ListModel states:
 * loading first, then the data or an error message.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamPlanListBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class InvigilateListRepository (private val remoteDataSource: RemoteDataSource){

    //获取考划考场列表
    suspend fun getExamPlanList(userId: String, listModel: MutableLiveData<ListModel<ExamPlanListBean>>?) {
        listModel?.postValue(ListModel(isRefresh = true))

        // Exactly one final state follows the loading state, chosen by which ResultData subtype
        // comes back.
        when (val result = remoteDataSource.getExamPlanList(userId)) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(isRefresh = false, data = result.data))
            }

            is ResultData.ErrorMessage -> {
                // msgCode is forwarded only from ErrorMessage, so observers can react to server
                // codes; Error carries text alone.
                listModel?.postValue(ListModel(isRefresh = false, message = result.message, msgCode = result.msgCode))
            }

            is ResultData.Error -> {
                listModel?.postValue(ListModel(isRefresh = false, message = result.message))
            }
        }
    }
}

/*
 * Fetches a user's face-auth info and updates a face state through RemoteDataSource. Each call
 * posts a loading ListModel to an optional LiveData, then a final one mapped from the ResultData
 * variant.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.FaceAuthInfoBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class FaceAuthExplainRepository(private val remoteDataSource: RemoteDataSource) {

    suspend fun getUserFaceInfo(userId: String?, listModel: MutableLiveData<ListModel<FaceAuthInfoBean>>?) {
        listModel?.postValue(ListModel(isLoading = true))
        val result = remoteDataSource.getUserFaceInfo(userId)
        when (result) {
            is ResultData.Success -> listModel?.postValue(ListModel(data = result.data, isLoading = false))
            is ResultData.ErrorMessage -> listModel?.postValue(ListModel(isLoading = false, message = result.message, code = result.msgCode))
            is ResultData.Error -> listModel?.postValue(ListModel(isLoading = false, message = result.message))
        }
    }

    /**
     * faceId, orderNo and faceState reach the remote call in that order, unchanged. A null
     * listModel still sends the update, but no result is observed.
     */
    suspend fun updateFaceState(faceId: String?,orderNo: String?,faceState: String?,listModel: MutableLiveData<ListModel<Int>>?) {
        listModel?.postValue(ListModel(isLoading = true))
        val result = remoteDataSource.updateFaceState(faceId,orderNo, faceState)
        // On success only updateSuccess = true is posted; the result's data is not forwarded.
        when (result) {
            is ResultData.Success -> listModel?.postValue(ListModel(isLoading = false, updateSuccess = true))
            is ResultData.ErrorMessage -> listModel?.postValue(ListModel(isLoading = false, message = result.message, code = result.msgCode))
            is ResultData.Error -> listModel?.postValue(ListModel(isLoading = false, message = result.message))
        }
    }
}

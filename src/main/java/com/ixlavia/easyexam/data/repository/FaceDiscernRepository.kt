/*
 * Submits a face clock-in for an exam room to RemoteDataSource. It posts a loading ListModel
 * first, then a success, coded-error or plain-error ListModel to the optional LiveData.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ClockFaceBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class FaceDiscernRepository(private val remoteDataSource: RemoteDataSource) {

    suspend fun clockFace(userId: String?,
                              examRoomId: String?,
                              startTime: String?,
                              imgFile: String?,
                              listModel: MutableLiveData<ListModel<ClockFaceBean>>?) {

        listModel?.postValue(ListModel(isLoading = true))
        // imgFile is forwarded as a String as it is; this repository neither reads nor encodes the
        // image.
        val clockInfo = remoteDataSource.clockFace(userId,examRoomId,startTime,imgFile)
        when (clockInfo) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(clockInfo.data, isLoading = false))
            }
            is ResultData.ErrorMessage -> {
                // Only this branch fills code, from msgCode; a plain Error leaves code at the
                // ListModel default.
                listModel?.postValue(ListModel(isLoading = false, message = clockInfo.message,code = clockInfo.msgCode))
            }
            is ResultData.Error -> {
                listModel?.postValue(ListModel(isLoading = false, message = clockInfo.message))
            }
        }
    }
}

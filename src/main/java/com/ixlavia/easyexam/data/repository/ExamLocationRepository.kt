/*
 * Sends two exam-location requests through RemoteDataSource, one for a scanned QR code and one for
 * a clocked position, and reports each one on a LiveData that the caller supplies. Each method
 * posts a loading ListModel, suspends on the remote call, and then posts one final ListModel built
 * from the ResultData variant it gets back.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ClockPositionBean
import com.ixlavia.easyexam.data.bean.ScanQrCodeBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class ExamLocationRepository(private val remoteDataSource: RemoteDataSource) {

    suspend fun scanQrCode(userId: String?, listModel: MutableLiveData<ListModel<ScanQrCodeBean>>?) {
        // postValue passes the value to the main thread asynchronously, so if the result is posted
        // before observers run, LiveData may deliver only the final state and skip this loading
        // one.
        listModel?.postValue(ListModel(isLoading = true))
        val clockInfo = remoteDataSource.scanQrCode(userId)
        when (clockInfo) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(clockInfo.data, isLoading = false))
            }
            is ResultData.ErrorMessage -> {
                // ErrorMessage carries a server code, which is forwarded as code; the plain Error
                // branch below has only a message.
                listModel?.postValue(ListModel(isLoading = false, message = clockInfo.message, code = clockInfo.msgCode))
            }
            is ResultData.Error -> {
                listModel?.postValue(ListModel(isLoading = false, message = clockInfo.message))
            }
        }
    }

    suspend fun clockPosition(userId: String?,
                              examRoomId: String?,
                              startTime: String?,
                              position: String?,
                              state: String?,
                              listModel: MutableLiveData<ListModel<ClockPositionBean>>?) {

        listModel?.postValue(ListModel(isLoading = true))
        // A null listModel still makes the remote call, but its outcome is posted nowhere.
        val clockInfo = remoteDataSource.clockPosition(userId,examRoomId,startTime,position,state)
        when (clockInfo) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(clockInfo.data, isLoading = false))
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(ListModel(isLoading = false, message = clockInfo.message,code = clockInfo.msgCode))
            }
            is ResultData.Error -> {
                listModel?.postValue(ListModel(isLoading = false, message = clockInfo.message))
            }
        }
    }
}

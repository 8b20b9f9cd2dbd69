/*
 * Requests the QR-code scan result for a user from the remote data source and passes it to the
 * caller's LiveData as ListModel states. A loading state comes first, then the data, a message
 * with a code, or a message alone.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ScanQrCodeBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class ScanCodeRepository(private val remoteDataSource: RemoteDataSource) {
    suspend fun scanQrCode(userId: String?, listModel: MutableLiveData<ListModel<ScanQrCodeBean>>?) {
        // postValue delivers on the main thread and drops an earlier value that has not yet been
        // delivered. A fast reply can therefore hide the loading state from observers.
        listModel?.postValue(ListModel(isLoading = true))
        when (val data = remoteDataSource.scanQrCode(userId)) {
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

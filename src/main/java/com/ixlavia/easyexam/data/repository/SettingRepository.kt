/*
 * Handles two settings actions against the remote data source: logging out and checking for an app
 * update. Both post a loading ListModel to the caller's LiveData and then replace it with a state
 * picked by the ResultData variant, so every branch ends with isLoading false. The two methods
 * share no state and can be called in any order.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.AppUpdateBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class SettingRepository(private val remoteDataSource: RemoteDataSource) {
    /**
     * The LiveData is typed Int but never receives data here, so callers learn the outcome from
     * isSuccess or isShowMsg.
     */
    suspend fun logOut(userId: String?, listModel: MutableLiveData<ListModel<Int>>?) {
        listModel?.postValue(ListModel(isLoading = true))
        when (val data = remoteDataSource.logOut(userId)) {
            is ResultData.Success -> {
                // Any payload in the Success result is ignored, and success is signalled only by
                // the isSuccess flag.
                listModel?.postValue(
                    ListModel(
                        isLoading = false,
                        isSuccess = true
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

    /**
     * Errors are posted as logOut posts them, so the observer's loading ends with a message.
     */
    suspend fun checkUpdate(appCode: String?, version: String?, listModel: MutableLiveData<ListModel<AppUpdateBean>>?) {
        listModel?.postValue(ListModel(isLoading = true))
        when (val data = remoteDataSource.checkUpdate(appCode, version)) {

            is ResultData.Success -> {
                listModel?.postValue(
                    ListModel(
                        data = data.data,
                        isLoading = false
                    )
                )
            }
            is ResultData.ErrorMessage -> {
                // msgCode is passed on so observers can tell server-reported errors apart from the
                // Error case below, which has no code.
                listModel?.postValue(ListModel(isLoading = false, isShowMsg = data.message, msgCode = data.msgCode))
            }
            is ResultData.Error -> {
                listModel?.postValue(ListModel(isLoading = false, isShowMsg = data.message))
            }
        }
    }
}

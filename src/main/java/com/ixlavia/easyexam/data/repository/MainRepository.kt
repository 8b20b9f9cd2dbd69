/*
 * Asks the remote data source whether an app update exists for the given app code and version.
 * After first posting a loading state, it posts the returned AppUpdateBean to the caller's
 * LiveData.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.AppUpdateBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class MainRepository(private val remoteDataSource: RemoteDataSource) {
    suspend fun checkUpdate(appCode: String?, version: String?, listModel: MutableLiveData<ListModel<AppUpdateBean>>?) {
        listModel?.postValue(ListModel(isLoading = true))
        // Only ResultData.Success leads to a second post, so any other result leaves the loading
        // state as the last value posted.
        when (val data = remoteDataSource.checkUpdate(appCode, version)) {

            is ResultData.Success -> {
                listModel?.postValue(
                    ListModel(
                        data = data.data,
                        isLoading = false
                    )
                )
            }
            else -> {}
        }
    }
}

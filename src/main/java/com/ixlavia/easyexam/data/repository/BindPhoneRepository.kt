/*
 * Sends phone-binding requests through RemoteDataSource and reports each outcome to a
 * caller-supplied MutableLiveData as ListModel values: a pending value first, then one final value
 * chosen by the ResultData variant. Nothing is returned, and a null listModel still makes the
 * request but reports nothing.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class BindPhoneRepository(private val remoteDataSource: RemoteDataSource) {
    suspend fun getSmsCode(
        loginNo: String?,
        phoneNo: String?,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        // postValue lets this run off the main thread; if the reply arrives before the main thread
        // dispatches, LiveData keeps only the later value, so observers may never see this pending
        // state.
        listModel?.postValue(ListModel(null, true))
        val data = remoteDataSource.getSmsCode(loginNo, phoneNo)
        when (data) {
            is ResultData.Success -> {
                // The Int payload stays null; success is signalled through isSuccess only.
                listModel?.postValue(ListModel(null, false, isSuccess = true))
            }
            is ResultData.ErrorMessage -> {
                // Only ErrorMessage supplies a msgCode, so only this branch forwards it for
                // observers to branch on.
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

    suspend fun bindAccount(
        userId: String?,
        loginNo: String?,
        phoneNo: String?,
        passworda: String?,
        passwordb: String?,
        smsCode: String?,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        listModel?.postValue(ListModel(null, true))
        // All six arguments are forwarded unchanged; nulls are not rejected here.
        val data =
            remoteDataSource.bindAccount(userId, loginNo, phoneNo, passworda, passwordb, smsCode)
        when (data) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(null, false, isSuccess = true))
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

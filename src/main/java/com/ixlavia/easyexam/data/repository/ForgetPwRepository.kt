/*
 * Sends a verification code and resets a password through the remote data source, reporting each
 * call's progress into an optional LiveData of ListModel. Each method first posts a loading state
 * with isRefresh true, suspends on the remote call, then posts one final state chosen by the
 * ResultData subtype.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

/**
 * 忘记密码/重置密码
 */
class ForgetPwRepository (private val remoteDataSource: RemoteDataSource){

    //发送验证码
    suspend fun getSmsCode(loginNo: String, phoneNo: String?, listModel: MutableLiveData<ListModel<Int>>?) {
        // Posted before the request so an observer can show progress; postValue may merge this
        // with the final value if both arrive before the main thread runs.
        listModel?.postValue(ListModel(isRefresh = true))

        when (val result = remoteDataSource.getSmsCode(loginNo,phoneNo)) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(isRefresh = false,success = true))
            }

            is ResultData.ErrorMessage -> {
                // Only ErrorMessage carries msgCode, so the Error branch below forwards the
                // message alone.
                listModel?.postValue(ListModel(isRefresh = false, message = result.message, msgCode = result.msgCode))
            }

            is ResultData.Error -> {
                listModel?.postValue(ListModel(isRefresh = false, message = result.message))
            }
        }
    }
    //重置密码
    suspend fun resetPassword(loginNo: String,  passworda:String,passwordb:String, smsCode:String, listModel: MutableLiveData<ListModel<Int>>?) {
        listModel?.postValue(ListModel(isRefresh = true))

        // With a null listModel the request still runs, but its outcome is not reported anywhere.
        when (val result = remoteDataSource.resetPassword(loginNo,passworda,passwordb,smsCode)) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(isRefresh = false,success = true))
            }

            is ResultData.ErrorMessage -> {
                listModel?.postValue(ListModel(isRefresh = false, message = result.message, msgCode = result.msgCode))
            }

            is ResultData.Error -> {
                listModel?.postValue(ListModel(isRefresh = false, message = result.message))
            }
        }
    }
}

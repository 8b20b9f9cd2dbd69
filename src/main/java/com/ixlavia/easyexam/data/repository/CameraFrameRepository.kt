/*
 * Reports camera and push-stream events for an appointment to RemoteDataSource and relays each
 * result to a caller-supplied MutableLiveData as ListModel values. Every method follows one
 * sequence: post a pending value, suspend on the matching remote call, then post one final value
 * picked from the three ResultData variants. The notice and upload methods only report success or
 * failure, while getPushUrl forwards the returned ExamPushBean. No state is kept between calls, so
 * they can run in any order; a null listModel still makes the call but reports nothing.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamPushBean
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class CameraFrameRepository(private val remoteDataSource: RemoteDataSource) {
    /**
     * Sends the given state string as-is; no validation happens here, and the outcome is visible
     * only through listModel.
     */
    suspend fun cameraStateNotice(
        appointmentId: String?,
        state: String?,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        // Posted via postValue so it can run on a background dispatcher; a fast reply can
        // overwrite this pending value before observers receive it.
        listModel?.postValue(ListModel(null, true))
        val data = remoteDataSource.cameraStateNotice(appointmentId, state)
        when (data) {
            is ResultData.Success -> {
                // The Int payload is never filled; success is read from isSuccess alone.
                listModel?.postValue(ListModel(null, false, isSuccess = true))
            }
            is ResultData.ErrorMessage -> {
                // msgCode is forwarded alongside the message only for ErrorMessage.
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

    /**
     * imgFile is handed to RemoteDataSource as a String without being read or checked here.
     */
    suspend fun uploadScreenshotImg(
        appointmentId: String?,
        imgFile: String?,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        listModel?.postValue(ListModel(null, true))
        val data = remoteDataSource.uploadScreenshotImg(appointmentId, imgFile)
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

    /**
     * Same sequence as cameraStateNotice, but userId is also passed to the remote call.
     */
    suspend fun pushStateNotice(
        userId: String?,
        appointmentId: String?,
        state: String?,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        listModel?.postValue(ListModel(null, true))
        val data = remoteDataSource.pushStateNotice(userId, appointmentId, state)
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

    suspend fun getPushUrl(
        userId: String?,
        appointmentId: String?,
        listModel: MutableLiveData<ListModel<ExamPushBean>>?
    ) {
        listModel?.postValue(ListModel(null, true))
        val data = remoteDataSource.getPushUrl(userId, appointmentId)
        when (data) {
            is ResultData.Success -> {
                // Success here delivers data.data as the payload and leaves isSuccess unset, so
                // observers detect success by the payload rather than by the flag the other
                // methods use.
                listModel?.postValue(ListModel(data.data, false))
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
                // On Error the payload stays null and only the message is posted.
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

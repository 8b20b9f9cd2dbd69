/*
 * Exposes camera-frame exam requests to the UI layer. Each public method starts a coroutine
 * through launchUI and switches to the IO dispatcher. The first four pass their arguments
 * unchanged, plus one dedicated LiveData holder, to the matching repository method, so observers
 * read results from that holder. clearCache instead clears the stored user through UserCase.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.ExamPushBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.CameraFrameRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class CameraFrameViewModel(private val repository: CameraFrameRepository) : BaseViewModel() {
    /**
     * Only getPushUrl receives this holder, typed with ExamPushBean; the other three holders carry
     * Int models.
     */
    val mPushStatus = MutableLiveData<ListModel<ExamPushBean>>()
    val mPushStateStatus = MutableLiveData<ListModel<Int>>()
    val mUploadImgStatus = MutableLiveData<ListModel<Int>>()
    val mStateNoticeStatus = MutableLiveData<ListModel<Int>>()

    fun getPushUrl(userId:String,appointmentId:String?) = launchUI(){
        // Keeps the repository call off the main thread.
        withContext(Dispatchers.IO){
            repository.getPushUrl(userId, appointmentId, mPushStatus)
        }
    }

    /**
     * 推流状态上报
     */
    fun pushStateNotice(userId:String, appointmentId:String?, state:String) = launchUI(){
        withContext(Dispatchers.IO){
            repository.pushStateNotice(userId, appointmentId, state, mPushStateStatus)
        }
    }

    fun uploadScreenshotImg(appointmentId:String?, imgFile:String) = launchUI(){
        withContext(Dispatchers.IO){
            repository.uploadScreenshotImg(appointmentId, imgFile, mUploadImgStatus)
        }
    }

    fun cameraStateNotice(appointmentId:String?, state:String) = launchUI(){
        withContext(Dispatchers.IO){
            repository.cameraStateNotice(appointmentId, state, mStateNoticeStatus)
        }
    }

    /**
     * No LiveData is handed over here, so observers get no result.
     */
    fun clearCache() = launchUI(){
        withContext(Dispatchers.IO){
            UserCase().clearUser()
        }
    }
}

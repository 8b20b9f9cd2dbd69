/*
 * Exposes face sign-in and stored-user clearing to the UI, each started through launchUI and run
 * on the IO dispatcher; sign-in passes its nullable arguments and mClockFaceState to the
 * repository.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData

import com.ixlavia.easyexam.data.bean.ClockFaceBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.FaceDiscernRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FaceDiscernViewModel(
    val repository: FaceDiscernRepository
) : BaseViewModel() {

    /**
     *  签到数据
     */
    val mClockFaceState = MutableLiveData<ListModel<ClockFaceBean>>()

    /**
     * 人脸签到
     */
    fun clockFace(userId: String?, examRoomId: String?, startTime: String?, imgFile: String?): Job = launchUI {
        // The repository call runs on the IO dispatcher rather than launchUI's context.
        withContext(Dispatchers.IO){
            repository.clockFace(userId,examRoomId,startTime,imgFile,mClockFaceState)
        }
    }


    fun clearCache(): Job = launchUI {
        withContext(Dispatchers.IO){
            // A fresh UserCase is built for each call; the returned Job lets callers await
            // completion.
            UserCase().clearUser()
        }
    }
}

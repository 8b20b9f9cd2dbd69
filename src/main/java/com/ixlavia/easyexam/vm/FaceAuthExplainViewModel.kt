/*
 * Runs face-authentication requests off the main thread: each method starts a coroutine through
 * launchUI, switches to Dispatchers.IO and hands work to the repository, passing it a LiveData
 * rather than returning a value.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.FaceAuthInfoBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.FaceAuthExplainRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FaceAuthExplainViewModel(val repository: FaceAuthExplainRepository) : BaseViewModel() {

    val mUserFaceInfoState = MutableLiveData<ListModel<FaceAuthInfoBean>>()

    fun getUserFaceInfo(userId: String?) = launchUI {
        withContext(Dispatchers.IO) {
            repository.getUserFaceInfo(userId, mUserFaceInfoState)
        }
    }
    val mUpdateFaceState = MutableLiveData<ListModel<Int>>()
    /**
     * The repository is given mUpdateFaceState, so any Int outcome reaches observers through that
     * LiveData.
     */
    fun updateFaceState(faceId: String?, orderNo: String?, faceState: String?) = launchUI {
        withContext(Dispatchers.IO) {
            repository.updateFaceState(faceId, orderNo, faceState, mUpdateFaceState)
        }
    }

    fun clearCache() = launchUI {
        withContext(Dispatchers.IO) {
            // Clears the stored user on the IO dispatcher, and no LiveData reports when it
            // finishes.
            UserCase().clearUser()
        }
    }

}

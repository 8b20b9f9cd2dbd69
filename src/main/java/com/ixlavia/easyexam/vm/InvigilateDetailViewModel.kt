/*
 * Loads sign detail data for an appointment ID and clears the stored user. Each call runs in a
 * coroutine started by launchUI that switches to the IO dispatcher. Results reach the UI only
 * through mSignDetailState, which is handed to the repository.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.SignDetailBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.InvigilateDetailRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * 监考详情
 */
class InvigilateDetailViewModel(val repository: InvigilateDetailRepository) : BaseViewModel() {
    val mSignDetailState = MutableLiveData<ListModel<SignDetailBean>>()

    /**
     * APPOINTMENT_ID may be null and is passed on to the repository unchanged.
     */
    fun getSignDetail(APPOINTMENT_ID: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getSignDetail(APPOINTMENT_ID, mSignDetailState)
        }
    }

    fun clearCache(): Job = launchUI {
        withContext(Dispatchers.IO) {
            UserCase().clearUser()
        }
    }
}

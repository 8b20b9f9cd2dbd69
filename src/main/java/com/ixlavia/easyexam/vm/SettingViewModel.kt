/*
 * Moves logout, local user clearing and update checks off the main thread: each action starts
 * through launchUI and then switches to Dispatchers.IO. Results are not returned. The repository
 * is given the matching LiveData to fill, so observers of mLogOutStatus and mCheckUpdateStatus
 * receive the outcomes.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.AppUpdateBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.data.repository.SettingRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 *  Desc : 设置Model
 */
class SettingViewModel(private val repository: SettingRepository) : BaseViewModel()  {
    val mLogOutStatus = MutableLiveData<ListModel<Int>>()
    fun logOut(userId: String)= launchUI{
        withContext(Dispatchers.IO){
            repository.logOut(userId,mLogOutStatus)
        }
    }

    /**
     * Skips the repository and clears stored user data directly, and no LiveData reports when it
     * finishes.
     */
    fun clearCache()= launchUI{
        withContext(Dispatchers.IO){
            UserCase().clearUser()
        }
    }

    val mCheckUpdateStatus = MutableLiveData<ListModel<AppUpdateBean>>()
    fun checkUpdate(appCode: String, version: String)= launchUI{
        withContext(Dispatchers.IO){
            repository.checkUpdate(appCode,version,mCheckUpdateStatus)
        }
    }
}

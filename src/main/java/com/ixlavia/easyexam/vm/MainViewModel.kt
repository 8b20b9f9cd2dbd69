/*
 * Checks for an app update by running MainRepository.checkUpdate on the IO dispatcher inside
 * launchUI. The result is never set here, so observers of mCheckUpdateStatus depend on the
 * repository filling the LiveData it is given.
 */
package com.ixlavia.easyexam.vm

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.AppUpdateBean
import com.ixlavia.easyexam.data.repository.MainRepository
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(val repository: MainRepository) : BaseViewModel() {
    // 版本升级
    val mCheckUpdateStatus = MutableLiveData<ListModel<AppUpdateBean>>()

    fun checkUpdate(appCode: String, version: String) = launchUI {
        withContext(Dispatchers.IO) {
            repository.checkUpdate(appCode, version, mCheckUpdateStatus)
        }
    }
}

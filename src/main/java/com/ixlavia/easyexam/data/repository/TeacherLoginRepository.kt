/*
 * Runs the teacher login through the remote data source, stores the returned user as the only
 * local user on success, and posts refreshing, finished or error states to an optional LiveData. A
 * success also records the login state and login type.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.User
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.db.AppDatabase
import com.ixlavia.easyexam.data.db.UserDao
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.util.ListModel

class TeacherLoginRepository(private val remoteDataSource: RemoteDataSource) {
  private val userDao: UserDao = AppDatabase.getInstance().userDao()
  suspend fun teacherLogin(loginNo: String, password: String, listModel: MutableLiveData<ListModel<Int>>?) {
    listModel?.postValue(ListModel(Refreshing = true))
    // Only the ErrorMessage branch passes a message code on, so errorCode stays unset for a plain
    // Error.
    when (val result = remoteDataSource.teacherLogin(loginNo, password)) {
      is ResultData.Success -> {
        setLoggedInUser(result.data)
        listModel?.postValue(ListModel(Refreshing = false, loadFinish = true))
      }
      is ResultData.ErrorMessage -> listModel?.postValue(ListModel(Refreshing = false, loadError = result.message, errorCode = result.msgCode))
      is ResultData.Error -> listModel?.postValue(ListModel(Refreshing = false, loadError = result.message))
    }
  }

  private suspend fun setLoggedInUser(loggedInUser: User) {
    userDao?.deleteAll()
    userDao?.insert(loggedInUser)
    // The login flags are set only after the user row is stored, and only when the login succeeds.
    setLoginState(true)
    setLoginType(2)
  }
}

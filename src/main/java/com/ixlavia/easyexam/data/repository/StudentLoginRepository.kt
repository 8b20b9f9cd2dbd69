/*
 * Logs a student in through the remote data source and, on success, replaces the locally stored
 * user with the returned one before reporting completion. Progress goes to an optional LiveData as
 * ListModel states: first refreshing, then either finished or an error message.
 */
package com.ixlavia.easyexam.data.repository

import androidx.lifecycle.MutableLiveData
import com.ixlavia.easyexam.data.bean.User
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.db.AppDatabase
import com.ixlavia.easyexam.data.db.UserDao
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.util.ListModel

class StudentLoginRepository(private val remoteDataSource: RemoteDataSource) {
  private val userDao: UserDao = AppDatabase.getInstance().userDao()
  suspend fun login(loginNo:String,password:String, listModel: MutableLiveData<ListModel<Int>>?){
    listModel?.postValue(ListModel(Refreshing = true))
    when(val result = remoteDataSource.login(loginNo,password)){
      is ResultData.Success -> {
        setLoggedInUser(result.data)
        listModel?.postValue(ListModel(Refreshing = false, loadFinish = true))
      }
      is ResultData.ErrorMessage -> listModel?.postValue(ListModel(Refreshing = false, loadError = result.message, errorCode = result.msgCode))
      is ResultData.Error -> listModel?.postValue(ListModel(Refreshing = false, loadError = result.message))
    }
  }

  private suspend fun setLoggedInUser(loggedInUser: User) {
    // Clearing the table before inserting leaves the newly logged-in user as the only stored user.
    userDao?.deleteAll()
    userDao?.insert(loggedInUser)
  }
}

/*
 * Thin layer over UserDao for the stored user, taken from the AppDatabase singleton when
 * constructed. It offers LiveData reads that Room refreshes when tb_user changes, suspend writes,
 * and one blocking read.
 */
package com.ixlavia.easyexam.data.db

import androidx.lifecycle.LiveData

class UserCase {

    private val userDao = AppDatabase.getInstance().userDao()

    /**
     * Deletes every row, after which the LiveData reads emit null.
     */
    suspend fun clearUser() {
        userDao.deleteAll()
    }


    suspend fun updateBind(isBind: Int) {
        userDao.updateBind(isBind)
    }

    /**
     * Emits isBind from the first row only, per the DAO query.
     */
    fun isBind(): LiveData<Int> {
        return userDao.isBind()
    }


    fun getUserId(): LiveData<String> {
        return userDao.loadUserId()
    }

    /** getUserId() read as a property; its own JVM name keeps it apart from getUserId(). */
    val userId: LiveData<String> @JvmName("userIdData") get() = getUserId()

    /**
     * Runs the query on the calling thread; Room rejects main-thread queries here, since the
     * builder does not allow them.
     */
    fun getUserIdBlocking(): String? {
        return userDao.loadUserIdBlocking()
    }

    /**
     * Runs the same query as getUserId().
     */
    fun get(): LiveData<String> {
        return userDao.loadUserId()
    }

    fun getUserName(): LiveData<String> {
        return userDao.loadUserName()
    }

    fun getHeadImage(): LiveData<String> {
        return userDao.loadHeadImage()
    }

    fun getUserNo(): LiveData<String> {
        return userDao.loadUserNo()
    }

    fun getBeatTime(): LiveData<Int> {
        return userDao.loadBeatTime()
    }
}

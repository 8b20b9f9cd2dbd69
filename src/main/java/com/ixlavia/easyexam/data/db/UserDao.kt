/*
 * Room DAO for tb_user. Single-value LiveData queries yield the first row's column, or null on an
 * empty table, and emit again whenever the table changes.
 */
package com.ixlavia.easyexam.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlavia.easyexam.data.bean.User

@Dao
interface UserDao {

    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    @Query("select * from tb_user")
    fun loadUser(): LiveData<User>


    @Query("select userId from tb_user")
    fun loadUserId(): LiveData<String>

    @Query("select userName from tb_user")
    fun loadUserName(): LiveData<String>

    /**
     * limit 0,1 means offset 0 and one row; the other single-value reads take the first row
     * implicitly.
     */
    @Query("select isBind from tb_user limit 0,1")
    fun isBind(): LiveData<Int>

    /**
     * With no WHERE clause, this sets isBind on every row.
     */
    @Query("update tb_user set isBind=:isBind")
    suspend fun updateBind(isBind: Int)

    @Query("select headImage from tb_user")
    fun loadHeadImage(): LiveData<String>

    @Query("select userNo from tb_user")
    fun loadUserNo(): LiveData<String>

    /**
     * Non-observable form of loadUserId; it returns null when no row exists.
     */
    @Query("select userId from tb_user")
    fun loadUserIdBlocking(): String?

    @Query("select beatTime from tb_user")
    fun loadBeatTime(): LiveData<Int>

    /**
     * Empties the table; the LiveData reads then emit null.
     */
    @Query("delete from tb_user")
    suspend fun deleteAll()

}

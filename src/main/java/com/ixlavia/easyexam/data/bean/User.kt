/*
 * Defines a Room entity stored in table tb_user, holding one user's ID, bind state, beat time,
 * name, head image and number.
 */
package com.ixlavia.easyexam.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room only generates a key when an Int id is 0, so with the default of 1 every insert uses id 1
 * unless a caller passes another id.
 */
@Entity(tableName = "tb_user")
data class User(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 1,
    val userId: String? = null, //用户ID
    @ColumnInfo(name = "isBind", defaultValue = "")
    var isBind: Int = 0,     //绑定状态
    @ColumnInfo(name = "beatTime", defaultValue = "")
    var beatTime: Int = 0,
    val userName: String? = null,
    val headImage: String? = null,
    val userNo: String? = null

)

package com.ixlavia.easyexam.data.bean

/**
 * 版本升级实体
 *
 */
data class AppUpdateBean(

        val userVersion: String,
        val upDataLog:String,
        val mustUpdate: String,
        val code:String,
        val msg:String,
        val url:String,
        val size:String,
        val version:String
        )

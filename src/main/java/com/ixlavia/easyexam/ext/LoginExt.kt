package com.ixlavia.easyexam.ext

import com.blankj.utilcode.util.SPUtils

/**
 * Whether someone is logged in, kept in SPUtils. Set as a property or with setLoginState; the
 * property's setter has its own JVM name so the two do not clash.
 */
var loginState: Boolean
    get() = SPUtils.getInstance().getBoolean("LoginState")
    @JvmName("putLoginState")
    set(value) = setLoginState(value)

/**
 * 登录类型：0 未登录，1 考生，2 监考老师
 */
var loginType: Int
    get() = SPUtils.getInstance().getInt("LoginType")
    @JvmName("putLoginType")
    set(value) = setLoginType(value)

fun setLoginState(state: Boolean) {
    SPUtils.getInstance().put("LoginState", state)
}

fun setLoginType(type: Int) {
    SPUtils.getInstance().put("LoginType", type)
}

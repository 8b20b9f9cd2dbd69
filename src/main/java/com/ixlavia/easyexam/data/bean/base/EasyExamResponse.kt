/*
 * Wraps a server reply as a numeric status code, a message and a typed payload.
 */
package com.ixlavia.easyexam.data.bean.base

data class EasyExamResponse<out T>(
    val msgCode: Int,
    val message: String,
    val data: T
)

package com.ixlavia.easyexam.data.bean

/**
 * 授权码实体
 *
 */
data class ExamAuthCodeBean(
        val authorizeQrcode: String?,
        val timeOut: Long
)

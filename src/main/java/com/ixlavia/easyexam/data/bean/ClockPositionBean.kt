package com.ixlavia.easyexam.data.bean

/**
 * 考勤位置返回实体
 *
 */
data class ClockPositionBean(
        val checkResult: String?,
        val checkMsg: String?
)

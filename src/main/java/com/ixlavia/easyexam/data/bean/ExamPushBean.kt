/*
 * Wraps one nullable pushUrl string in a data class.
 */
package com.ixlavia.easyexam.data.bean

data class ExamPushBean(
    val pushUrl: String?
)

/*
 * Carries one time slot's start, end and exam values, all nullable strings.
 */
package com.ixlavia.easyexam.data.bean

data class ExamTimeBean(
    val endDt: String?,
    val startDt: String?,
    val examDt: String?
)

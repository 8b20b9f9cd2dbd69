package com.ixlavia.easyexam.data.bean

/***
 * 考试项目的实体
 *
 */
data class  ExamProjectBean(
        val PROJECT_NAME: String?
)

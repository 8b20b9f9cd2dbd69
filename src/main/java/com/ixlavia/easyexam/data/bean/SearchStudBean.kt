package com.ixlavia.easyexam.data.bean

/**
 * 搜索学员 studList
 */
data class SearchStudBean(
    val studList: List<ExamRoomDetailSignBean>?
)

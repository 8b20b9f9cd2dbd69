/*
 * Holds a room's fields as nullable strings, with its project list and two ExamRoomDetailSignBean
 * lists, signStudList and noStudList; any of these may be null.
 */
package com.ixlavia.easyexam.data.bean

data class ExamRoomDetailBean(
    val EXAM_ROOM_ID: String?,
    val EXAM_ROOM_NAME: String?,
    val EXAM_POINT_NAME: String?,
    val TEST_START_TIME: String?,
    val TEST_END_TIME: String?,
    val TIME_FLG: String?,
    val MINUTE_TIME: String?,
    val studCount: String?,
    val signCount: String?,
    val noSignCount: String?,
    val projectList: List<ExamProjectBean>?,
    val signStudList: List<ExamRoomDetailSignBean>?,
    val noStudList: List<ExamRoomDetailSignBean>?
)

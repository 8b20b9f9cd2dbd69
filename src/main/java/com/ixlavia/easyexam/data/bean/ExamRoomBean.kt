/*
 * Carries one room's summary fields as nullable strings, plus its project list, as a BaseNode for
 * tree-style adapters.
 */
package com.ixlavia.easyexam.data.bean

import com.chad.library.adapter.base.entity.node.BaseNode

data class ExamRoomBean(
    val noSignCount: String?,
    val TIME_FLG: String?,
    val TEST_START_TIME: String?,
    val EXAM_ROOM_NAME: String?,
    val EXAM_POINT_NAME: String?,
    val MINUTE_TIME: String?,
    val studCount: String?,
    val signCount: String?,
    val TEST_END_TIME: String?,
    val EXAM_ROOM_ID: String?,
    val projectList: List<ExamProjectBean>?
) : BaseNode() {
    /**
     * Returns null on every get, so this node has no children.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null
}

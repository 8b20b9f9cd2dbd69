/*
 * Holds one exam test record as nullable strings plus an optional list of time slots, usable as a
 * node in a BaseNode-based adapter tree.
 */
package com.ixlavia.easyexam.data.bean

import com.chad.library.adapter.base.entity.node.BaseNode

data class ExamTestBean(
    val RECORD_ID: String?,
    val EXAM_MANNER: String?,
    val TEST_STATE: String?,
    val APPOINTMENT_ID: String?,
    val PROJECT_NAME: String?,
    val TEST_SCORE: String?,
    val TEST_TIME: String?,
    val QUALIFIED_POINT: String?,
    val TEST_POINT: String?,
    val timeList: List<ExamTimeBean>?,
    val EXAM_AREA: String?
) : BaseNode() {
    /**
     * Returning null makes every record a leaf node with nothing to expand.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null
}

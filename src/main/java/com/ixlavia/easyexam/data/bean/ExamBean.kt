/*
 * Describes one exam term as an expandable tree node whose children are the entries of its test
 * list.
 */
package com.ixlavia.easyexam.data.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * 考试数据实体
 *
 */
data class ExamBean(
        val TERM_ID: String?,
        val TERM_NAME: String?,
        val ENTER_TIME: String?,
        val EXAM_MODEL: String?,
        val TERM_STATE: String?,
        val testList: List<ExamTestBean>?
) : BaseExpandNode() {

    /**
     * Returns testList itself through a cast, so a null list yields null children.
     */
    override val childNode: MutableList<BaseNode>? get() {
        return testList as MutableList<BaseNode>?
    }
}

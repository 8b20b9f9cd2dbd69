/*
 * Describes an exam plan as an expandable tree node whose children are its room entries.
 */
package com.ixlavia.easyexam.data.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class ExamPlanBean(
        val TEACH_ID: String?,
        val TERM_ID: String?,
        val TERM_NAME:String?,
        val CREATED_DT: String?,
        val roomList:List<ExamRoomBean>?
) : BaseExpandNode() {
    /**
     * Hands roomList back through a cast, so null stays null.
     */
    override val childNode: MutableList<BaseNode>? get() {
        return roomList as MutableList<BaseNode>?
    }

}

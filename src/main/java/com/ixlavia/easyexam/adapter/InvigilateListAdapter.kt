/*
 * Expandable adapter for the invigilation list that registers its two row providers, sending
 * ExamPlanBean nodes to view type 1 and ExamRoomBean nodes to type 2.
 */
package com.ixlavia.easyexam.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ixlavia.easyexam.data.bean.ExamPlanBean
import com.ixlavia.easyexam.data.bean.ExamRoomBean

class InvigilateListAdapter:BaseNodeAdapter() {
    init {
        addNodeProvider(InvigilateListTopProvider())
        addNodeProvider(InvigilateListProvider())
    }

    /**
     * Nodes of any other class get -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return if (node is ExamPlanBean) {
            1
        } else if (node is ExamRoomBean) {
            2
        } else {
            -1
        }
    }
}

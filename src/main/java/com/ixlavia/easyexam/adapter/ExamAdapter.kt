/*
 * Expandable list adapter that registers a group-row provider and an exam-row provider and routes
 * each node to one of them by its class.
 */
package com.ixlavia.easyexam.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ixlavia.easyexam.data.bean.ExamBean
import com.ixlavia.easyexam.data.bean.ExamTestBean

class ExamAdapter : BaseNodeAdapter() {

    init {
        addNodeProvider(ExamTopProvider())
        addNodeProvider(ExamProvider())
    }

    /**
     * The returned numbers match the providers' itemViewType values; nodes of any other class get
     * -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return if (node is ExamBean) {
            1
        } else if (node is ExamTestBean) {
            2
        } else {
            -1
        }
    }

}

/*
 * Binds the header node, view type 1, of the invigilation tree. It shows the plan's TERM_NAME and
 * an up or down arrow that follows the node's isExpanded flag each time the node is rebound.
 */
package com.ixlavia.easyexam.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ExamPlanBean

class InvigilateListTopProvider : BaseNodeProvider() {
    override val itemViewType: Int get() {
        return 1
    }

    override val layoutId: Int get() {
        return R.layout.item_invigilate_list_top
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val bean = item as ExamPlanBean
        //考试计划名称
        helper.setText(R.id.tvPlanName, bean.TERM_NAME)
        if (bean.isExpanded) {
            helper.setImageResource(R.id.ivArrow, R.mipmap.ee_up_arrow)
        } else {
            helper.setImageResource(R.id.ivArrow, R.mipmap.ee_down_arrow)
        }
    }
}

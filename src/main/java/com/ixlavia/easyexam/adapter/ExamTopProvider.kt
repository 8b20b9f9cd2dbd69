/*
 * Binds the group header of the exam list, showing the term name and an arrow that follows the
 * row's expanded flag; a click toggles the group through the adapter.
 */
package com.ixlavia.easyexam.adapter

import android.view.View
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ExamBean

class ExamTopProvider: BaseNodeProvider() {

    override val itemViewType: Int get() {
        return 1
    }

    override val layoutId: Int get() {
        return R.layout.item_my_exam_top
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val bean = item as ExamBean
        helper.setText(R.id.tvStage,bean.TERM_NAME)

        if (bean.isExpanded) {
            helper.setImageResource(R.id.ivArrow, R.mipmap.ee_up_arrow)
        } else {
            helper.setImageResource(R.id.ivArrow, R.mipmap.ee_down_arrow)
        }
    }

    /**
     * Expanding also collapses every other open group, so at most one term lists its exams at a
     * time; the arrow on the clicked holder is set at once to match what convert draws for the new
     * state.
     */
    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val bean = data as ExamBean
        if (bean.isExpanded) {
            getAdapter()?.collapse(position)
            helper.setImageResource(R.id.ivArrow, R.mipmap.ee_down_arrow)
        } else {
            getAdapter()?.expandAndCollapseOther(position)
            helper.setImageResource(R.id.ivArrow, R.mipmap.ee_up_arrow)
        }
    }


}

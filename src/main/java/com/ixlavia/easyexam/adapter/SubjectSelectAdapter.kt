/*
 * Shows exam subjects in a plain list, binding each ExamProjectBean's PROJECT_NAME to the row's
 * subjectName text.
 */
package com.ixlavia.easyexam.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ExamProjectBean

class SubjectSelectAdapter : BaseQuickAdapter<ExamProjectBean, BaseViewHolder>(R.layout.item_subject_select) {
    override fun convert(holder: BaseViewHolder, item: ExamProjectBean) {
        holder.setText(R.id.subjectName, item.PROJECT_NAME)
    }
}

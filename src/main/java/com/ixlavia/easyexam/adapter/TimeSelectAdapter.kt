/*
 * Labels each exam time slot by comparing its start and end, each formed as examDt plus a time,
 * with the current time at minute precision. Slots waiting to start and slots in progress get a
 * white background; ended slots get bg_f4.
 */
package com.ixlavia.easyexam.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ExamTimeBean
import java.text.SimpleDateFormat
import java.util.Locale

class TimeSelectAdapter : BaseQuickAdapter<ExamTimeBean, BaseViewHolder>(R.layout.item_time_select) {
    override fun convert(holder: BaseViewHolder, item: ExamTimeBean) {
        holder.setText(R.id.tvTime, item.examDt + " " + item.startDt + " - " + item.endDt)
        //先比较当前时间与开始时间，再比较当前时间与结束时间
        val startCompare = compareTime(item.examDt + " " + item.startDt, TimeUtils.getNowString(dateFormat))
        val endCompare = compareTime(item.examDt + " " + item.endDt, TimeUtils.getNowString(dateFormat))
        // Example: for a slot from 09:00 to 11:00 with now at 10:00, the start is not later but
        // the end is, so the row reads "进行中". If the start is later but the end is not, no branch
        // matches and the row keeps its recycled label.
        if (startCompare && endCompare) {
            //待开始
            holder.setText(R.id.tvTimeState, "待开始")
            holder.setBackgroundResource(R.id.rlTimeSelect, R.drawable.bg_white)

        } else if (!startCompare && endCompare) {
            //进行中
            holder.setText(R.id.tvTimeState, "进行中")
            holder.setBackgroundResource(R.id.rlTimeSelect, R.drawable.bg_white)
        } else if (!startCompare) {
            //已结束
            holder.setText(R.id.tvTimeState, "已结束")
            holder.setBackgroundResource(R.id.rlTimeSelect, R.drawable.bg_f4)
        }
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    //比较两个时间，time晚于timeNow时返回true
    private fun compareTime(time: String, timeNow: String): Boolean {
        // The strict > 0 means a time equal to now, to the minute, counts as reached, so at the
        // exact end minute the slot reads "已结束". Unparseable text throws ParseException.
        return dateFormat.parse(time).compareTo(dateFormat.parse(timeNow)) > 0
    }
}

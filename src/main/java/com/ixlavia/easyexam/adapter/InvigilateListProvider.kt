/*
 * Binds one exam-room node, view type 2, in a node-tree list. It fills in the room name, subjects,
 * exam point, time range and sign-in counts. It then uses TIME_FLG to choose a status badge and
 * which entry rows to show. When there are several subjects, only the first is named, and a tap
 * opens SubjectSelectDialog with all of them.
 */
package com.ixlavia.easyexam.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ExamRoomBean
import com.ixlavia.easyexam.ui.SubjectSelectDialog

class InvigilateListProvider : BaseNodeProvider() {
    override val itemViewType: Int get() {
        return 2
    }

    override val layoutId: Int get() {
        return R.layout.item_invigilate_list
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // The cast only holds if the tree adapter routes ExamRoomBean nodes to this view type; any
        // other node throws ClassCastException.
        val bean = item as ExamRoomBean
        //考试科目
        val projectList = bean.projectList
        //考场名称
        helper.setText(R.id.roomName, bean.EXAM_ROOM_NAME)
        if (!projectList.isNullOrEmpty()) {
            if (projectList.size > 1) {
                // Example: three subjects whose first is named A give "考试科目：A等3个科目", and the
                // subjectOther link becomes visible.
                helper.setText(R.id.subject, "考试科目：${projectList[0].PROJECT_NAME}等${projectList.size}个科目")
                helper.setGone(R.id.subjectOther, false)
                // The listener is set again on each bind and captures this room's projectList, so
                // a recycled row opens the right subjects; the cast needs the provider's context
                // to be an Activity.
                helper.getView<TextView>(R.id.subjectOther).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        SubjectSelectDialog(projectList)
                                .darkAroundWhenShow(false)
                                .showInActivity(context as Activity)
                    }
                })
            } else {
                helper.setText(R.id.subject, "考试科目：${projectList[0].PROJECT_NAME}")
                helper.setGone(R.id.subjectOther, true)
            }
        } else {
            helper.setText(R.id.subject, "考试科目：")
            helper.setGone(R.id.subjectOther, true)
        }
        //所属考点
        helper.setText(R.id.office, "所属考点：${bean.EXAM_POINT_NAME}")
        //考试时间
        helper.setText(R.id.time, "考试时间：${bean.TEST_START_TIME} ~ ${bean.TEST_END_TIME?.substring(11)}")
        //报考人数
        helper.setText(R.id.baoNum, "报考人数：${bean.studCount}")
        //已签到人数
        helper.setText(R.id.finishNum, "已签到人数：${bean.signCount}")
        //未签到人数
        helper.setText(R.id.unNum, "未签到人数：${bean.noSignCount}")
        //签到、拍照、准考证入口
        helper.setGone(R.id.llCamera, true)
        // Both entry rows are hidden first so a recycled view starts clean. Only the matching
        // branch below reveals rows, so an unknown TIME_FLG leaves both hidden and keeps the badge
        // from the last bind.
        helper.setGone(R.id.llDetails, true)

        when {
            "1" == bean.TIME_FLG -> {
                helper.setBackgroundResource(R.id.rlInvigilateState, R.drawable.bg_radius_label_blue)
                helper.setText(R.id.tvInvigilateState, "待考试")
                helper.setGone(R.id.llDetails, false)
                val minuteTime: String? = bean.MINUTE_TIME
                // MINUTE_TIME must parse as an int. A value above -30, such as -20 or 5, turns the
                // badge red as "即将开始" and also shows the camera row; -30 or lower keeps "待考试".
                if (minuteTime != null && minuteTime.toIntOrNull() != null) {
                    if (minuteTime.toInt() > -30) {
                        helper.setBackgroundResource(R.id.rlInvigilateState, R.drawable.bg_radius_label_red)
                        helper.setText(R.id.tvInvigilateState, "即将开始")
                        helper.setGone(R.id.llCamera, false)
                    }
                }
            }
            "2" == bean.TIME_FLG -> {
                helper.setBackgroundResource(R.id.rlInvigilateState, R.drawable.bg_radius_label_red)
                helper.setText(R.id.tvInvigilateState, "考试中")
                helper.setGone(R.id.llCamera, false)
            }
            "3" == bean.TIME_FLG -> {
                helper.setBackgroundResource(R.id.rlInvigilateState, R.drawable.bg_radius_label_grey)
                helper.setText(R.id.tvInvigilateState, "已结束")
                helper.setGone(R.id.llDetails, false)
            }
        }
    }
}

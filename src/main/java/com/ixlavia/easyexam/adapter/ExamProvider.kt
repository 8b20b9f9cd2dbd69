/*
 * Binds one exam row: its name, state tag, exam mode, first time slot and the button that opens
 * identity checking. Rows are recycled, so convert first hides the optional panels and cancels any
 * countdown stored on the row, then reveals what the bean's state and slots call for. When the
 * first slot falls on today, it may start a CountDown that rewrites the row each second, and it
 * compares the clock time with the slot's start and end.
 */
package com.ixlavia.easyexam.adapter

import android.app.Activity
import android.os.CountDownTimer
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ExamTestBean
import com.ixlavia.easyexam.ui.ExamLocationVerifyActivity
import com.ixlavia.easyexam.ui.OpenCameraExplainActivity
import com.ixlavia.easyexam.ui.TimeSelectDialog
import java.text.SimpleDateFormat
import java.util.Locale

class ExamProvider : BaseNodeProvider() {

    /**
     * The three formats are shared by every bind; the day and HH:mm ones also serve isToday,
     * compareSt and compareEt.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
    private val timeFormat = SimpleDateFormat("HH:mm",Locale.CHINA)
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)

    override val itemViewType: Int get() {
        return 2
    }

    override val layoutId: Int get() {
        return R.layout.item_my_exam
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // ExamAdapter sends only ExamTestBean nodes to view type 2, so this cast holds for rows it
        // routes here.
        val bean = item as ExamTestBean
        helper.setText(R.id.examName,bean.PROJECT_NAME)

        // Both panels start hidden so a recycled row never keeps a previous exam's score or
        // button; the branches below reveal them again.
        helper.setGone(R.id.llMark, true)
        helper.setGone(R.id.llAuthCode, true)

        // Only states "3" and "6" show the score; a state matching no branch leaves the tag as the
        // recycled view had it.
        if ("3" == bean.TEST_STATE) {//已通过
            helper.setBackgroundResource(R.id.stateTag, R.drawable.bg_radius_label_green)
            helper.setText(R.id.tvState,"已通过")
            helper.setGone(R.id.llMark, false)
            helper.setText(R.id.examScore, "考试分数：${bean.TEST_SCORE}分")
            helper.setText(R.id.examTotalScore, "(总分${bean.TEST_POINT}分)")
        } else if ("4" == bean.TEST_STATE) {//待审核
            helper.setBackgroundResource(R.id.stateTag, R.drawable.bg_radius_label_grey)
            helper.setText(R.id.tvState,"待审核")
        } else if ("5" == bean.TEST_STATE) {//待批改
            helper.setBackgroundResource(R.id.stateTag, R.drawable.bg_radius_label_grey)
            helper.setText(R.id.tvState,"待批改")
        } else if ("6" == bean.TEST_STATE) {//未通过
            helper.setBackgroundResource(R.id.stateTag, R.drawable.bg_radius_label_red)
            helper.setText(R.id.tvState,"未通过")
            helper.setGone(R.id.llMark, false)
            helper.setText(R.id.examScore, "考试分数：${bean.TEST_SCORE}分")
            helper.setText(R.id.examTotalScore, "(总分${bean.TEST_POINT}分)")
        } else if ("0" == bean.TEST_STATE|| "2" == bean.TEST_STATE) {//待考试
            if ("1" == bean.EXAM_MANNER) {//远程网考
                helper.setGone(R.id.llAuthCode, false)
            }
            helper.setBackgroundResource(R.id.stateTag, R.drawable.bg_radius_label_blue)
            helper.setText(R.id.tvState,"待考试")
        } else if ("1" == bean.TEST_STATE) {//考试中
            helper.setGone(R.id.llAuthCode, false)
            helper.setBackgroundResource(R.id.stateTag, R.drawable.bg_radius_label_blue)
            helper.setText(R.id.tvState,"考试中")
        }


        if ("1" == bean.EXAM_MANNER) {
            helper.setText(R.id.examMode, "考试方式：远程网考")
        } else if ("2" == bean.EXAM_MANNER) {
            helper.setText(R.id.examMode, "考试方式：集中网考")
        }
        helper.setGone(R.id.llTime, true)
        // A countdown started for the exam this row showed before is stopped with its text.
        (helper.itemView.getTag(R.id.tvStart) as? CountDownTimer)?.cancel()
        helper.setGone(R.id.tvStart, true)
        val timeList =bean.timeList
        if (!timeList.isNullOrEmpty()) {
            val first = timeList[0]
            helper.setGone(R.id.llTime, false)
            // The time text is written only when date, start and end are all non-empty.
            if(!first?.examDt.isNullOrEmpty()&&!first?.startDt.isNullOrEmpty()&&!first?.endDt.isNullOrEmpty()){
                helper.setText(R.id.examTime, "考试时间：${first?.examDt} ${first?.startDt} - ${first?.endDt}")
            }
            if (timeList.size > 1) {
                helper.setGone(R.id.examOther, false)
                // The dialog receives the whole slot list; context is cast to Activity, which
                // throws if the provider's context is not one.
                helper.getView<TextView>(R.id.examOther).setOnClickListener {
                    TimeSelectDialog(timeList).darkAroundWhenShow(false)
                        .showInActivity(context as Activity)
                }
            } else {
                helper.setGone(R.id.examOther, true)
            }

            if(!first?.examDt.isNullOrEmpty()&&!first?.startDt.isNullOrEmpty()&&!first?.endDt.isNullOrEmpty()){
                val examDate: String = first?.examDt.toString()//考试日期
                // Today's date is printed and reparsed with the same day format, so only the
                // calendar date is compared.
                if (isToday(examDate, TimeUtils.getNowString(dateFormat))) {
                    // seconds from now until the exam starts, measured to the exam date and start
                    val diff = TimeUtils.getTimeSpanByNow("$examDate ${first?.startDt}", dateTimeFormat, TimeConstants.SEC)
                    // Counts down only when the exam starts within the next five minutes.
                    if (diff > 0 && diff <= 5 * 60) {val countDown = CountDown(diff * 1000, 1000,helper)
                        // The row keeps its timer, so the next bind of this row stops it.
                        helper.itemView.setTag(R.id.tvStart, countDown)
                        // A diff of 180 seconds gives a 180000 ms timer ticking every 1000 ms, so
                        // the text counts down from about 180 and the button shows at the start
                        // time.
                        countDown.start()
                    }
                    // Both checks use clock times only: compareSt is true while the start is still
                    // ahead, compareEt once the end has passed; with start 09:00, end 11:00 and
                    // now 10:00 both are false.
                    val compareSt: Boolean = compareSt(first?.startDt.toString(),TimeUtils.getNowString(timeFormat))
                    val compareEt: Boolean = compareEt(first?.endDt.toString(),TimeUtils.getNowString(timeFormat))
                    // In progress: the start is not later than now and the end not earlier.
                    if (!compareSt&&!compareEt) {
                        helper.setGone(R.id.llAuthCode, false)
                    }
                }
            }
        }


        // Set on every bind, so a click uses the latest bean; with no exam area it opens the
        // camera explanation screen, otherwise location verification, which also gets the area.
        helper.getView<LinearLayout>(R.id.llAuthCode).setOnClickListener {
            if (bean?.EXAM_AREA.isNullOrEmpty()) {
                OpenCameraExplainActivity.startActivity(context,
                    bean?.PROJECT_NAME,
                    bean?.TEST_TIME,
                    bean?.QUALIFIED_POINT,
                    bean?.TEST_POINT,
                    bean?.APPOINTMENT_ID
                )
            } else {
                ExamLocationVerifyActivity.startActivity(context,
                    bean?.PROJECT_NAME,
                    bean?.TEST_TIME,
                    bean?.QUALIFIED_POINT,
                    bean?.TEST_POINT,
                    bean?.APPOINTMENT_ID,
                    bean?.EXAM_AREA
                )
            }

        }
    }

    /**
     * Inner class holding the view holder it was created for, so every tick writes into that row's
     * views.
     */
    inner class CountDown(millisInFuture:Long, countDownInterval:Long, private val helper: BaseViewHolder) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Integer division drops the fraction: 4999 ms remaining shows as 4.
         */
        override fun onTick(millisUntilFinished: Long) {
            helper.setGone(R.id.tvStart, false)
            helper.setText(R.id.tvStart,"${millisUntilFinished/1000}S后开始考试")
        }

        /**
         * At the start time the button appears regardless of what the state branch decided.
         */
        override fun onFinish() {
            helper.setGone(R.id.llAuthCode, false)
            helper.setGone(R.id.tvStart, true)
        }
    }


    /**
     * Dates parsed from day-only strings are equal only when both name the same calendar date.
     */
    private fun isToday(time: String, timeNow: String): Boolean {
        return dateFormat.parse(time) == dateFormat.parse(timeNow)
    }

    private fun compareSt(time: String, timeNow: String):Boolean{
        return timeFormat.parse(time).compareTo(timeFormat.parse(timeNow)) > 0
    }
    private fun compareEt(time: String, timeNow: String):Boolean{
        return timeFormat.parse(time).compareTo(timeFormat.parse(timeNow)) <0
    }

}

/*
 * Shows exam times in a full-width dialog pinned to the bottom of the screen. The constructor's
 * list goes to a TimeSelectAdapter once the content view exists, and the close icon dismisses the
 * dialog.
 */
package com.ixlavia.easyexam.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.TimeSelectAdapter
import com.ixlavia.easyexam.data.bean.ExamTimeBean

class TimeSelectDialog(val times: List<ExamTimeBean>) : NormalDialog<TimeSelectDialog>() {

    override fun provideDialogWidth() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun provideContentLayout() = R.layout.dialog_time_select

    override fun provideDialogStyle() = R.style.BottomDialogStyle

    /**
     * Runs after the content layout is inflated. Every lookup is null-safe, so a layout without
     * either id leaves that part unwired.
     */
    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)

        val adapter = TimeSelectAdapter()
        val recyclerView = contentView?.findViewById<RecyclerView>(R.id.rv_List)
        val closeView = contentView?.findViewById<ImageView>(R.id.ivClose)

        recyclerView?.adapter = adapter
        // The adapter works on the caller's list instance, not a copy
        adapter.setNewInstance(times as MutableList<ExamTimeBean>)

        closeView?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Window attributes are set after the base settings: full width, height wrapping the list,
     * anchored to the bottom, with the bottom-dialog animation.
     */
    override fun applySetting(dialog: AppCompatDialog?) {
        super.applySetting(dialog)

        val wlp = dialog?.window?.attributes

        wlp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wlp?.gravity = Gravity.BOTTOM
        wlp?.windowAnimations = R.style.BottomDialogStyle
    }
}

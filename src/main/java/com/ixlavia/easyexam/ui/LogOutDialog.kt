package com.ixlavia.easyexam.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.blankj.utilcode.util.ActivityUtils
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.ixlavia.easyexam.R

/**
 * The last step of declining the policy: leave the app, or go back to the policy.
 */
class LogOutDialog(val context: Context) : NormalDialog<LogOutDialog>() {

    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)
        val tvCancel = contentView?.findViewById<TextView>(R.id.tvCancel)
        val tvAgree = contentView?.findViewById<TextView>(R.id.tvAgree)

        tvCancel?.setOnClickListener {
            dismiss()
            // "Policy" is not stored, so the policy is asked again on the next start.
            ActivityUtils.finishAllActivities()
        }

        tvAgree?.setOnClickListener {
            dismiss()
            val dialog = PolicyDialog(context)
            dialog.cancelableOnTouchOutside(false)
            dialog.showInActivity(context as Activity)
        }
    }

    override fun provideContentLayout(): Int {
        return R.layout.dialog_log_out
    }
}

/*
 * Shows a second-chance dialog after the policy is declined. Cancel replaces it with LogOutDialog.
 * Agree closes it and opens the privacy page in PolicyWebActivity.
 */
package com.ixlavia.easyexam.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.coder.zzq.smartshow.dialog.NormalDialog
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants

class PolicyConfirmDialog(val context: Context) : NormalDialog<PolicyConfirmDialog>() {

    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)
        val tvCancel = contentView?.findViewById<TextView>(R.id.tvCancel)
        val tvAgree = contentView?.findViewById<TextView>(R.id.tvAgree)

        tvCancel?.setOnClickListener {
            dismiss()
            val dialog = LogOutDialog(context)
            dialog.cancelableOnTouchOutside(false)
            // The cast requires the dialog to have been built with an Activity; any other Context
            // throws ClassCastException. Touching outside cannot close the logout dialog, so the
            // user must press a button.
            dialog.showInActivity(context as Activity)
        }

        tvAgree?.setOnClickListener {
            dismiss()
            PolicyWebActivity.startActivity(context, Constants.privacy)
        }
    }

    override fun provideContentLayout(): Int {
        return R.layout.dialog_policy_confirm
    }
}

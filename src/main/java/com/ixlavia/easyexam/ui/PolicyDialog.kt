/*
 * Shows the policy consent dialog. Three text lines carry red document titles, and tapping each
 * opens its document in CustomWebActivity. Agreeing stores a "Policy" flag through SPUtils and
 * posts true on the "AgreeState" LiveEventBus channel. Cancelling swaps this dialog for
 * PolicyConfirmDialog.
 */
package com.ixlavia.easyexam.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.binaryfork.spanny.Spanny
import com.blankj.utilcode.util.SPUtils
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.jeremyliao.liveeventbus.LiveEventBus

class PolicyDialog(val context: Context) : NormalDialog<PolicyDialog>() {

    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView);
        val tvPrivacy = contentView?.findViewById<TextView>(R.id.tvPrivacy);
        val tvAgreement = contentView?.findViewById<TextView>(R.id.tvAgreement);
        val tvTip = contentView?.findViewById<TextView>(R.id.tvTip);
        val tvCancel = contentView?.findViewById<TextView>(R.id.tvCancel);
        val tvAgree = contentView?.findViewById<TextView>(R.id.tvAgree);

        // One sentence is split across three TextViews so that each bracketed title gets its own
        // click target. Only the titles carry the red span.
        val spStr = Spanny("我们依据最新的监管要求更新了")
                .append("《隐私政策》", ForegroundColorSpan(Color.RED))
                .append("及")
        tvPrivacy?.setText(spStr)
        val spStr2 = Spanny("《用户协议》", ForegroundColorSpan(Color.RED))
                .append("及")
        tvAgreement?.setText(spStr2);
        val spStr3 = Spanny("《免责声明》", ForegroundColorSpan(Color.RED))
                .append("（点击链接更新后的详细内容），特向您说明如下：")
        tvTip?.setText(spStr3);

        tvCancel?.setOnClickListener {
            dismiss()
            val dialog = PolicyConfirmDialog(context)
            dialog.cancelableOnTouchOutside(false)
            // This needs an Activity context, as in PolicyConfirmDialog. Touching outside cannot
            // close the follow-up dialog.
            dialog.showInActivity(context as Activity)
        }

        tvAgree?.setOnClickListener {
            dismiss();
            // The flag is saved before the event is posted, so an "AgreeState" observer that reads
            // "Policy" already finds it true.
            SPUtils.getInstance().put("Policy", true);
            LiveEventBus.get<Boolean>("AgreeState").post(true);
        }

        tvPrivacy?.setOnClickListener {
            CustomWebActivity.startActivity(context, Constants.privacy)
        }

        tvAgreement?.setOnClickListener {
            CustomWebActivity.startActivity(context, Constants.use)
        }

        tvTip?.setOnClickListener {
            CustomWebActivity.startActivity(context, Constants.disclaimer)
        }

    }

    override fun provideContentLayout(): Int {
        return R.layout.dialog_policy
    }
}

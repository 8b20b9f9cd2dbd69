/*
 * Lets a user reset a password in two steps: request an SMS code for the account entered, then
 * send the account, the new password typed twice and the code through ForgetPwViewModel. Each
 * request reports back through its own observed status object, whose showLoading, showEnd and
 * showError flags drive a progress dialog, success handling and an error toast. A successful code
 * request starts a 60-second SmsTimer that rewrites the code button's label every second. The
 * click handler reads that label to tell whether a countdown is running, and onDestroy cancels the
 * timer.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.Observer
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.vm.ForgetPwViewModel
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_forget_pw.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ForgetPwActivity : BaseVMActivity<ForgetPwViewModel>() {
    override fun setLayoutId(): Int {
        return R.layout.activity_forget_pw
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        // The button's label doubles as the countdown state: only the idle text allows a new
        // request, so a tap while it reads, say, "42S" returns at once.
        tvPhoneCode.setOnClickListener {
            if (tvPhoneCode.text.toString()!="获取验证码"){
                return@setOnClickListener
            }
            var idCard : String = etIdCard.textEx
            if (idCard.isEmpty()){
                showToast("请输入登录账号")
                return@setOnClickListener
            }
            mViewModel.getSmsCode(idCard, null)
        }
        // Fields are checked in screen order, and the first empty one shows its prompt and ends
        // the click, so each tap gives at most one toast; the request goes out only when all four
        // are non-empty.
        btConfirm.setOnClickListener {
            var idCard : String = etIdCard.textEx
            if (idCard.isEmpty()){
                showToast("请输入登录账号")
                return@setOnClickListener
            }
            var pw : String = etPw.textEx
            if (pw.isEmpty()){
                showToast("请输入新密码")
                return@setOnClickListener
            }
            var pwAgain : String = etPwAgain.textEx
            if (pwAgain.isEmpty()){
                showToast("请再次输入新密码")
                return@setOnClickListener
            }
            var phone : String = etPhoneCode.textEx
            if (phone.isEmpty()){
                showToast("请输入手机验证码")
                return@setOnClickListener
            }


            mViewModel.resetPassword(idCard,pw,pwAgain,phone)
        }
    }

    override fun initVM(): ForgetPwViewModel {
        return getViewModel()
    }

    override fun initData() {
    }

    override fun startObserve() {
        mViewModel.mSmsCodeStatus.observe(this, Observer {
            // 是否显示加载中
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }

            // showEnd marks a successful code request; only then does the countdown start, 60 000
            // ms long with a 1 000 ms tick.
            if (it.showEnd) {
                // 进行成功后的逻辑处理

                timer = SmsTimer(60*1000L, 1000)
                timer?.start()

            }
            // 是否提示错误消息
            it.showError?.let {
                showToast(it)
            }
        })

        mViewModel.mResetStatus.observe(this, Observer {
            // 是否显示加载中
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }

            // On a successful reset the screen shows a toast and then closes itself.
            if (it.showEnd) {
                // 进行成功后的逻辑处理
                showToast("操作成功")
                finish()
            }
            // 是否提示错误消息
            it.showError?.let {
                showToast(it)
            }
        })
    }

    /**
     * Keeps the running countdown so onDestroy can cancel it; it stays null until the first
     * successful code request.
     */
    private var timer:SmsTimer? = null
    inner class SmsTimer (second: Long, interval: Long) :
        CountDownTimer(second,interval){
        override fun onTick(millisUntilFinished: Long) {
            // Shows whole seconds left, truncated: with 45 500 ms remaining the label reads "45S".
            tvPhoneCode.text = "${millisUntilFinished/1000}S"
        }

        override fun onFinish() {
            // This must be the exact text the click guard compares against, or the code button
            // would stay locked after the countdown.
            tvPhoneCode.text = "获取验证码"
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they don't write to the button after the activity is destroyed.
        timer?.cancel()
    }
}

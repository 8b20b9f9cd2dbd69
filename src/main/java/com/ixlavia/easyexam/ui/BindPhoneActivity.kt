/*
 * Binds a phone number and a new password to the logged-in account. The phone-code label asks the
 * view model for an SMS code. The bind button first checks the four inputs, then looks up the
 * stored user id and passes it with the inputs to bindAccount. startObserve turns the two status
 * streams into progress dialogs, toasts, a 60-second countdown on the code label, or closing the
 * screen. An error code of 400 on either stream logs the user out, and the back key and the title
 * bar's back button only show a notice dialog, so neither of them leaves the screen.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.coder.zzq.smartshow.dialog.NotificationDialog
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.vm.BindPhoneViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 绑定手机号界面
 */

class BindPhoneActivity : BaseVMActivity<BindPhoneViewModel>() {
    /**
     * 短信验证码计时
     */
    private var timer: SmsTimer? = null
    /**
     * 登录账号
     */
    val account = SPUtils.getInstance().getString("LoginAccount")

    override fun setLayoutId() = R.layout.activity_bind_phone

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Only the left button reacts, and it shows the notice rather than finishing the activity.
        titleBar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                bindTipShow()
            }
        }

        tvPhoneCode.setOnClickListener {
            if (etPhone.textEx.isEmpty()) {
                showToast("请输入手机号码")
                return@setOnClickListener
            }
            // account was read once from SPUtils under "LoginAccount" when the activity was
            // created; only the phone field is checked before a code is requested.
            mViewModel.getSmsCode(account, etPhone.textEx)
        }

        btBind.setOnClickListener {
            // Fields are checked in the order password, repeat, phone, code; the first empty one
            // shows its own toast and nothing is sent.
            if (etPw.textEx.isEmpty()) {
                showToast("请输入密码")
                return@setOnClickListener
            }
            if (etPwAgain.textEx.isEmpty()) {
                showToast("请再次输入新密码")
                return@setOnClickListener
            }
            if (etPhone.textEx.isEmpty()) {
                showToast("请输入手机号码")
                return@setOnClickListener
            }
            if (etPhoneCode.textEx.isEmpty()) {
                showToast("请输入验证码")
                return@setOnClickListener
            }
            // Every tap reads the user id once, so it calls bindAccount once.
            UserCase().getUserId().observeOnce(this, Observer {
                // A null or empty id drops the tap silently, with no toast.
                if (it.isNullOrEmpty()) {
                    return@Observer
                }
                mViewModel.bindAccount(it, account, etPhone.textEx, etPw.textEx,
                        etPwAgain.textEx, etPhoneCode.textEx)
            })
        }
    }

    override fun initVM(): BindPhoneViewModel = getViewModel()

    override fun startObserve() {
        mViewModel.mSmsCodeStatus.observe(this, Observer { model ->

            if (model.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }

            // Cancelling any running timer first keeps two countdowns from writing the label at
            // once, for example when a second code is sent before the first 60 s have run out; the
            // timer field is null until the first send.
            if (model.showEnd) {
                timer?.cancel()
                timer = SmsTimer(60 * 1000, 1000)
                timer?.start()
            }
            //若发生错误
            model.showError?.let {
                showToast(it)
            }

            model.errorCode?.let {
                // Expired login: broadcasts false on LoginState, resets the local login flags and
                // cache, closes every activity except MainActivity and opens the identity
                // selection screen; the bind stream below runs the same block.
                if (model.errorCode == 400) {
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    mViewModel.clearCache()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }
        })

        mViewModel.mBindPhoneStatus.observe(this, Observer { model ->
            if (model.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }

            // Success records the bind with updateBind(1) and closes the screen, the only way out
            // here that does not go through the expired-login path, since back is intercepted.
            if (model.showEnd) {
                showToast("绑定成功")
                mViewModel.updateBind(1)
                finish()
            }
            //若发生错误
            model.showError?.let {
                showToast(it)
            }

            model.errorCode?.let {
                if (model.errorCode == 400) {
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    mViewModel.clearCache()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks no longer write to the label after the screen is
        // gone.
        timer?.cancel()
    }

    inner class SmsTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            tvPhoneCode.text = "获取验证码"
        }

        /**
         * Integer division floors the remaining time, so 59,400 ms shows "59S"; onFinish then
         * restores the original label text.
         */
        override fun onTick(millisUntilFinished: Long) {
            tvPhoneCode.text = "${millisUntilFinished / 1000}S"
        }
    }

    /**
     * Only the back key is consumed; other keys keep the base handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                bindTipShow()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Builds a fresh dialog on each call, and its only button just dismisses it, leaving the user
     * on this screen.
     */
    private fun bindTipShow() {
        NotificationDialog()
                .apply {
                    title("温馨提示")
                    message("为了确保您的账号案例，请修改您的登录密码，并绑定您本人的手机号码")
                    confirmBtn("确定") { v, which, d ->
                        dismiss()
                    }

                }
                .showInActivity(this@BindPhoneActivity)
    }
}

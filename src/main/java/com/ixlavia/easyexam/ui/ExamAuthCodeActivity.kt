/*
 * Shows a time-limited exam entry QR code for one appointment and keeps it current. The
 * appointment id and subject name come from the launch extras. The user id and appointment id are
 * RSA-encrypted and sent to the view model, whose published state drives the loading dialog, the
 * QR image, error toasts or a forced return to login. A countdown sized by the returned timeout
 * requests a new code when it ends, and an app-status listener stops it in the background and
 * restarts it with a fresh request in the foreground.
 */
package com.ixlavia.easyexam.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.data.bean.ExamAuthCodeBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.util.RSAUtils
import com.ixlavia.easyexam.vm.ExamAuthCodeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.king.zxing.util.CodeUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_exam_auth_code.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * desc  :考试授权入场二维码页面
 */
class ExamAuthCodeActivity : BaseVMActivity<ExamAuthCodeViewModel>() {

    /**
     * Created on the first successful code and rebuilt only when the returned timeout changes;
     * while null, the cancel and start calls on it do nothing.
     */
    private var timer: Timer? = null
    /**
     * True whenever the countdown is stopped; it starts true so that the first code shown starts
     * the countdown.
     */
    private var isCancel: Boolean = true
    /**
     * Set in initView and needed by onDestroy to unregister, so onDestroy assumes initView has
     * run.
     */
    private lateinit var statusListener: StatusChangedListener

    private var mSubjectName: String? = null
    /**
     * Timeout in seconds of the last code; it stays 0 until the first code and is compared against
     * each new code to detect a change.
     */
    private var mTimeOut: Long = 0

    var appointmentId: String? = null

    companion object {

        /**
         * 静态启动方法
         */
        fun startActivity(
            context: Context, appointmentId: String?, subjectName: String?
        ) {
            val intent = Intent(context, ExamAuthCodeActivity::class.java)
            // These keys must match the ones initView reads back.
            intent.putExtras(Bundle().apply {
                putString("AppointmentId", appointmentId)
                putString("SubjectName", subjectName)
            })
            ActivityUtils.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_exam_auth_code
    }

    override fun initView(savedInstanceState: Bundle?) {
        // FLAG_SECURE blocks screenshots and screen capture of the QR code.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        appointmentId = intent?.extras?.getString("AppointmentId")
        mSubjectName = intent?.extras?.getString("SubjectName")

        titleBar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }

        // Each non-empty user id this LiveData emits triggers one code request.
        UserCase().getUserId().observe(this, Observer {
            if (it.isNullOrEmpty()) return@Observer
            val encryptedUserId = RSAUtils.encrypt(Constants.key, it)
            val encryptedExamId = RSAUtils.encrypt(Constants.key, appointmentId)
            mViewModel.getExamAuthCode(encryptedUserId, encryptedExamId)
        })

        statusListener = StatusChangedListener()
        AppUtils.registerAppStatusChangedListener(statusListener)
    }

    override fun startObserve() {
        mViewModel.mExamAuthCodeState.observe(this, Observer { state ->
            if (state.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }

            state.showSuccess?.let {
                initAuthCode(it)
            }

            state.showError?.let {
                showToast(it)
            }

            // A 400 error code is treated as an expired login; the login flags and cache are
            // cleared before the stack is reduced to MainActivity and IdSelectionActivity is
            // opened.
            if (state.errorCode == 400) {
                showToast("您的登录已过期，请重新登录")
                LiveEventBus.get<Boolean>("LoginState").post(false)
                //重新登录
                setLoginState(false)
                setLoginType(0)
                mViewModel.clearCache()
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
                ActivityUtils.startActivity(IdSelectionActivity::class.java)
            }
        })
    }

    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // Marking the countdown stopped before refreshing lets the next successful code
            // restart this same timer when the timeout is unchanged.
            isCancel = true
            refreshCode()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the value, so 59400 ms remaining shows 59.
            tvRefreshTime.text = "${millisUntilFinished / 1000}秒后更新"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isCancel = true
        timer?.cancel()
        AppUtils.unregisterAppStatusChangedListener(statusListener)
    }

    private fun initAuthCode(data: ExamAuthCodeBean) {
        // Example: with a running 60-second timer, a new code with timeOut 90 cancels it and
        // builds a 90-second one, while another 60 keeps the existing timer.
        if (timer == null || mTimeOut != data.timeOut) {
            timer?.let {
                isCancel = true
                it.cancel()
                timer = null
            }

            mTimeOut = data.timeOut
            // The timeout is converted from seconds to milliseconds, and the timer ticks once per
            // second.
            timer = Timer(mTimeOut * 1000, 1000)
        }

        if (!data.authorizeQrcode.isNullOrEmpty()) {
            val qrBitMap = CodeUtils.createQRCode(
                data.authorizeQrcode, ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40f)
            )
            ivAuthCode.setImageBitmap(qrBitMap)

            // The countdown only starts if it is stopped, so refreshes that arrive while it runs
            // do not reset it.
            if (isCancel) {
                isCancel = false
                timer?.start()
            }

            UserCase().getUserName().observe(this, Observer {
                if (it.isNullOrEmpty()) return@Observer
                tvStudentName.text = "姓名：$it"
            })

            tvSubjectName.text = "科目：$mSubjectName"

            UserCase().getUserNo().observe(this, Observer {
                if (it.isNullOrEmpty()) return@Observer
                tvStudentNo.text = "学号：$it"
            })
        }
    }

    private fun refreshCode() {
        // Each call reads the user id once, so every refresh asks for one code.
        UserCase().getUserId().observeOnce(this, Observer {
            if (it.isNullOrEmpty()) return@Observer
            val encryptedUserId = RSAUtils.encrypt(Constants.key, it)
            val encryptedExamId = RSAUtils.encrypt(Constants.key, appointmentId)
            mViewModel.getExamAuthCode(encryptedUserId, encryptedExamId)
        })
    }

    override fun initData() {

    }

    inner class StatusChangedListener : Utils.OnAppStatusChangedListener {
        override fun onForeground(activity: Activity?) {
            // CountDownTimer.start restarts the countdown from its full duration.
            isCancel = false
            timer?.start()
            refreshCode()
        }

        override fun onBackground(activity: Activity?) {
            // The countdown is stopped here, so the next successful code restarts it.
            isCancel = true
            timer?.cancel()
            // getUserIdBlocking is called off the main thread, and the code is re-requested so the
            // one last displayed is replaced once the app is backgrounded.
            ThreadUtils.getSinglePool().execute {
                val encryptedUserId = RSAUtils.encrypt(Constants.key, UserCase().getUserIdBlocking())
                val encryptedExamId = RSAUtils.encrypt(Constants.key, appointmentId)
                mViewModel.getExamAuthCode(encryptedUserId, encryptedExamId)
            }
        }
    }

    /**
     * Koin supplies the view model instance.
     */
    override fun initVM(): ExamAuthCodeViewModel =
        getViewModel(clazz = ExamAuthCodeViewModel::class)
}

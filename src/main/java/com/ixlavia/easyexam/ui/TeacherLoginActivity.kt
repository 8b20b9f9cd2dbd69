/*
 * Teacher login screen. It prefills the last entered account, checks the terms box, then the
 * account, then the password, before asking TeacherLoginViewModel to log in. It then follows the
 * view model's status stream: loading shows a progress dialog, success broadcasts the login state
 * and closes this screen and IdSelectionActivity, and an error is toasted.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.vm.TeacherLoginViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.xw.repo.XEditText
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 描述: 登录页
 */
class TeacherLoginActivity : BaseVMActivity<TeacherLoginViewModel>() {

    override fun initVM(): TeacherLoginViewModel = getViewModel()

    override fun setLayoutId() = R.layout.activity_teacher_login

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    //左侧按钮事件
                    finish()
                }
            }
        }

        // The account saved by an earlier login attempt is restored, so only the password has to
        // be typed again.
        val account = SPUtils.getInstance().getString("TeacherLoginAccount")
        if (account.isNotEmpty()) {
            findViewById<XEditText>(R.id.etIdCard).setTextEx(account)
        }

        findViewById<Button>(R.id.btLogin).setOnClickListener {
            val checkBox = findViewById<CheckBox>(R.id.checkBox)
            // Checks stop at the first failure, so one tap shows at most one toast, and nothing is
            // saved or sent until all three pass.
            if (!checkBox.isChecked) {
                showToast("请先阅读并同意使用条款和隐私政策")
                return@setOnClickListener
            }

            val idCard = findViewById<XEditText>(R.id.etIdCard).textEx
            if (idCard.isEmpty()) {
                showToast("请输入登录账号")
                return@setOnClickListener
            }

            val pw = findViewById<XEditText>(R.id.etPw).textEx
            if (pw.isEmpty()) {
                showToast("请输入密码")
                return@setOnClickListener
            }

            // The account is stored before the request, so it is remembered even when the login
            // then fails.
            SPUtils.getInstance().put("TeacherLoginAccount", findViewById<XEditText>(R.id.etIdCard).textEx)

            mViewModel.teacherLogin(
                    findViewById<XEditText>(R.id.etIdCard).textEx,
                    findViewById<XEditText>(R.id.etPw).textEx
            )
        }

        findViewById<TextView>(R.id.tvUserClause).setOnClickListener {
            CustomWebActivity.startActivity(this, Constants.use)
        }
        findViewById<TextView>(R.id.tvClause).setOnClickListener {
            CustomWebActivity.startActivity(this, Constants.privacy)
        }
    }

    override fun initData() {

    }

    override fun startObserve() {
        // The loading flag both opens and closes the progress dialog; success and error are
        // checked separately within the same emission.
        mViewModel.mTeacherLoginStatus.observe(this, {
            if (it.showLoading) {
                showProgressDialog("正在登录中")
            } else {
                dismissProgressDialog()
            }
            if (it.showEnd) {
                showToast("登录成功")
                // Screens listening on the "LoginState" key learn of the login.
                // IdSelectionActivity is finished too, so back does not return to it.
                LiveEventBus.get<Boolean>("LoginState").post(true)
                ActivityUtils.finishActivity(IdSelectionActivity::class.java)
                finish()
            }
            when {
                it.showError != null -> {
                    showToast(it.showError)
                }
            }
        })
    }
}

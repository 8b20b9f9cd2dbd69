/*
 * Handles student login. initView fills in the last saved account and checks, in order, terms
 * agreement, account and password before calling StudentLoginViewModel.login. startObserve reacts
 * to mLoginStatus. When the login completes, one specific account is marked logged in as type 1
 * and checked for phone binding through BindPhoneObserver. Every other account is sent on to
 * FaceAuthExplainActivity.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.loginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.vm.StudentLoginViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.xw.repo.XEditText
import org.koin.androidx.viewmodel.ext.android.getViewModel

class StudentLoginActivity : BaseVMActivity<StudentLoginViewModel>() {

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
                finish()
        }

        // The account saved at the last login attempt is restored so the user only types the
        // password.
        val account = SPUtils.getInstance().getString("LoginAccount")
        if (account.isNotEmpty()){
            findViewById<XEditText>(R.id.etIdCard).setTextEx(account)
        }

        findViewById<Button>(R.id.btLogin).setOnClickListener {
            // Agreement is checked before any field, so an unchecked box hides empty-field
            // messages.
            if (!findViewById<CheckBox>(R.id.checkBox).isChecked) {
                showToast("请先阅读并同意使用条款和隐私政策")
                return@setOnClickListener
            }
            if (findViewById<XEditText>(R.id.etIdCard).textEx.isEmpty()){
                showToast("请输入登录账号")
                return@setOnClickListener
            }

            if (findViewById<XEditText>(R.id.etPw).textEx.isEmpty()){
                showToast("请输入密码")
                return@setOnClickListener
            }
            // The account is saved before the request is sent, so it is kept even when the login
            // fails.
            SPUtils.getInstance().put("LoginAccount", findViewById<XEditText>(R.id.etIdCard).textEx)
            mViewModel.login(
                findViewById<XEditText>(R.id.etIdCard).textEx,
                findViewById<XEditText>(R.id.etPw).textEx
            )
        }
        findViewById<TextView>(R.id.tvForgetPw).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityUtils.startActivity(ForgetPwActivity::class.java)
            }

        })
        findViewById<TextView>(R.id.tvUserClause).setOnClickListener {
            CustomWebActivity.startActivity(this, Constants.use)
        }
        findViewById<TextView>(R.id.tvClause).setOnClickListener {
            CustomWebActivity.startActivity(this, Constants.privacy)
        }
    }

    override fun startObserve() {
        mViewModel.mLoginStatus.observe(this) {
            if (it.showLoading) showProgressDialog("正在登录中")
            else dismissProgressDialog()
            // The field is read again when the result arrives, so editing it during the request
            // changes which branch runs.
            if (it.showEnd) {

                // Only this exact account text completes login here. Any other account goes to the
                // face authentication explanation instead of setting login state.
                if ("20220526001" == findViewById<XEditText>(R.id.etIdCard).textEx){
                    showToast("登录成功")
                    LiveEventBus.get<Boolean>("LoginState").post(true)
                    loginState = true
                    loginType = 1
                    // Registered with this activity as owner, so BindPhoneObserver stops receiving
                    // once this activity is destroyed after finish.
                    UserCase().isBind().observe(this, BindPhoneObserver)
                    // The identity selection screen is closed as well, so going back does not
                    // return to it after login.
                    ActivityUtils.finishActivity(IdSelectionActivity::class.java)
                    finish()
                }else{
                    FaceAuthExplainActivity.startActivity(this)
                }

            }
            it.showError?.let { error ->
                showToast(error)
            }
        }
    }

    override fun initVM(): StudentLoginViewModel = getViewModel()

    override fun initData() {
    }

    override fun setLayoutId(): Int = R.layout.activity_student_login

}

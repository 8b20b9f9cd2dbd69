package com.ixlavia.easyexam.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.data.bean.AppUpdateBean
import com.ixlavia.easyexam.ext.loadFragments
import com.ixlavia.easyexam.ext.showHideFragment
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.ui.fragment.HomeCoachFragment
import com.ixlavia.easyexam.ui.fragment.HomeExamFragment
import com.ixlavia.easyexam.ui.fragment.HomePageFragment
import com.ixlavia.easyexam.ui.fragment.HomeQuestionFragment
import com.ixlavia.easyexam.util.UpdateHttpUtil
import com.ixlavia.easyexam.vm.MainViewModel
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 主页：首页、考试、题库、辅导四个标签
 */
class MainActivity : BaseVMActivity<MainViewModel>() {

    // Tab order matches the tab bar: home, exam, question bank, coaching.
    private val mFragments = arrayOf(HomePageFragment(), HomeExamFragment(), HomeQuestionFragment(), HomeCoachFragment())
    private lateinit var mTabs: List<TextView>

    override fun setLayoutId(): Int = R.layout.activity_main

    override fun initVM(): MainViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_RIGHT_BUTTON) {
                ActivityUtils.startActivity(SettingActivity::class.java)
            }
        }
        mTabs = listOf(
            findViewById(R.id.tvTabHome),
            findViewById(R.id.tvTabExam),
            findViewById(R.id.tvTabQuestion),
            findViewById(R.id.tvTabCoach)
        )
        loadFragments(this, R.id.flContainer, 0, *mFragments)
        selectTab(0)
        mTabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                showHideFragment(this, mFragments[index])
                selectTab(index)
            }
        }
    }

    private fun selectTab(index: Int) {
        mTabs.forEachIndexed { i, tab ->
            tab.isSelected = i == index
            tab.setTextColor(if (i == index) Color.parseColor("#2F7BF6") else Color.parseColor("#999999"))
        }
    }

    override fun initData() {
        // The policy is asked on every start until "Policy" is stored by agreeing.
        if (!SPUtils.getInstance().getBoolean("Policy")) {
            val dialog = PolicyDialog(this)
            dialog.cancelableOnTouchOutside(false)
            dialog.showInActivity(this)
        }
        mViewModel.checkUpdate(Constants.appCode, AppUtils.getAppVersionName())
    }

    override fun startObserve() {
        // The start-up check is quiet: only a newer version is shown.
        mViewModel.mCheckUpdateStatus.observe(this) {
            it.showSuccess?.let { res ->
                initUpdate(res)
            }
        }
    }

    private fun initUpdate(bean: AppUpdateBean) {
        if (bean.userVersion != AppUtils.getAppVersionName()) {
            val updateJson = UpdateAppBean()
            updateJson.update = "Yes"
            updateJson.constraint = "Y" == bean.mustUpdate
            updateJson.newVersion = bean.userVersion
            updateJson.apkFileUrl = bean.url
            updateJson.updateLog = bean.upDataLog
            updateJson.targetSize = "${bean.size}M"

            UpdateAppManager.Builder()
                .setActivity(this)
                .setUpdateUrl(GsonUtils.toJson(updateJson))
                .setHttpManager(UpdateHttpUtil())
                .build()
                .update()
        }
    }
}

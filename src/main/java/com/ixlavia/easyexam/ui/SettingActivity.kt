/*
 * Runs the settings screen: it shows the version name, links to the terms, privacy and disclaimer
 * pages, an update check, and a logout button that is visible only while logged in. Logout depends
 * on loginType. Type 1 reads the stored user id and asks SettingViewModel to log out on the
 * server. Type 2 resets local state at once. The server path finishes in startObserve, where
 * mLogOutStatus drives the progress dialog and the same reset of loginState, loginType, cache and
 * the "LoginState" event. mCheckUpdateStatus delivers an AppUpdateBean to initUpdate, which either
 * starts UpdateAppManager or reports that no update exists.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.coder.zzq.smartshow.dialog.EnsureDialog
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.data.bean.AppUpdateBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.loginType
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.util.UpdateHttpUtil
import com.ixlavia.easyexam.vm.SettingViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SettingActivity : BaseVMActivity<SettingViewModel>() {
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) finish()
        }
        findViewById<TextView>(R.id.tvVersion).text = AppUtils.getAppVersionName()
        findViewById<TextView>(R.id.tvUse).setOnClickListener {
            CustomWebActivity.startActivity(this, Constants.use)
        }
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            CustomWebActivity.startActivity(this, Constants.privacy)
        }
        findViewById<TextView>(R.id.tvDisclaimer).setOnClickListener {
            CustomWebActivity.startActivity(this, Constants.disclaimer)
        }
        // Sends the app code with the installed version name; the result arrives through
        // mCheckUpdateStatus in startObserve.
        findViewById<RelativeLayout>(R.id.rlCheckUpdate).setOnClickListener {
            mViewModel.checkUpdate(Constants.appCode, AppUtils.getAppVersionName())
        }
        // Visibility is read once when the view is built, so it does not follow later changes to
        // loginState while the screen is open.
        if (loginState) findViewById<Button>(R.id.btLogOut).visibility = View.VISIBLE
        else findViewById<Button>(R.id.btLogOut).visibility = View.GONE

        findViewById<Button>(R.id.btLogOut).setOnClickListener {
            val dialog = EnsureDialog()
            dialog.title("退出提醒")
            dialog.message("是否退出当前账号")
            dialog.cancelBtn("取消") { _, _, _ ->
                dialog.dismiss()
            }
            dialog.confirmBtn("确定退出") { _, _, _ ->
                    dialog.dismiss()
                    // Type 1 waits for the server logout to finish before clearing anything. Type
                    // 2 resets immediately. Any other loginType only closes the dialog.
                    if (loginType==1) {
                        // observeOnce takes the first emitted id; a null or empty id sends no
                        // logout request and leaves the user logged in.
                        UserCase().userId.observeOnce(this@SettingActivity) { studentCode ->
                            if (!studentCode.isNullOrEmpty()) mViewModel.logOut(studentCode)
                        }
                    }else if (loginType==2){
                        showToast("退出成功")
                        // Listeners of "LoginState" are told first, then the stored flags are
                        // cleared so the next screen starts logged out.
                        LiveEventBus.get<Boolean>("LoginState").post(false)
                        loginState = false
                        loginType = 0
                        mViewModel.clearCache()
                        ActivityUtils.startActivity(IdSelectionActivity::class.java)
                        finish()
                    }

                }
            dialog.showInActivity(this)
        }
    }

    override fun startObserve() {
        mViewModel.mLogOutStatus.observe(this) {
            if (it.showLoading) showProgressDialog("正在退出")
            else dismissProgressDialog()
            // showEnd marks a completed server logout. The JPush alias is also deleted, which the
            // local type 2 path does not do.
            if (it.showEnd) {
                showToast("退出成功")
                LiveEventBus.get<Boolean>("LoginState").post(false)
                // The second argument is the JPush sequence number passed back in its callback.
                JPushInterface.deleteAlias(this@SettingActivity,1)
                loginState = false
                loginType = 0
                mViewModel.clearCache()
                ActivityUtils.startActivity(IdSelectionActivity::class.java)
                finish()
            }
            it.showError?.let { error ->
                showToast(error)
            }
            // Error code 400 is treated as an expired session. State is reset as in logout, but
            // every activity except MainActivity is finished and this screen is not closed
            // directly.
            it.errorCode?.let {code->
                if (code==400){
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    loginState = false
                    loginType = 0
                    mViewModel.clearCache()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }


        }
        mViewModel.mCheckUpdateStatus.observe(this) {
            if (it.showLoading) showProgressDialog("正在加载中")
            else dismissProgressDialog()
            it.showSuccess?.let { res ->
                initUpdate(res)
            }

            it.showError?.let { error ->
                showToast(error)
            }
        }
    }

    /**
     * Builds the payload for the update library from the server bean, or shows a no-update toast
     * when the versions match.
     */
    private fun initUpdate(bean: AppUpdateBean) {
        // This is an exact string comparison, so any differing version name, such as "1.3.0"
        // against "1.3", opens the update flow.
        if (bean.userVersion != AppUtils.getAppVersionName()) {
            val updateJson = UpdateAppBean()
            updateJson.update = "Yes"
            // The update is forced only when mustUpdate is exactly "Y". A null value or "y" gives
            // false.
            updateJson.constraint = "Y" == bean.mustUpdate
            updateJson.newVersion = bean.userVersion
            updateJson.apkFileUrl = bean.url
            updateJson.updateLog = bean.upDataLog
            // Size is shown in megabytes as text, for example 12 becomes "12M".
            updateJson.targetSize = "${bean.size}M"

            // The serialized bean is passed through setUpdateUrl and read by UpdateHttpUtil,
            // rather than a server address being supplied.
            UpdateAppManager.Builder()
                .setActivity(this)
                .setUpdateUrl(GsonUtils.toJson(updateJson))
                .setHttpManager(UpdateHttpUtil())
                .build()
                .update()
        }else{
            showToast("暂无版本更新")
        }
    }

    /**
     * The view model is resolved through Koin.
     */
    override fun initVM(): SettingViewModel = getViewModel()

    override fun initData() {
    }

    override fun setLayoutId(): Int = R.layout.activity_setting

}

/*
 * Lists the signed-in user's exams and keeps the session alive. The stored user ID is
 * RSA-encrypted and passed to mViewModel.getExam on first load, on retry and on pull-to-refresh.
 * The resulting mExamStatus fills the adapter and switches the loading layout between content,
 * empty and error, or logs the user out on code 400. A stored beat interval starts a repeating
 * MainTask that sends the plain ID to keepOnline until onDestroy cancels it.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.ExamAdapter
import com.ixlavia.easyexam.app.Constants
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.util.RSAUtils
import com.ixlavia.easyexam.vm.MyExamViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import ezy.ui.layout.LoadingLayout
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MyExamActivity : BaseVMActivity<MyExamViewModel>() {

    private var previousTimeMillis = 0L //记录上次点击的时间
    private val examAdapter = ExamAdapter()
    /**
     * One task instance is both scheduled and cancelled, so onDestroy stops the same repeating job
     * that initData started.
     */
    private val mainTask = MainTask()

    override fun setLayoutId(): Int = R.layout.activity_my_exam

    override fun initVM() = getViewModel<MyExamViewModel>()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_RIGHT_BUTTON) {
                ActivityUtils.startActivity(SettingActivity::class.java)
            }
        }
        val loadingLayout = findViewById<LoadingLayout>(R.id.loading)
        loadingLayout.setErrorText("服务器好像出了点问题，请稍后再试")
        loadingLayout.setRetryText("加载失败，请点我重试")
        // Retry and refresh use observeOnce, so each action reads the ID once and makes one
        // request. A null or empty ID sends no request.
        loadingLayout.setRetryListener {
            loadingLayout.showLoading()
            //获取保存的用户ID
            UserCase().getUserId().observeOnce(this) {
                if (!it.isNullOrEmpty()) {
                    val encryptId = RSAUtils.encrypt(Constants.key, it)
                    mViewModel.getExam(encryptId)
                }
            }
        }
        with(findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            setOnRefreshListener {
                //获取保存的用户ID
                UserCase().getUserId().observeOnce(this@MyExamActivity) {
                    if (!it.isNullOrEmpty()) {
                        val encryptId = RSAUtils.encrypt(Constants.key, it)
                        mViewModel.getExam(encryptId)
                    }
                }
            }
            setEnableLoadMore(false)
        }
        with(findViewById<RecyclerView>(R.id.recyclerView)) {
            isNestedScrollingEnabled = false
            adapter = examAdapter
        }
    }

    override fun initData() {
        // This uses observe rather than observeOnce, so every new stored ID sets the push alias
        // again and reloads the exams.
        UserCase().getUserId().observe(this) {
            if (!it.isNullOrEmpty()) {
                //极光推送的唯一标识
                JPushInterface.setAlias(this, 1, it)
                val encryptId = RSAUtils.encrypt(Constants.key, it)
                mViewModel.getExam(encryptId)
            }
        }

        UserCase().getBeatTime().observe(this) { timeSpace ->
            if (timeSpace != null && timeSpace != 0) {
                // Half the stored beat interval in seconds, so a heartbeat lands twice per
                // interval; e.g. 60 gives a 30-second period, and 1 a one-second one. Zero and null
                // skip scheduling entirely. The one task is scheduled once: a later value adds none.
                ThreadUtils.executeByFixedAtFixRate(1, mainTask, (timeSpace / 2L).coerceAtLeast(1), TimeUnit.SECONDS)
            }
        }
    }

    override fun startObserve() {
        mViewModel.mExamStatus.observe(this) {
            // Only a pull-to-refresh sets isRefreshing, so the first load and a retry leave the
            // refresh layout alone.
            if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            }
            it.showSuccess?.let { data ->
                val list = data.examList
                // A null and an empty list are handled alike and show the empty state.
                if (list.isNullOrEmpty()) {
                    findViewById<LoadingLayout>(R.id.loading).showEmpty()
                } else {
                    list[0].isExpanded = true //默认展开第一项
                    examAdapter.setNewInstance(list as MutableList<BaseNode>)
                    findViewById<LoadingLayout>(R.id.loading).showContent()
                }
            }
            // Error handling is separate from success handling, so the same status may show
            // content and then an error.
            it.showError?.let { error ->
                showToast(error)
                findViewById<LoadingLayout>(R.id.loading).showError()
            }
            //处理过期的登录
            if (it.errorCode == 400) {
                showToast("您的登录已过期，请重新登录")
                LiveEventBus.get<Boolean>("LoginState").post(false) //登录过期时，改变全局的登录状态
                setLoginState(false)  //设置为没有登录
                setLoginType(0) //登录类型置空
                mViewModel.clearCache() //清除缓存
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
                ActivityUtils.startActivity(IdSelectionActivity::class.java) //去登录
            }
        }

        mViewModel.mKeepOnlineStatus.observe(this) {
        }
    }

    override fun onDestroy() {
        // Cancelling first stops further ticks from reading the ID against an activity that is
        // going away.
        ThreadUtils.cancel(mainTask)
        super.onDestroy()
    }

    override fun onBackPressed() {
        val nowTime = System.currentTimeMillis()
        // Two presses within 2000 ms exit. For example, presses at t and t+1500 leave, but a press
        // at t+2500 shows the toast again and restarts the window. With the initial value 0, the
        // first press always shows the toast.
        if (nowTime - previousTimeMillis < 2000) {
            super.onBackPressed()
        } else {
            showToast("再按一次退出")
            previousTimeMillis = nowTime
        }
    }

    inner class MainTask : ThreadUtils.Task<Int>() {
        /**
         * Returns a dummy result only so that ThreadUtils calls onSuccess; the real work of each
         * tick happens there.
         */
        override fun doInBackground(): Int {
            return 0
        }

        override fun onSuccess(result: Int) {
            // Each tick reads the user ID once, and the raw user ID goes to keepOnline, whereas
            // getExam gets the encrypted one.
            UserCase().getUserId().observeOnce(this@MyExamActivity) {
                if (!it.isNullOrEmpty()) {
                    mViewModel.keepOnline(it)
                }
            }
        }

        override fun onCancel() {

        }

        override fun onFail(t: Throwable?) {

        }

    }
}

/*
 * Shows the signed-in user's exams in a refreshable, expandable list and keeps the session alive
 * with a periodic heartbeat. The user id from UserCase goes through RSAUtils.encrypt with
 * Constants.key into MyExamViewModel.getExam, and the result arrives on mExamStatus, which drives
 * the LoadingLayout and ExamAdapter. A MainTask scheduled by ThreadUtils at half the stored beat
 * time calls keepOnline on each tick. The LoginState event bus starts or cancels that schedule,
 * and error code 400 posts a logout to it and returns to IdSelectionActivity.
 */
package com.ixlavia.easyexam.ui.fragment

import androidx.lifecycle.Observer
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
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.base.BaseVMFragment
import com.ixlavia.easyexam.util.RSAUtils
import com.ixlavia.easyexam.vm.MyExamViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import ezy.ui.layout.LoadingLayout
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MyExamFragment : BaseVMFragment<MyExamViewModel>() {
    private val examAdapter = ExamAdapter()


    /**
     * The background step does nothing; the tick's work sits in onSuccess, which ThreadUtils
     * delivers on the main thread, where the LiveData read and the view-model call are made.
     */
    inner class MainTask : ThreadUtils.Task<Int>() {
        override fun doInBackground(): Int {
            return 0
        }

        override fun onSuccess(result: Int) {
            // Each run reads the user id once, so one tick makes one keep-online call. A blank id
            // skips it.
            UserCase().getUserId().observeOnce(this@MyExamFragment, Observer {
                if (it.isNullOrEmpty()) {
                    return@Observer
                }
                mViewModel.keepOnline(it)
            })
        }

        override fun onCancel() {

        }

        override fun onFail(t: Throwable?) {

        }

    }

    /**
     * A var so the logout branch in initData can replace it; onDestroy cancels whichever instance
     * is current.
     */
    private var mainTask = MainTask()
    override fun initView() {
        requireView().findViewById<LoadingLayout>(R.id.loading).apply {
            errorText = "服务器好像出了点问题，请稍后再试"
            retryText = "加载失败，请点我重试"
            // Retry reads the user id once and reloads; with a blank id nothing is requested and
            // the loading view stays up.
            setRetryListener {
                showLoading()
                //错误点击重试
                UserCase().getUserId().observeOnce(this@MyExamFragment, Observer {
                    if (it.isNullOrEmpty()) {
                        return@Observer
                    }
                    mViewModel.getExam(RSAUtils.encrypt(Constants.key, it))
                })
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            // Pull-to-refresh repeats the same load; startObserve stops the spinner whatever the
            // outcome.
            setOnRefreshListener {
                UserCase().getUserId().observeOnce(this@MyExamFragment, Observer {
                    if (it.isNullOrEmpty()) {
                        return@Observer
                    }
                    mViewModel.getExam(RSAUtils.encrypt(Constants.key, it))
                })
            }
            // Load more is off, so pull-to-refresh is the only way to reload.
            setEnableLoadMore(false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            isNestedScrollingEnabled = false
            adapter = examAdapter
        }
    }

    override fun initData() {
        // A login event restarts the heartbeat, and any other value cancels it; a cancelled task
        // never runs again, so the next login gets a new one.
        LiveEventBus.get<Boolean>("LoginState").observe(this, Observer {
            if (it == true) {
                //启动定时器
                executeTime()
            } else {
                ThreadUtils.cancel(mainTask)
                mainTask = MainTask()
            }
        })

        // Observed without once, so each change of the stored id re-registers the JPush alias with
        // sequence 1 and reloads the exam list.
        UserCase().getUserId().observe(this, Observer {
            if (it.isNullOrEmpty()) {
                return@Observer
            }
            //极光推送的唯一标识
            JPushInterface.setAlias(requireContext(), 1, it)
            mViewModel.getExam(RSAUtils.encrypt(Constants.key, it))
        })
        // Starts the heartbeat at creation as well as on each true LoginState, so a user who is
        // already signed in is kept online without a login event.
        executeTime()

    }

    private fun executeTime() {
        UserCase().getBeatTime().observe(this, Observer { beatTime ->
            if (beatTime == null || beatTime == 0) {
                return@Observer
            }

            // Runs mainTask repeatedly on a single-thread pool at a fixed rate of half the beat
            // time, e.g. a beat time of 60 gives a keep-online call every 30 seconds, and at least
            // every second. A null or zero beat time schedules nothing.
            ThreadUtils.executeByFixedAtFixRate(
                1,
                mainTask,
                (beatTime / 2).toLong().coerceAtLeast(1),
                TimeUnit.SECONDS
            )
        })
    }

    override fun onDestroy() {
        // Stops the fixed-rate schedule so ticks do not keep calling into this fragment after it
        // is destroyed.
        ThreadUtils.cancel(mainTask)
        super.onDestroy()
    }

    override fun startObserve() {
        mViewModel.mExamStatus.observe(this, Observer {
            // The refresh spinner is finished on every status, success or error, so it never
            // hangs.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            }
            it.showSuccess?.let {
                val examList = it.examList
                if (examList.isNullOrEmpty()) {
                    requireView().findViewById<LoadingLayout>(R.id.loading).showEmpty()
                } else {
                    // Only the first exam is expanded, so the list opens with one group visible;
                    // the cast needs every item to be a BaseNode.
                    examList[0].isExpanded = true
                    examAdapter.setNewInstance(examList as MutableList<BaseNode>)
                    requireView().findViewById<LoadingLayout>(R.id.loading).showContent()
                }

            }


            it.showError?.let {
                showToast(it)
                requireView().findViewById<LoadingLayout>(R.id.loading).showError()

            }
            it.errorCode?.let {
                // Code 400 counts as an expired session. Posting false cancels the heartbeat
                // through the initData observer, and the login flags and cache are cleared. Every
                // activity except MainActivity is finished before IdSelectionActivity starts.
                if (it == 400) {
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
        mViewModel.mKeepOnlineStatus.observe(this, Observer {

        })
    }

    override fun initVM(): MyExamViewModel {
        return getViewModel()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_my_exam
    }
}

/*
 * Lists the exam plans of the current user, each expandable to show its exam rooms; tapping a room
 * opens InvigilateActivity. Loading starts in initData from the user id read through UserCase. The
 * id is read again for pull-to-refresh, for a retry from the loading view, and when a true
 * FaceDiscern event arrives. Every request feeds mExamPlanStatus, which startObserve turns into
 * list content, empty or error views, or a logout on code 400. Back must be pressed twice within
 * two seconds to leave.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.InvigilateListAdapter
import com.ixlavia.easyexam.data.bean.ExamPlanBean
import com.ixlavia.easyexam.data.bean.ExamRoomBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.vm.InvigilateListViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_invigilate_list.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class InvigilateListActivity : BaseVMActivity<InvigilateListViewModel>() {

    /**
     * Holds plan nodes at view type 1 and their room children at view type 2.
     */
    private val invigilateAdapter = InvigilateListAdapter()
    /**
     * Time of the last back press that only showed the hint. Starting at 0, the first press always
     * shows the hint.
     */
    private var previousTimeMillis:Long = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_invigilate_list
    }

    override fun initView(savedInstanceState: Bundle?) {

        //标题栏
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_RIGHT_BUTTON) {
                ActivityUtils.startActivity(SettingActivity::class.java)
            }

        }

        loading.setErrorText("服务器好像出了点问题，请稍后再试")
        loading.setRetryText("加载失败，请点我重试")
        loading.setRetryListener(View.OnClickListener {
            loading.showLoading()
            // Each retry or refresh reads getUserId once; an empty id is ignored and nothing is
            // requested.
            UserCase().getUserId().observeOnce(this, Observer<String> {
                if (it.isNullOrEmpty()) return@Observer
                mViewModel.getExamPlanList(it)
            })
        })
        //刷新控件
        refreshLayout.setOnRefreshListener {
            // Same one-shot read as retry, so a refresh issues exactly one request.
            UserCase().getUserId().observeOnce(this, Observer<String> {
                if (it.isNullOrEmpty()) return@Observer
                mViewModel.getExamPlanList(it)
            })
        }
        // The whole list arrives in one response, so there is nothing to page.
        refreshLayout.setEnableLoadMore(false)
        recyclerView.adapter = invigilateAdapter
        // A type 2 tap is a room: its plan comes from findParentNode, and the plan's TERM_ID plus
        // the room id and times open the invigilation screen. A type 1 tap toggles the plan.
        // expandAndCollapseOther keeps at most one plan open, and the full redraw refreshes every
        // row.
        invigilateAdapter.setOnItemClickListener { adapter, view, position ->
            if (2 == invigilateAdapter.getItemViewType(position)) {
                val item = invigilateAdapter.getItem(position) as ExamRoomBean
                val parent = invigilateAdapter.getItem(invigilateAdapter.findParentNode(position)) as ExamPlanBean
                InvigilateActivity.startActivity(
                    this@InvigilateListActivity,
                    parent.TERM_ID,
                    item.EXAM_ROOM_ID,
                    item.TEST_START_TIME,
                    item.TEST_END_TIME
                )
            } else if (1 == invigilateAdapter.getItemViewType(position)) {
                val parent = invigilateAdapter.getItem(position) as ExamPlanBean
                if (parent.isExpanded) {
                    invigilateAdapter.collapse(position)
                } else {
                    invigilateAdapter.expandAndCollapseOther(position)
                }
                invigilateAdapter.notifyDataSetChanged()
            }

        }
    }

    override fun initData() {
        //人脸比对成功后刷新页面
        LiveEventBus.get<Any>("FaceDiscern").observe(this, Observer {
            if (it == true) {
                refreshData()
            }
        })

        // Unlike the one-shot reads, this observer stays active, so every later change of the user
        // id reloads the list as well.
        UserCase().getUserId().observe(this, Observer<String> {
            if (it.isNullOrEmpty()) return@Observer
            mViewModel.getExamPlanList(it)
        })

    }

    override fun startObserve() {
        mViewModel.mExamPlanStatus.observe(this, Observer {
            // Ends the pull-to-refresh spinner on any emitted state, whether success or error.
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh(true)
            }
            it.showSuccess?.let { examPlanListBean ->
                if (examPlanListBean.planList.isNullOrEmpty()) {
                    loading.showEmpty()
                } else {
                    val dataSet = examPlanListBean.planList
                    // The list is known to be non-empty here, so index 0 exists; the first plan
                    // opens already expanded.
                    dataSet[0].isExpanded = true
                    invigilateAdapter.setNewInstance(dataSet as MutableList<BaseNode>)
                    loading.showContent()
                }
            }
            it.showError?.apply {
                showToast(this)
                loading.showError()
            }
            // On error code 400 the session is ended the same way as on the detail screen: the
            // LoginState event, the stored login flags, the cache, all activities but
            // MainActivity, then IdSelectionActivity.
            when (it.errorCode) {
                400 -> {
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Any>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    mViewModel.clearCache()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }
        })
    }

    /**
     * Used for FaceDiscern reloads; it reads the id once, so repeated events don't pile up
     * observers.
     */
    private fun refreshData() {
        UserCase().getUserId().observeOnce(this, Observer<String> {
            if (it.isNullOrEmpty()) return@Observer
            mViewModel.getExamPlanList(it)
        })
    }

    override fun initVM(): InvigilateListViewModel {
        return getViewModel()
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis();
        // For example, a hint at 5000 ms followed by a press at 6500 ms gives 1500 < 2000, so the
        // screen exits. A press at 7500 ms gives 2500 instead, shows the hint again and restarts
        // the window.
        if (currentTimeMillis - previousTimeMillis < 2000) {
            super.onBackPressed();
        } else {
            showToast("再按一次退出")
            previousTimeMillis = currentTimeMillis;
        }
    }

}

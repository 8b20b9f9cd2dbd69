/*
 * Shows the signed-in user's exam plans as a two-level list, where each plan (view type 1) holds
 * its exam rooms (view type 2), and opens InvigilateActivity for a tapped room. Every load goes
 * through InvigilateListViewModel.getExamPlanList with the user id from UserCase. The first load,
 * pull-to-refresh, the retry button and a true "FaceDiscern" event all start one. startObserve
 * turns each resulting status into the loading, empty, content or error view, and error code 400
 * logs the user out.
 */
package com.ixlavia.easyexam.ui.fragment

import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.InvigilateListAdapter
import com.ixlavia.easyexam.data.bean.ExamPlanBean
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ixlavia.easyexam.data.bean.ExamRoomBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.InvigilateActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.base.BaseVMFragment
import com.ixlavia.easyexam.vm.InvigilateListViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_invigilate_list.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class InvigilateListFragment : BaseVMFragment<InvigilateListViewModel>() {
    private val invigilateAdapter = InvigilateListAdapter()

    override fun setLayoutResId(): Int = R.layout.fragment_invigilate_list

    override fun initView() {
        loading.apply {
            setErrorText("服务器好像出了点问题，请稍后再试")
            setRetryText("加载失败，请点我重试")
            // Each retry or refresh reads the user id once, bound to this fragment's lifecycle.
            setRetryListener {
                showLoading()
                // observeOnce reads the current id a single time, unlike the lasting observer in
                // initData, so repeated retries do not pile up extra reloads.
                UserCase().getUserId().observeOnce(this@InvigilateListFragment, {
                    if (it.isNullOrEmpty()) return@observeOnce
                    mViewModel.getExamPlanList(it)
                })
            }
        }
        refreshLayout.setOnRefreshListener {
            UserCase().getUserId().observeOnce(this@InvigilateListFragment, {
                if (it.isNullOrEmpty()) return@observeOnce
                mViewModel.getExamPlanList(it)
            })
        }
        //不启用加载更多
        refreshLayout.setEnableLoadMore(false)
        recyclerView.adapter = invigilateAdapter
        invigilateAdapter.setOnItemClickListener { _, _, position ->
            when (invigilateAdapter.getItemViewType(position)) {
                // Type 2 rows are rooms, and their term id comes from the enclosing plan, which
                // findParentNode locates.
                2 -> {
                    //点击后跳转考场页面
                    val itemData = invigilateAdapter.getItem(position) as ExamRoomBean
                    val itemParent =
                        invigilateAdapter.getItem(invigilateAdapter.findParentNode(position)) as ExamPlanBean
                    InvigilateActivity.startActivity(
                        requireContext(),
                        itemParent.TERM_ID,
                        itemData.EXAM_ROOM_ID,
                        itemData.TEST_START_TIME,
                        itemData.TEST_END_TIME
                    )
                }
                1 -> {
                    //一级目录 展开和折叠
                    val itemData = invigilateAdapter.getItem(position) as ExamPlanBean
                    // Tapping an open plan collapses it, and tapping a closed one expands it and
                    // collapses the other plans.
                    if (itemData.isExpanded) invigilateAdapter.collapse(position)
                    else invigilateAdapter.expandAndCollapseOther(position)
                    invigilateAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun initData() {
        // Only a true value refreshes the list, and false or null events are ignored.
        LiveEventBus.get<Boolean>("FaceDiscern").observe(this, {
            if (it == true) refreshData()
        })
        // This observer stays for the fragment's life, so any later non-empty user id loads that
        // user's plans.
        UserCase().getUserId().observe(this, {
            if (it.isNullOrEmpty()) return@observe
            mViewModel.getExamPlanList(it)
        })
    }

    override fun initVM(): InvigilateListViewModel = getViewModel()

    override fun startObserve() {
        mViewModel.mExamPlanStatus.observe(this) {
            // The pull-to-refresh indicator is finished on every status, so it does not keep
            // spinning after a failed load.
            if (refreshLayout.isRefreshing) refreshLayout.finishRefresh(true)
            if (it.showSuccess != null) {
                val planList = it.showSuccess.planList
                if (planList.isNullOrEmpty()) loading.showEmpty()
                else {
                    // The first plan is expanded before the list reaches the adapter, so its rooms
                    // show without a tap.
                    planList[0].isExpanded = true
                    invigilateAdapter.setNewInstance(planList as MutableList<BaseNode>)
                    loading.showContent()
                }
            }
            // Success and error are checked separately, so a status that carries both shows the
            // content and then the error view with a toast.
            if (it.showError != null) {
                showToast(it.showError)
                loading.showError()
            }
            when (it.errorCode) {
                // Code 400 announces the logout on "LoginState" and clears the login state, login
                // type and view-model cache. It then finishes every activity except MainActivity
                // before starting IdSelectionActivity, so the new screen is not finished as well.
                400 -> {
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    mViewModel.clearCache()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }
        }
    }

    /**
     * 更新考试任务列表
     */
    private fun refreshData() {
        // This is the same single read of the user id that retry and refresh use, bound to this
        // fragment.
        UserCase().getUserId().observeOnce(this, {
            if (it.isNullOrEmpty()) return@observeOnce
            mViewModel.getExamPlanList(it)
        })
    }
}

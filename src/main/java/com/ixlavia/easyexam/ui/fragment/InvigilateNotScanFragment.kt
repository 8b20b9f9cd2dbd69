/*
 * Shows the list of exam takers who have not signed in for one exam room and lets the invigilator
 * search it. newInstance stores the initial list and the room and time values in the arguments
 * bundle, and initView reads them back, builds the adapter and shows either the empty state or the
 * list. Search and retry taps read the stored user id once and ask the view model for matching
 * students; startObserve then renders mSearchStudState into the loading layout and adapter.
 * Clearing the search box restores the original list without a request, and an errorCode of 400
 * logs the user out.
 */
package com.ixlavia.easyexam.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.InvigilateSignAdapter
import com.ixlavia.easyexam.data.bean.ExamRoomDetailSignBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.base.BaseVMFragment
import com.ixlavia.easyexam.vm.InvigilateNotScanViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.xw.repo.XEditText
import kotlinx.android.synthetic.main.fragment_invigilate_not_scan.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

// 未签到考生列表
class InvigilateNotScanFragment : BaseVMFragment<InvigilateNotScanViewModel>() {

    companion object {
        /**
         * Packs all seven values under string keys that initView reads back with the same names,
         * so renaming a key here needs the same change there.
         */
        fun newInstance(
            noStudList: List<ExamRoomDetailSignBean>?,
            teamId: String?,
            examRoomId: String?,
            startTime: String?,
            endTime: String?,
            timeFlg: String?,
            timeMinute: String?,
        ): InvigilateNotScanFragment {
            val bundle = Bundle()
            // The cast is checked at runtime, so the list passed in must be an ArrayList or null.
            bundle.putParcelableArrayList("NoSign", noStudList as ArrayList<ExamRoomDetailSignBean>?)
            bundle.putString("TeamId", teamId)
            bundle.putString("ExamRoomId", examRoomId)
            bundle.putString("StartTime", startTime)
            bundle.putString("EndTime", endTime)
            bundle.putString("TimeFlg", timeFlg)
            bundle.putString("TimeMinute", timeMinute)
            val fragment = InvigilateNotScanFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    //未签到Adapter
    private lateinit var mAdapter: InvigilateSignAdapter

    //未签到考生
    private var mNoSignList: List<ExamRoomDetailSignBean>? = null
    /**
     * The team, room and time fields are resent with every getExamRoomStud query, from both the
     * retry button and the search button.
     */
    var mTeamId: String? = null
    var mExamRoomId: String? = null
    var mStartTime: String? = null
    var mEndTime: String? = null
    /**
     * These two values go only to the adapter constructor.
     */
    private var mTimeFlg: String? = null
    private var mTimeMinute: String? = null

    override fun setLayoutResId(): Int {
        return R.layout.fragment_invigilate_not_scan
    }

    override fun initData() {
    }

    override fun initView() {
        // The arguments must be read before the adapter is built, because its constructor takes
        // several of these fields.
        mNoSignList = arguments?.getParcelableArrayList("NoSign")
        mTeamId = arguments?.getString("TeamId")
        mExamRoomId = arguments?.getString("ExamRoomId")
        mStartTime = arguments?.getString("StartTime")
        mEndTime = arguments?.getString("EndTime")
        mTimeFlg = arguments?.getString("TimeFlg")
        mTimeMinute = arguments?.getString("TimeMinute")

        //Adapter
        mAdapter = InvigilateSignAdapter(
            this,
            mTimeFlg,
            mTimeMinute,
            mExamRoomId,
            mStartTime
        )

        //设置loadingLayout
        loading.setErrorText("服务器好像出了点问题，请稍后再试")
        loading.setRetryText("加载失败，请点我重试")
        // 捕获重试控件的事件
        loading.setRetryListener(View.OnClickListener {
            // Each tap reads UserCase().userId once; the query is sent only for a non-empty user
            // id.
            UserCase().userId.observeOnce(this, Observer { userId ->
                if (userId.isNullOrEmpty()) {
                    // With no user id the tap does nothing, and the loading layout keeps its
                    // current state.
                    return@Observer
                } else {
                    // The search text is read when the user id arrives, so a retry after an error
                    // repeats the last typed query rather than reloading the full list.
                    mViewModel.getExamRoomStud(
                        userId,
                        mTeamId,
                        mExamRoomId,
                        mStartTime,
                        mEndTime,
                        "0",
                        etSearch.textEx
                    )
                }
            })
        })
        //RecyclerView
        recyclerView.adapter = mAdapter

        // A null list and an empty list both give the empty state.
        if (mNoSignList == null || mNoSignList!!.isEmpty()) {
            loading.showEmpty()
        } else {
            // The adapter gets the same list object that mNoSignList holds, so the text watcher
            // below can hand it back later.
            mAdapter.setNewInstance(mNoSignList as MutableList<ExamRoomDetailSignBean>?)
            loading.showContent()
        }

        //搜索
        ivSearch.setOnClickListener {
            //判断输入框状态
            when {
                // An empty box gives a toast and no request; clearing the box is handled by the
                // text watcher instead.
                etSearch.textEx.isEmpty() -> {
                    showToast("请输入考生姓名或学号")
                }
                else -> {
                    // Every search tap reads UserCase().userId once and calls getExamRoomStud
                    // with the search text read then.
                    UserCase().userId.observeOnce(this, Observer { userId ->
                        if (userId.isNullOrEmpty()) {
                            return@Observer
                        } else {
                            mViewModel.getExamRoomStud(
                                userId,
                                mTeamId,
                                mExamRoomId,
                                mStartTime,
                                mEndTime,
                                "0",
                                etSearch.textEx
                            )
                        }
                    })
                }
            }
        }

        //输入框清空时恢复未签到列表
        etSearch.setOnXTextChangeListener(object : XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only a fully cleared box acts: the original list from the arguments is shown again
            // without a server call, and partial edits change nothing until the search button is
            // tapped.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    if (mNoSignList == null || mNoSignList!!.isEmpty()) {
                        loading.showEmpty()
                    } else {
                        mAdapter.setNewInstance(mNoSignList as MutableList<ExamRoomDetailSignBean>?)
                        loading.showContent()
                    }
                }
            }
        })
    }

    /**
     * The view model is resolved through Koin rather than constructed here.
     */
    override fun initVM(): InvigilateNotScanViewModel {
        return getViewModel()
    }

    override fun startObserve() {
        // Each field of the state is checked on its own, so one emission can show loading, then a
        // result, an error toast and a logout check, in that order.
        mViewModel.mSearchStudState.observe(this, Observer {
            if (it.showLoading) {
                loading.showLoading()
            }
            it.showSuccess?.let { content ->
                when {
                    // A null or empty studList from the search shows the empty state, not an
                    // error.
                    content.studList == null || content.studList.isEmpty() -> {
                        loading.showEmpty()
                    }
                    else -> {
                        mAdapter.setNewInstance(content.studList as MutableList<ExamRoomDetailSignBean>?)
                        loading.showContent()
                    }
                }
            }
            it.showError?.let { message ->
                showToast(message)
                loading.showError()
            }
            // Only code 400 is handled here; any other code is ignored by this observer.
            it.errorCode?.let { code ->
                if (code == 400) {
                    showToast("您的登录已过期，请重新登录")
                    //发送未登录标识
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    //清除缓存
                    mViewModel.clearCache()
                    //关闭除主页外的其他页面
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    //跳转到身份选择页面
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }
        })
    }
}

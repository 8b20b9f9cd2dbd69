/*
 * Shows an exam room's sign-in list that arrives through the fragment arguments, and lets the
 * invigilator search it by candidate name or student number through the view model. newInstance
 * packs the values into a Bundle, and initView unpacks them into the fields, builds the adapter
 * and shows either the list or the empty state. A search click or a retry tap reads the user id
 * once and then calls getExamRoomStud. startObserve renders each resulting state into the shared
 * LoadingLayout and adapter, and clearing the search box puts the original list back.
 */
package com.ixlavia.easyexam.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.InvigilateSignAdapter
import com.ixlavia.easyexam.data.bean.ExamRoomDetailSignBean
import com.ixlavia.easyexam.data.bean.SearchStudBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.base.BaseVMFragment
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.InvigilateScanViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.xw.repo.XEditText
import ezy.ui.layout.LoadingLayout
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The view model comes from Koin through getViewModel in initVM.
 */
class InvigilateScanFragment : BaseVMFragment<InvigilateScanViewModel>() {

    companion object {
        fun newInstance(
            signStudList: List<ExamRoomDetailSignBean>?,
            teamId: String?,
            examRoomId: String?,
            startTime: String?,
            endTime: String?,
            timeFlg: String?,
            timeMinute: String?
        ): InvigilateScanFragment {
            // These key strings must match the ones initView reads back, or the fields stay null.
            val bundle = Bundle()
            // The cast throws if signStudList is a List that is not an ArrayList, so callers must
            // pass an ArrayList of Parcelable beans, or null.
            bundle.putParcelableArrayList("Sign", signStudList as ArrayList<out Parcelable>?)
            bundle.putString("TeamId", teamId)
            bundle.putString("ExamRoomId", examRoomId)
            bundle.putString("StartTime", startTime)
            bundle.putString("EndTime", endTime)
            bundle.putString("TimeFlg", timeFlg)
            bundle.putString("TimeMinute", timeMinute)
            return InvigilateScanFragment()
                .apply { arguments = bundle }
        }
    }

    /**
     * Assigned in initView, and any use before that throws UninitializedPropertyAccessException,
     * including from the state observer.
     */
    private lateinit var mAdapter: InvigilateSignAdapter

    /**
     * Stays null until initView reads the arguments, then goes unchanged into every
     * getExamRoomStud call, like mTeamId, mStartTime and mEndTime.
     */
    internal var mExamRoomId: String? = null
    /**
     * Never overwritten by search results, which go only to the adapter, so clearing the search
     * box can restore this list.
     */
    private var mSignList: List<ExamRoomDetailSignBean>? = null
    internal var mTeamId: String? = null
    internal var mStartTime: String? = null
    internal var mEndTime: String? = null
    private var mTimeFlg: String? = null
    private var mTimeMinute: String? = null

    override fun initVM(): InvigilateScanViewModel = getViewModel()

    override fun setLayoutResId(): Int {
        return R.layout.fragment_invigilate_scan
    }

    override fun initView() {
        // With no arguments every field stays null, the adapter gets nulls, and the empty view is
        // shown.
        arguments?.let {
            mSignList = it.getParcelableArrayList("Sign")
            mTeamId = it.getString("TeamId")
            mExamRoomId = it.getString("ExamRoomId")
            mStartTime = it.getString("StartTime")
            mEndTime = it.getString("EndTime")
            mTimeFlg = it.getString("TimeFlg")
            mTimeMinute = it.getString("TimeMinute")

        }

        // mTimeFlg and mTimeMinute are read nowhere else in this class; they only reach the
        // adapter here.
        mAdapter = InvigilateSignAdapter(this, mTimeFlg, mTimeMinute, mExamRoomId, mStartTime)
        requireView().findViewById<LoadingLayout>(R.id.loading).apply {
            setErrorText("服务器好像出了点问题，请稍后再试")
            setRetryText("加载失败，请点我重试")
            setRetryListener {
                // Each retry tap reads the user id once, so one tap sends one request. An empty or
                // null id sends nothing.
                UserCase().getUserId().observeOnce(this@InvigilateScanFragment, Observer {
                    if (it.isNullOrEmpty()) {
                        return@Observer
                    }
                    mViewModel.getExamRoomStud(
                        it,
                        mTeamId,
                        mExamRoomId,
                        mStartTime,
                        mEndTime,
                        "1",
                        requireView().findViewById<XEditText>(R.id.etSearch).textEx
                    )
                })
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // A null or empty list shows the empty state instead of a blank RecyclerView.
        if (mSignList.isNullOrEmpty()) {
            requireView().findViewById<LoadingLayout>(R.id.loading).showEmpty()
        } else {
            mAdapter.setNewInstance(mSignList as MutableList<ExamRoomDetailSignBean>?)
            requireView().findViewById<LoadingLayout>(R.id.loading).showContent()
        }

        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            val keyword = requireView().findViewById<XEditText>(R.id.etSearch).textEx
            // An empty box shows a toast and sends no request.
            if (keyword.isEmpty()) {
                showToast("请输入考生姓名或学号")
                return@setOnClickListener
            }
            // Each click reads the user id once and searches for the text in the box then.
            UserCase().getUserId().observeOnce(this@InvigilateScanFragment, Observer {
                if (it.isNullOrEmpty()) {
                    return@Observer
                }
                mViewModel.getExamRoomStud(
                    it,
                    mTeamId,
                    mExamRoomId,
                    mStartTime,
                    mEndTime,
                    "1",
                    requireView().findViewById<XEditText>(R.id.etSearch).textEx
                )
            })
        }

        requireView().findViewById<XEditText>(R.id.etSearch).setOnXTextChangeListener(object :
            XEditText.OnXTextChangeListener {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only an emptied box does anything here, and typing never searches by itself; a
            // search needs the ivSearch click.
            override fun afterTextChanged(s: Editable?) {
                // Clearing the search box restores the original sign list
                if (s.isNullOrEmpty()) {
                    if (mSignList.isNullOrEmpty()) {
                        requireView().findViewById<LoadingLayout>(R.id.loading).showEmpty()
                    } else {
                        mAdapter.setNewInstance(mSignList as MutableList<ExamRoomDetailSignBean>?)
                        requireView().findViewById<LoadingLayout>(R.id.loading).showContent()
                    }
                }
            }
        })
    }

    /**
     * Nothing is fetched on start; until a search, the screen shows only the list passed in.
     */
    override fun initData() {
    }

    override fun startObserve() {
        // The checks run in turn on one state, so a single state can show loading, then content or
        // error, then the expired-login handling.
        mViewModel.mSearchStudState.observe(this, Observer<ListModel<SearchStudBean>> {
            if (it.showLoading) {
                requireView().findViewById<LoadingLayout>(R.id.loading).showLoading()
            }
            it.showSuccess?.let { content ->
                if (content.studList.isNullOrEmpty()) {
                    requireView().findViewById<LoadingLayout>(R.id.loading).showEmpty()
                } else {
                    // Search results replace what the adapter shows, while mSignList keeps the
                    // original list.
                    mAdapter.setNewInstance(content.studList as MutableList<ExamRoomDetailSignBean>?)
                    requireView().findViewById<LoadingLayout>(R.id.loading).showContent()
                }
            }

            // An error both toasts the message and switches the layout to its error view, whose
            // retry listener set in initView sends the search again.
            it.showError?.let { error ->
                showToast(error)
                requireView().findViewById<LoadingLayout>(R.id.loading).showError()
            }
            // Code 400 is handled as an expired login. It posts false on the LoginState bus,
            // clears the stored login state and type and the view model cache, closes every
            // activity except MainActivity, and opens IdSelectionActivity. If showError is also
            // set, two toasts appear.
            if (it.errorCode == 400) {
                showToast("您的登录已过期，请重新登录")
                LiveEventBus.get<Boolean>("LoginState").post(false)
                setLoginState(false)
                setLoginType(0)
                mViewModel.clearCache()
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
                ActivityUtils.startActivity(IdSelectionActivity::class.java)
            }
        })
    }
}

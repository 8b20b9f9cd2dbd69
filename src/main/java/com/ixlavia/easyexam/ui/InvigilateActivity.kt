/*
 * Shows one exam room's invigilation screen. startActivity packs team, room and time strings into
 * extras; initView reads them back, and initData asks the view model for the room detail once a
 * cached user id arrives. startObserve reacts to each detail state by toggling the progress dialog
 * and handing a successful bean to processData, which fills the header, sets the status label and
 * mCanScan, and rebuilds the two student-list pages. The title bar's right button opens
 * ScanCodeActivity only when mCanScan is set and camera and coarse location are granted, and a
 * true "FaceDiscern" bus event reloads the detail.
 */
package com.ixlavia.easyexam.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.InvigilatePagerAdapter
import com.ixlavia.easyexam.data.bean.ExamRoomDetailBean
import com.ixlavia.easyexam.data.bean.ExamRoomDetailSignBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.ui.fragment.InvigilateNotScanFragment
import com.ixlavia.easyexam.ui.fragment.InvigilateScanFragment
import com.ixlavia.easyexam.vm.InvigilateViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.koin.androidx.viewmodel.ext.android.getViewModel

class InvigilateActivity : BaseVMActivity<InvigilateViewModel>() {

    private var mTeamId: String? = null
    private var mExamRoomId: String? = null
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    /**
     * Nothing in the shown code changes this from 0, so every rebuild of the pager selects the
     * first page.
     */
    private var mSelectedTab = 0
    /**
     * Starts false, so the right button only shows the toast until a loaded detail sets it;
     * processData assigns it only under TIME_FLG "1" and "2", and other flags keep the previous
     * value.
     */
    private var mCanScan = false

    /**
     * Holds the pager pages in tab order; processData clears it before initFragment adds to it, so
     * each load leaves exactly two pages.
     */
    private val mFragmentList: MutableList<Fragment> = ArrayList()

    companion object {
        // The extra keys must match the ones initView reads; a null argument is stored as a null
        // extra and later forwarded unchanged.
        fun startActivity(context: Context, teamId: String?, examRoomId: String?, startTime: String?, endTime: String?) {
            val intent = Intent(context, InvigilateActivity::class.java)
            val bundle = Bundle()
            bundle.putString("TeamId", teamId)
            bundle.putString("ExamRoomId", examRoomId)
            bundle.putString("StartTime", startTime)
            bundle.putString("EndTime", endTime)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_invigilate
    }

    override fun initVM(): InvigilateViewModel {
        return getViewModel()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val titleBar: CommonTitleBar = findViewById(R.id.titleBar)
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                when (action) {
                    CommonTitleBar.ACTION_LEFT_BUTTON -> {
                        finish()
                    }
                    CommonTitleBar.ACTION_RIGHT_BUTTON -> {
                        if (mCanScan) {
                            authPermission()
                        } else {
                            showToast("该场考试暂未开始，暂时无法打卡签到。请在开考前30分钟开始进行打卡签到")
                        }
                    }
                }
            }
        })
        // A missing extra yields null here, and that null is passed on to getExamRoomDetail, the
        // fragments and ScanCodeActivity.
        mTeamId = intent.extras?.getString("TeamId")
        mExamRoomId = intent.extras?.getString("ExamRoomId")
        mStartTime = intent.extras?.getString("StartTime")
        mEndTime = intent.extras?.getString("EndTime")
    }

    override fun initData() {
        // The bus payload is typed Any, so only a value equal to Boolean true triggers a reload
        // and any other payload is ignored.
        LiveEventBus.get<Any>("FaceDiscern").observe(this, Observer {
            if (it == true) {
                refreshData()
            }
        })
        //获取缓存中的userId
        UserCase().getUserId().observe(this, Observer {
            // A null or empty id sends no request, so the screen keeps its layout defaults and
            // shows no loading dialog.
            if (it.isNullOrEmpty()) {
                return@Observer
            }
            // Uses plain observe, so each later emission of the user id while the activity is
            // alive sends another request.
            mViewModel.getExamRoomDetail(it, mTeamId, mExamRoomId, mStartTime, mEndTime)
        })
    }

    override fun startObserve() {
        // The state's fields are checked independently, so one emission can hide the dialog,
        // render data and show an error toast together.
        mViewModel.mExamRoomDetailState.observe(this, Observer {
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            if (it.showSuccess != null) {
                processData(it.showSuccess)
            }
            if (it.showError != null) {
                showToast(it.showError)
            }
            // Code 400 is handled as an expired login: it posts false on "LoginState", clears the
            // stored login flags and cache, finishes every activity except MainActivity (this one
            // included), then opens IdSelectionActivity.
            if (it.errorCode == 400) {
                showToast("您的登录已过期，请重新登录")
                LiveEventBus.get<Any>("LoginState").post(false)
                setLoginState(false)
                setLoginType(0)
                mViewModel.clearCache()
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
                ActivityUtils.startActivity(IdSelectionActivity::class.java)
            }
        })
    }

    private fun processData(detailBean: ExamRoomDetailBean) {
        findViewById<TextView>(R.id.examPlaceName).text = detailBean.EXAM_ROOM_NAME

        val projectList = detailBean.projectList
        if (!projectList.isNullOrEmpty()) {
            // For three projects with the first named Math, the text becomes "考试科目：Math等3个科目"; one
            // project shows just its name; a null or empty list leaves the text unchanged.
            if (projectList.size > 1) {
                findViewById<TextView>(R.id.examSubject).text =
                        "考试科目：" + projectList[0].PROJECT_NAME + "等" + projectList.size + "个科目"
            } else {
                findViewById<TextView>(R.id.examSubject).text = "考试科目：" + projectList[0].PROJECT_NAME
            }
        }
        findViewById<TextView>(R.id.examPlace).text = "所属考点：" + detailBean.EXAM_POINT_NAME
        findViewById<TextView>(R.id.examTime).text = "考试时间：" + detailBean.TEST_START_TIME + " ~ " + detailBean.TEST_END_TIME

        findViewById<TextView>(R.id.tvNumbers).text = "报考人数：" + detailBean.studCount
        findViewById<TextView>(R.id.tvSigned).text = "已签到人数：" + detailBean.signCount
        findViewById<TextView>(R.id.tvUnSigned).text = "未签到人数：" + detailBean.noSignCount

        //考试标签状态判断
        when (detailBean.TIME_FLG) {
            "1" -> {
                findViewById<RelativeLayout>(R.id.rlLabel).setBackgroundResource(R.drawable.bg_radius_label_blue)
                findViewById<TextView>(R.id.tvLabel).text = "待考试"
                // Worked cases: MINUTE_TIME "-20" passes the >= -30 check, so the label turns red
                // and scanning is enabled; "-45" keeps the blue label and disables scanning; a
                // non-numeric value skips the block and leaves mCanScan as it was.
                val minuteTime = detailBean.MINUTE_TIME
                if (!minuteTime.isNullOrEmpty() && minuteTime.toIntOrNull() != null) {
                    if (minuteTime.toInt() >= -30) {
                        findViewById<RelativeLayout>(R.id.rlLabel).setBackgroundResource(R.drawable.bg_radius_label_red)
                        findViewById<TextView>(R.id.tvLabel).text = "即将开始"
                        mCanScan = true
                    } else {
                        mCanScan = false
                    }
                }
            }
            "2" -> {
                findViewById<RelativeLayout>(R.id.rlLabel).setBackgroundResource(R.drawable.bg_radius_label_red)
                findViewById<TextView>(R.id.tvLabel).text = "考试中"
                mCanScan = true
            }
            "3" -> {
                findViewById<RelativeLayout>(R.id.rlLabel).setBackgroundResource(R.drawable.bg_radius_label_grey)
                findViewById<TextView>(R.id.tvLabel).text = "已结束"
                // An ended exam hides the scan button instead of changing mCanScan; a TIME_FLG
                // outside "1" to "3" leaves the label and button untouched.
                findViewById<CommonTitleBar>(R.id.titleBar).rightImageButton.visibility = View.GONE
            }
        }
        // Without this clear, each reload from FaceDiscern would append two more pages to the
        // previous ones.
        mFragmentList.clear()
        initFragment(detailBean.signStudList?.toMutableList(), detailBean.noStudList?.toMutableList(), detailBean.TIME_FLG, detailBean.MINUTE_TIME)
    }

    private fun initFragment(signStudList: MutableList<ExamRoomDetailSignBean>?,
                             noStudList: MutableList<ExamRoomDetailSignBean>?,
                             timeFlg: String?, timeMinute: String?) {
        // The insertion order fixes the tabs: position 0 lists the students who have not signed in
        // and position 1 those who have. Each list is a fresh mutable copy, or null when the
        // bean's list is null.
        mFragmentList.add(InvigilateNotScanFragment.newInstance(noStudList, mTeamId, mExamRoomId, mStartTime, mEndTime, timeFlg, timeMinute))
        mFragmentList.add(InvigilateScanFragment.newInstance(signStudList, mTeamId, mExamRoomId, mStartTime, mEndTime, timeFlg, timeMinute))
        // A new adapter is built on every load, so the pager drops the old pages and shows
        // fragments made from the latest data.
        findViewById<ViewPager2>(R.id.viewPager).adapter = InvigilatePagerAdapter(this, mFragmentList)
        //viewPager与tabLayout绑定
        val mediator = ViewPager2Delegate(findViewById<ViewPager2>(R.id.viewPager), findViewById<DslTabLayout>(R.id.tabLayout))
        // Once the tabs are bound, onPageSelected and onSetCurrentItem with mSelectedTab move the
        // tab indicator and the pager together to that page.
        findViewById<DslTabLayout>(R.id.tabLayout).setupViewPager(mediator)
        //viewPager监听
        mediator.onPageSelected(mSelectedTab)
        //viewPager切换
        mediator.onSetCurrentItem(0, mSelectedTab)
    }

    /**
     * 申请权限(相机、定位权限)
     */
    internal fun authPermission() {
        // Both permissions must be granted. On success the scan screen gets the room id and start
        // time; on any denial the dialog's confirm button calls authPermission again, so the
        // prompt repeats until the user grants or cancels.
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION),
                object : CheckRequestPermissionsListener {
                    override fun onAllPermissionOk(allPermissions: Array<out Permission>?) {
                        ScanCodeActivity.startActivity(this@InvigilateActivity, mExamRoomId, mStartTime)
                    }

                    override fun onPermissionDenied(refusedPermissions: Array<out Permission>?) {
                        val dialog = EnsureDialog().apply {
                            title("授权提醒")
                            message("请给予相机和定位权限，否则功能无法正常使用")
                            cancelBtn("取消", object : DialogBtnClickListener<EnsureDialog> {
                                override fun onBtnClick(ensureDialog: EnsureDialog?, which: Int, data: Any?) {
                                    this@apply.dismiss()
                                }
                            })
                            confirmBtn("重新授权", object : DialogBtnClickListener<EnsureDialog> {
                                override fun onBtnClick(ensureDialog: EnsureDialog?, which: Int, data: Any?) {
                                    // The dialog is dismissed before the new request so a further
                                    // denial does not stack a second dialog on top of it.
                                    this@apply.dismiss()
                                    authPermission()
                                }
                            })
                        }
                        dialog.showInActivity(this@InvigilateActivity)
                    }
                })
    }

    /**
     * Repeats the request from initData, but through observeOnce instead of observe; an empty id
     * again skips the request.
     */
    private fun refreshData() {
        //获取缓存中的userId
        UserCase().getUserId().observeOnce(this, Observer {
            if (it.isNullOrEmpty()) {
                return@Observer
            }
            mViewModel.getExamRoomDetail(it, mTeamId, mExamRoomId, mStartTime, mEndTime)
        })
    }
}

/*
 * Displays the sign-in detail for the appointment id passed to startActivity. initView reads the
 * id from the intent extras, initData asks the view model for the detail with it, and startObserve
 * renders each state the view model emits. initView must therefore run before initData, or the
 * request goes out with a null id. Each emitted state is checked separately for loading, success
 * data, an error message and error code 400, so one state can drive several of these at once.
 */
package com.ixlavia.easyexam.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.SignDetailBean
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.util.GlideImageLoader
import com.ixlavia.easyexam.vm.InvigilateDetailViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_invigilate_detail.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class InvigilateDetailActivity : BaseVMActivity<InvigilateDetailViewModel>() {

    /**
     * Set only from the intent extras in initView; null when the extra is absent.
     */
    private var mAppointmentId: String? = null

    companion object {
        fun startActivity(context: Context, appointmentId: String?) {
            val intent = Intent(context, InvigilateDetailActivity::class.java)
            val bundle = Bundle()
            // The key must match the one initView reads back.
            bundle.putString("APPOINTMENT_ID", appointmentId)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_invigilate_detail
    }

    override fun initVM(): InvigilateDetailViewModel {
        return getViewModel()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        // A missing bundle or extra leaves the id null, and that null is still passed on in
        // initData.
        mAppointmentId = bundle?.getString("APPOINTMENT_ID")
        //标题栏
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish();
            }

        }
    }

    override fun initData() {
        mViewModel.getSignDetail(mAppointmentId)
    }

    override fun startObserve() {
        // On code 400 the user is logged out. A false LoginState event is posted, the stored login
        // state and type are reset, the view model cache is cleared, every activity except
        // MainActivity is finished, and IdSelectionActivity is opened.
        mViewModel.mSignDetailState.observe(this, Observer {

            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }

            it.showSuccess?.apply {
                initSignDetail(this)
            }

            it.showError?.apply {
                showToast(this)
            }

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

    private fun initSignDetail(bean: SignDetailBean) {
        tvStudentName.text = bean.USER_NAME
        tvStudentNo.text = bean.USER_NO
        tvSubjectName.text = bean.PROJECT_NAME
        tvPlace.text = bean.EXAM_POINT_NAME
        tvRoom.text = bean.EXAM_ROOM_NAME
        // The end time loses its first 11 characters, so it must be at least 11 long. A null end
        // time is printed as "null" by the template.
        tvExamTime.text = "${bean.TEST_START_TIME} ~ ${bean.TEST_END_TIME?.substring(11)}"
        tvSignTime.text = bean.SIGN_TIME
        // Values other than "1" and "0" leave the sign state text as it was.
        if ("1" == bean.IS_LIVE_SIGN) {
            tvSignState.text = "已签到"
        } else if ("0" == bean.IS_LIVE_SIGN) {
            tvSignState.text = "未签到"
        }
        // Images load only for non-empty URLs; otherwise the views keep their current content.
        if (!bean.HEAD_IMAGE.isNullOrEmpty()) {
            GlideImageLoader().displayImage(this, bean.HEAD_IMAGE, ivCard)
        }
        if (!bean.FACE_URL.isNullOrEmpty()) {
            GlideImageLoader().displayImage(this, bean.FACE_URL, ivPhoto)
        }
        tvAddress.text = bean.ADDRESS
        tvClockAddress.text = bean.CLOCK_POSITION
        // Only "1" and "2" are mapped; any other state leaves the label untouched.
        if ("1" == bean.POSITION_STATE) {
            tvAddressState.text = "位置有效"
        } else if ("2" == bean.POSITION_STATE) {
            tvAddressState.text = "位置无效"
        }
    }

}

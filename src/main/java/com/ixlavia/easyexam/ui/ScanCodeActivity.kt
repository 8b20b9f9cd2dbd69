/*
 * Scans a QR code with the camera and submits a value taken from it through ScanCodeViewModel.
 * CaptureHelper is created and configured in initView, and the activity forwards resume, pause and
 * destroy to it. Decoded text arrives in onResultCallback, which sends one segment of it to
 * scanQrCode. startObserve reacts to mScanQrCodeState. It shows the loading dialog, opens
 * ExamLocationActivity with the result and the exam room and start time from the extras, shows
 * errors as toasts, and on error code 400 logs the user out.
 */
package com.ixlavia.easyexam.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ScanQrCodeBean
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.util.ListModel
import com.ixlavia.easyexam.vm.ScanCodeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.king.zxing.CaptureHelper
import com.king.zxing.DecodeFormatManager
import com.king.zxing.OnCaptureCallback
import com.king.zxing.camera.FrontLightMode
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_scan_code.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Implementing OnCaptureCallback lets this activity receive decoded text in onResultCallback.
 */
class ScanCodeActivity : BaseVMActivity<ScanCodeViewModel>(), OnCaptureCallback {
    
    /**
     * Created in initView; onResume, onPause and onDestroy all use it, so initView must run before
     * them.
     */
    private lateinit var mCaptureHelper: CaptureHelper
    /**
     * Neither this nor mStartTime affects scanning; both are only passed on to
     * ExamLocationActivity on success.
     */
    private var mExamRoomId: String? = null
    private var mStartTime: String? = null
    
    override fun initVM(): ScanCodeViewModel {
        return getViewModel()
    }
    
    override fun setLayoutId(): Int {
        return R.layout.activity_scan_code
    }
    
    override fun initView(savedInstanceState: Bundle?) {
        mExamRoomId = intent.extras?.getString("ExamRoomId")
        mStartTime = intent.extras?.getString("StartTime")
        titleBar.setListener (object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(view: View?, action: Int, extra: String?) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish()
                }
            }
        })
        mCaptureHelper = CaptureHelper(this, surfaceView, viewfinderView, ivTorch)
        // The callback is registered before onCreate, and the chain below configures this same
        // helper instance.
        mCaptureHelper.setOnCaptureCallback(this)
        mCaptureHelper.onCreate()
        // No beep, vibration on, QR formats only, front light in AUTO mode with 45 and 100 lux
        // thresholds, one result per scan, inverted luminance also decoded.
        mCaptureHelper.playBeep(false)
                .vibrate(true)
                .supportVerticalCode(true)
                .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
                .frontLightMode(FrontLightMode.AUTO)
                .tooDarkLux(45f)
                .brightEnoughLux(100f)
                .continuousScan(false)
                .supportLuminanceInvert(true)
    }
    
    override fun initData() {
    }
    
    override fun startObserve() {
        mViewModel.mScanQrCodeState.observe(this, object : Observer<ListModel<ScanQrCodeBean>> {
            override fun onChanged(state: ListModel<ScanQrCodeBean>) {
                // Each emission either shows or dismisses the dialog, so a state without loading
                // always hides it.
                if (state.showLoading) {
                    showProgressDialog("正在加载中")
                } else {
                    dismissProgressDialog()
                }
                // A success passes the bean on with the two extras, then closes the scanner.
                state.showSuccess?.let {
                    ExamLocationActivity.startActivity(this@ScanCodeActivity, it, mExamRoomId, mStartTime)
                    finish()
                }
                state.showError?.let {
                    showToast(it)
                }
                // Checked separately from showError, so a state with both shows two toasts. Logout
                // posts false on "LoginState", clears login state, type and view model cache,
                // keeps only MainActivity, then opens IdSelectionActivity.
                if (state.errorCode == 400) {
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
    }
    
    override fun onResume() {
        super.onResume()
        mCaptureHelper.onResume()
    }
    
    override fun onPause() {
        super.onPause()
        mCaptureHelper.onPause()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        mCaptureHelper.onDestroy()
    }
    
    override fun onResultCallback(result: String?): Boolean {
        // A null or empty result only shows a toast; nothing is sent.
        if (result.isNullOrEmpty()) {
            showToast("二维码有误，请联系老师")
        } else {
            // The code to submit is the part after the first "="
            val resultData = result.split("=")
            if (resultData.isNotEmpty() && resultData.size > 1) {
                val code = resultData[1]
                mViewModel.scanQrCode(code)
            }
        }
        // Returns true on every path, whether or not a code was sent.
        return true
    }
    
    companion object {
        /**
         * Either argument may be null; both are stored under the keys initView reads back.
         */
        fun startActivity(context: Context, examRoomId: String?, startTime: String?) {
            val intent = Intent(context, ScanCodeActivity::class.java)
            val bundle = Bundle()
            bundle.putString("ExamRoomId", examRoomId)
            bundle.putString("StartTime", startTime)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }
    
}

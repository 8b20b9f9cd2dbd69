/*
 * Runs a face-verification login: it fetches the verification order for the current user, asks for
 * camera and microphone permission, runs the face-verify SDK and reports the outcome back. The
 * user id from UserCase is encrypted with RSAUtils and Constants.key and sent through the view
 * model, whose info state fills mAuthInfo. The start button checks permissions first, and initSdk
 * must succeed before startWbFaceVerifySdk is called. The SDK result sets mFlag and is posted with
 * updateFaceState; when that update state reports showEnd with mFlag set, the login state is
 * stored and the login screens close. An error code of 400 from either request logs the user out
 * and returns to IdSelectionActivity.
 */
package com.ixlavia.easyexam.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.data.bean.FaceAuthInfoBean
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.observeOnce
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.util.RSAUtils
import com.ixlavia.easyexam.vm.FaceAuthExplainViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.webank.facelight.api.FaceVerifyConfig
import com.webank.facelight.api.WbCloudFaceVerifySdk
import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.webank.facelight.api.result.WbFaceError
import com.webank.facelight.process.FaceVerifyStatus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog

import org.koin.androidx.viewmodel.ext.android.getViewModel

class FaceAuthExplainActivity : BaseVMActivity<FaceAuthExplainViewModel>() {

    companion object {
        /**
         * The context is only used to build the explicit Intent; ActivityUtils performs the
         * launch.
         */
        fun startActivity(context: Context) {
            ActivityUtils.startActivity(Intent(context, FaceAuthExplainActivity::class.java))
        }
    }

    /**
     * 刷脸成功标记，更新状态后据此完成登录
     */
    private var mFlag = false

    /**
     * 认证信息
     */
    private lateinit var mAuthInfo: FaceAuthInfoBean

    override fun setLayoutId(): Int {
        return R.layout.activity_face_auth_explain
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            run {
                when (action) {
                    CommonTitleBar.ACTION_LEFT_BUTTON -> {
                        finish()
                    }
                }
            }
        }
        findViewById<Button>(R.id.startBtn).setOnClickListener {
            authPermission()
        }
        //获取userId，进而获取人脸识别授权信息
        UserCase().getUserId().observe(this, Observer {
            // Null or empty ids are skipped, so no request goes out until a real id arrives; since
            // this observer stays attached, each later non-empty id fetches the face info again.
            if (it.isNullOrEmpty()) return@Observer
            // The id is RSA-encrypted with Constants.key before it is passed to the view model as
            // the request parameter.
            mViewModel.getUserFaceInfo(RSAUtils.encrypt(Constants.key, it))
        })
    }

    override fun initData() {

    }


    /**
     * Both states follow one pattern: loading toggles the progress dialog, showError is toasted,
     * and error code 400 ends the session.
     */
    override fun startObserve() {
        mViewModel.mUserFaceInfoState.observe(this, Observer {
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            // Each successful reply replaces mAuthInfo, so a retry after a failed scan uses the
            // latest order and face id.
            it.showSuccess?.let {
                mAuthInfo = it
            }


            it.showError?.let {
                showToast(it)
            }
            it.errorCode?.let {
                // Only code 400 is handled, as an expired session: login flag and type are reset,
                // cached data is cleared, every activity except MainActivity is finished and the
                // identity selection screen is opened.
                if (it == 400) {
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    mViewModel.clearCache()
                    //清空activity栈
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }

        })
        mViewModel.mUpdateFaceState.observe(this, Observer {
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }



            // showEnd marks the end of the update request; login completes only when mFlag shows
            // the scan itself passed, so a scan reported with N never logs in.
            if (it.showEnd) {
                if (mFlag) {
                    // Resetting first stops a later showEnd emission from running the login steps
                    // a second time.
                    mFlag = false
                    showToast("登录成功")
                    LiveEventBus.get<Boolean>("LoginState").post(true)
                    setLoginState(true)
                    // Login type 1 marks a face-verified login; the logout path stores 0.
                    setLoginType(1)
                    //登录成功后判断是否需要绑定手机
                    UserCase().isBind().observe(this, Observer {
                        if (it != null) {
                            // A bind value of 0 opens the phone binding screen; null or any other
                            // value does nothing.
                            if (it == 0) {
                                ActivityUtils.startActivity(BindPhoneActivity::class.java)
                            }
                        }
                    })


                    // Both login screens are closed along with this one, so going back skips the
                    // login flow.
                    ActivityUtils.finishActivity(IdSelectionActivity::class.java)

                    ActivityUtils.finishActivity(StudentLoginActivity::class.java)
                    finish()
                }
            }


            it.showError?.let {
                showToast(it)
            }
            it.errorCode?.let {
                if (it == 400) {
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    //清空activity栈
                    mViewModel.clearCache()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }

        })

    }

    //授权相关权限
    private fun authPermission() {
        // Camera and microphone must both be granted; the SDK is only started from
        // onAllPermissionOk.
        SoulPermission.getInstance().checkAndRequestPermissions(
            Permissions.build(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            object : CheckRequestPermissionsListener {
                override fun onAllPermissionOk(allPermissions: Array<out Permission>?) {
                    //权限申请成功，调用腾讯云刷脸服务
                    openCloudFaceService()
                }

                // Any refused permission blocks the scan and shows a dialog instead.
                override fun onPermissionDenied(refusedPermissions: Array<out Permission>?) {
                    val dialog = EnsureDialog()
                    dialog.title("授权提醒")
                        .message("请给予权限，否则功能无法正常使用")
                        .cancelBtn("取消", object : DialogBtnClickListener<EnsureDialog> {
                            override fun onBtnClick(
                                clickedDialog: EnsureDialog?,
                                position: Int,
                                data: Any?
                            ) {
                                dialog.dismiss()
                            }
                        })
                        .confirmBtn("重新授权", object : DialogBtnClickListener<EnsureDialog> {
                            override fun onBtnClick(
                                clickedDialog: EnsureDialog?,
                                position: Int,
                                data: Any?
                            ) {
                                dialog.dismiss()
                                // Re-runs the whole check and request; another refusal shows this
                                // dialog again.
                                authPermission()
                            }

                        })
                        .showInActivity(this@FaceAuthExplainActivity)
                }


            })
    }

    /**
     * 调用腾讯云刷脸服务
     */
    private fun openCloudFaceService() {
        // The face info comes from the server first; without it there is nothing to verify.
        if (!::mAuthInfo.isInitialized) {
            showToast("未获取到认证信息，请稍后重试")
            return
        }

        //传递相关数据给SDK
        val data = Bundle()
        // The per-order values come from mAuthInfo, and the fixed ones come from string resources.
        val inputData = WbCloudFaceVerifySdk.InputData(
            mAuthInfo.FACE_ID,
            mAuthInfo.ORDER_NO,
            getString(R.string.app_user_id),
            getString(R.string.app_api_version),
            mAuthInfo.NONCE_STR,
            mAuthInfo.USER_ID,
            mAuthInfo.SIGN_ID,
            FaceVerifyStatus.Mode.GRADE,
            getString(R.string.app_keyLicence)
        )
        // The SDK receives all of its options through this one Bundle, which is passed to initSdk.
        data.putSerializable("inputData", inputData)

        //是否展示刷脸成功页、失败页
        data.putBoolean("showSuccessPage", true)
        data.putBoolean("showFailPage", true)

        data.putString("colorMode", "white")
        // 比对类型
        data.putString("compareType", "idCard")

        // 是否上传刷脸视频
        data.putBoolean("videoUpload", true)

        // 是否检查残留的未上传视频
        data.putBoolean("videoCheck", false)

        //是否检测眼睛睁闭
        data.putBoolean("isDetectCloseEyes", true)

        //设置IPV6
        data.putBoolean("isIpv6", true)

        //是否开启日志
        data.putBoolean("isEnableLog", false)
        //开启美颜
        FaceVerifyConfig.getInstance().enableFaceBeauty(true)

        // initSdk runs the SDK's login step; the scan starts only from onLoginSuccess, and a
        // failure only shows a toast, so the user has to press start again.
        WbCloudFaceVerifySdk.getInstance().initSdk(
            this@FaceAuthExplainActivity,
            data,
            object : WbCloudFaceVerifyLoginListener {
                override fun onLoginSuccess() {
                    openFaceVerify()
                }

                override fun onLoginFailed(error: WbFaceError?) {
                    showToast("刷脸初始化失败，请试试重新登录")
                }


            })
    }

    /**
     * 开启刷脸服务
     */
    private fun openFaceVerify() {
        // This is reached only after initSdk succeeds, and initSdk runs only once mAuthInfo is
        // set, so the lateinit reads below are initialized.
        WbCloudFaceVerifySdk.getInstance()
            .startWbFaceVerifySdk(
                this
            ) { result ->
                result?.let {
                    if (it.isSuccess) {
                        // The flag is set before updateFaceState so that it is ready when the
                        // update state reports showEnd.
                        mFlag = true
                        mViewModel.updateFaceState(
                            mAuthInfo.FACE_ID,
                            mAuthInfo.ORDER_NO,
                            "Y"
                        )
                    } else {
                        // A failed scan still reports N for this order, then requests fresh face
                        // info so that mAuthInfo is refreshed before the next attempt.
                        mFlag = false
                        mViewModel.updateFaceState(
                            mAuthInfo.FACE_ID,
                            mAuthInfo.ORDER_NO,
                            "N"
                        )
                        UserCase().getUserId().observeOnce(this, Observer {
                            if (it.isNullOrEmpty()) return@Observer
                            mViewModel.getUserFaceInfo(RSAUtils.encrypt(Constants.key, it))
                        })
                    }
                } ?: kotlin.run {
                    // A null result is handled the same way as a failed scan.
                    mFlag = false
                    mViewModel.updateFaceState(
                        mAuthInfo.FACE_ID,
                        mAuthInfo.ORDER_NO,
                        "N"
                    )
                    UserCase().getUserId().observeOnce(this, Observer {
                        if (it.isNullOrEmpty()) return@Observer
                        mViewModel.getUserFaceInfo(RSAUtils.encrypt(Constants.key, it))
                    })
                }
            }
    }


    /**
     * Koin's getViewModel resolves the instance scoped to this activity.
     */
    override fun initVM(): FaceAuthExplainViewModel? {
        return getViewModel()
    }
}

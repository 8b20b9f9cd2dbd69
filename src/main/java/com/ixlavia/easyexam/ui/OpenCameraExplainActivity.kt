/*
 * Shows an explanation screen for the camera-based exam and passes the exam details on to later
 * screens. The companion's startActivity packs the subject name, duration, pass score, total score
 * and appointment id into intent extras. initView reads those extras back into fields, shows four
 * of them, and loads two explanation images. The open button forwards the appointment id and
 * subject name to ExamAuthCodeActivity. authPermission requests camera and microphone access, then
 * checks the notification permission before opening CameraFrameActivity, and it runs again when
 * the user chooses to retry after a denial.
 */
package com.ixlavia.easyexam.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ActivityUtils
import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.base.BaseActivity
import com.ixlavia.easyexam.util.GlideImageLoader
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class OpenCameraExplainActivity : BaseActivity() {
    /**
     * Each field is filled once in initView from the extra with the same key. A field stays null
     * when that extra is absent, and the matching TextView then shows nothing.
     */
    private var mSubjectName: String? = null
    private var mExamDuration: String? = null
    private var mPassScore: String? = null;
    private var mTotalScore: String? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_open_camera_explain
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Only the left title-bar button is handled, and it closes the screen; every other
        // title-bar action is ignored.
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { view, action, content ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        // When the intent carries no extras, the safe calls leave every field null rather than
        // throwing.
        mSubjectName = intent.extras?.getString("SubjectName");
        mExamDuration = intent.extras?.getString("ExamDuration");
        mPassScore = intent.extras?.getString("PassScore");
        mTotalScore = intent.extras?.getString("TotalScore");
        // mAppointmentId is declared further down the class. It is set here with the others so
        // that the button and authPermission can both read it.
        mAppointmentId = intent.extras?.getString("AppointmentId");

        findViewById<TextView>(R.id.tvSubjectName).text = mSubjectName
        findViewById<TextView>(R.id.tvDuration).text = mExamDuration
        findViewById<TextView>(R.id.tvScore).text = mPassScore
        findViewById<TextView>(R.id.tvTotalScore).text = mTotalScore;

        // Each call builds a new GlideImageLoader and loads a fixed remote image into one of the
        // two explanation views.
        GlideImageLoader().displayImage(this, "https://static.exam-app.example/exam/ykt_app_1.png", findViewById(R.id.ivExplain1))
        GlideImageLoader().displayImage(this, "https://static.exam-app.example/exam/ykt_app_2.png", findViewById(R.id.ivExplain2))

        // Only the appointment id and subject name go forward; the duration and scores are shown
        // on this screen and nowhere else.
        findViewById<Button>(R.id.btOpen).setOnClickListener {
            ExamAuthCodeActivity.startActivity(this, mAppointmentId, mSubjectName);
        }


    }

    override fun initData() {
    }

    companion object {
        /**
         * These keys must match the strings read in initView, or the receiving field stays null.
         * The context here serves only to build the intent's target.
         */
        fun startActivity(context: Context, subjectName: String?, examDuration: String?, passScore: String?, totalScore: String?, appointmentId: String?) {
            val intent = Intent(context, OpenCameraExplainActivity::class.java)
            val bundle = Bundle();
            bundle.putString("SubjectName", subjectName);
            bundle.putString("ExamDuration", examDuration);
            bundle.putString("PassScore", passScore);
            bundle.putString("TotalScore", totalScore);
            bundle.putString("AppointmentId", appointmentId);
            intent.putExtras(bundle);
            ActivityUtils.startActivity(intent);
        }
    }

    internal var mAppointmentId: String? = null


    /**
     * CAMERA and RECORD_AUDIO are requested together. onAllPermissionOk runs only when both are
     * granted; otherwise onPermissionDenied receives the refused ones.
     */
    internal fun authPermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), object : CheckRequestPermissionsListener {
            override fun onAllPermissionOk(allPermissions: Array<out Permission>?) {
//                权限检测通过后，查看通知，若无通知权限，则跳到通知权限页面
                when (JPushInterface.isNotificationEnabled(this@OpenCameraExplainActivity)) {
                    // Both 0 and -1 are treated as notifications being unavailable. The dialog
                    // offers the app's notification settings, and this branch never starts the
                    // camera screen, so the user has to start the flow again afterwards.
                    0, -1 -> {
                        val channelDialog = EnsureDialog()
                        channelDialog.title("开启通知权限提醒").message("请开启通知权限，否则功能无法正常使用").cancelBtn("取消", DialogBtnClickListener<EnsureDialog> { ensureDialog: EnsureDialog?, which: Int, value: Any? -> channelDialog.dismiss() })
                            .confirmBtn("去开启", DialogBtnClickListener<EnsureDialog> { ensureDialog: EnsureDialog?, which: Int, value: Any? ->
                                channelDialog.dismiss()
                                JPushInterface.goToAppNotificationSettings(this@OpenCameraExplainActivity);
                            }).showInActivity(this@OpenCameraExplainActivity)
                    }
                    else -> {
                        // Any other result counts as notifications being enabled, so the camera
                        // frame screen opens with the appointment id.
                        CameraFrameActivity.startActivity(this@OpenCameraExplainActivity, mAppointmentId);
                    }
                }
            }

            // "Retry" calls authPermission again for a fresh check-and-request round; "cancel"
            // only closes the dialog and leaves the user on this screen.
            override fun onPermissionDenied(refusedPermissions: Array<out Permission>?) {
                val dialog = EnsureDialog()
                dialog.title("授权提醒").message("请给予权限，否则功能无法正常使用").cancelBtn("取消", DialogBtnClickListener<EnsureDialog> { ensureDialog: EnsureDialog?, which: Int, value: Any? -> dialog.dismiss() })
                    .confirmBtn("重新授权", DialogBtnClickListener<EnsureDialog> { ensureDialog: EnsureDialog?, which: Int, value: Any? ->
                        dialog.dismiss()
                        authPermission()
                    }).showInActivity(this@OpenCameraExplainActivity)
            }
        });
    }
}

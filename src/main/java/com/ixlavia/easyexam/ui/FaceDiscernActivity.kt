/*
 * Runs a photo check-in for an exam room: it captures a photo, uploads it and shows whether it was
 * accepted. The user, exam room and start time arrive as intent extras. A camera permission check
 * leads into takePhoto, which saves the capture to a fixed file and sets mTake and mUpdateFaceUrl.
 * The confirm button depends on those two fields: it Base64-encodes the saved file and passes it
 * with the three extras to clockFace. Results come back through mClockFaceState, whose observer
 * drives the loading dialog, the result texts and a logout on error code 400.
 */
package com.ixlavia.easyexam.ui

import Decoder.BASE64Encoder
import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.data.bean.ClockFaceBean
import com.ixlavia.easyexam.ext.clickWithTrigger
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.vm.FaceDiscernViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qw.photo.CoCo
import com.qw.photo.callback.CoCoAdapter
import com.qw.photo.pojo.DisposeResult
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FaceDiscernActivity : BaseVMActivity<FaceDiscernViewModel>() {
    companion object {
        /**
         * Packs the three values into a bundle under the same keys that initView reads back. Null
         * arguments are stored as null and reach clockFace unchanged.
         */
        fun startActivity(
            context: Context,
            userId: String?,
            examRoomId: String?,
            startTime: String?
        ) {
            val intent = Intent(context, FaceDiscernActivity::class.java)
            val bundle = Bundle()
            bundle.putString("UserId", userId)
            bundle.putString("ExamRoomId", examRoomId)
            bundle.putString("StartTime", startTime)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Filled once in initView from the launching intent and only forwarded to clockFace.
     */
    private var userId: String? = null
    private var examRoomId: String? = null
    private var startTime: String? = null

    /**
     * Becomes true only when a capture succeeds, and the cancel button resets it. Confirm refuses
     * to upload while it is false.
     */
    private var mTake = false
    private var mUpdateFaceUrl: String? = null
    /**
     * Fixed capture target, so each new photo replaces the previous one on disk.
     */
    private val mFaceUrl: String = Constants.appRootPath + "/face.png"

    override fun setLayoutId(): Int {
        return R.layout.activity_face_discern
    }

    override fun initVM(): FaceDiscernViewModel =
        getViewModel(clazz = FaceDiscernViewModel::class)

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        userId = intent.extras?.getString("UserId")
        examRoomId = intent.extras?.getString("ExamRoomId")
        startTime = intent.extras?.getString("StartTime")

        findViewById<CommonTitleBar>(R.id.titleBar).setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }

        findViewById<RelativeLayout>(R.id.rlCamera).setOnClickListener {
            authPermission()
        }
        // Clears the previous verdict texts and mTake before retaking, so confirm stays blocked
        // until the new capture succeeds.
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            mTake = false
            findViewById<TextView>(R.id.tvFaceState).text = ""
            findViewById<TextView>(R.id.tvFaceStateInfo).text = ""
            authPermission()
        }
        findViewById<TextView>(R.id.tvConfirm).clickWithTrigger {
            if (!mTake) {
                showToast("请先拍照")
                return@clickWithTrigger
            }
            // mUpdateFaceUrl is set in the same success callback that sets mTake, so the guard
            // above ensures it is non-null here.
            val photoFile = File(mUpdateFaceUrl!!)
            //对拍后的照片进行Base64编码
            val encoder = BASE64Encoder()
            // The whole file is read into memory and sent as one Base64 string together with the
            // ids.
            val base64Str = encoder.encode(FileIOUtils.readFile2BytesByChannel(photoFile))

            mViewModel.clockFace(
                userId,
                examRoomId,
                startTime,
                base64Str
            )
        }
    }

    override fun startObserve() {
        // Each field of an emission is handled on its own, so a single state can toggle the dialog
        // and also report a success, an error message and an error code.
        mViewModel.mClockFaceState.observe(this) {
            if (it.showLoading == true) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            it.showSuccess?.let { result ->
                initFaceDiscern(result)
            }
            it.showError?.let { error -> showToast(error) }
            it.errorCode?.let { code ->
                if (code == 400) {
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

    private fun initFaceDiscern(bean: ClockFaceBean) {
        // A null or empty faceRate leaves the screen unchanged.
        if (!bean.faceRate.isNullOrEmpty()) {
            // Example: a faceRate of "75.5" passes because it is at least 60, while "59.9" falls
            // into the failure branch.
            if (bean.faceRate.toDouble() >= 60) {
                findViewById<TextView>(R.id.tvFaceState).text = "识别通过，请进入考场参加考试"
                findViewById<TextView>(R.id.tvFaceState).setTextColor(Color.parseColor("#00A642"))
                // Hiding the operation bar removes the cancel and confirm buttons after a pass.
                // The true posted on FaceDiscern lets other screens react.
                findViewById<LinearLayout>(R.id.llOperation).visibility = View.GONE
                LiveEventBus.get<Boolean>("FaceDiscern").post(true)
            } else {
                findViewById<TextView>(R.id.tvFaceState).text = "验证不通过，请重新拍摄"
                // Only checkResult values 1 to 4 set a note. Any other value leaves
                // tvFaceStateInfo unchanged. For value 3 the rate is put into the note, so a rate
                // of "42" appears in the text as 42%.
                if (bean.checkResult == "1") {
                    findViewById<TextView>(R.id.tvFaceStateInfo).text = "注：人脸识别异常"
                } else if (bean.checkResult == "2") {
                    findViewById<TextView>(R.id.tvFaceStateInfo).text =
                        "注：学员证件照未上传，请联系分校管理员老师上传该学员的证件照"
                } else if (bean.checkResult == "3") {
                    findViewById<TextView>(R.id.tvFaceStateInfo).text =
                        "注：识别度：" + bean.faceRate + "%，认证失败，请确保摄像头对准学生人脸，能够清晰拍摄到学生的完整人脸，再重试一次。"
                } else if (bean.checkResult == "4") {
                    findViewById<TextView>(R.id.tvFaceStateInfo).text =
                        "注：该考生不是本场次学员，不能扫码打卡"
                }
            }
        }
    }

    fun authPermission() {
        // Requests CAMERA if it is not granted yet, and moves on to takePhoto once it is granted.
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, object :
            CheckRequestPermissionListener {
            override fun onPermissionOk(permission: Permission?) {
                takePhoto()
            }

            // On denial a dialog offers to cancel or to ask again. Asking again calls
            // authPermission anew, so the prompt repeats until the permission is granted or the
            // user cancels.
            override fun onPermissionDenied(permission: Permission?) {
                val dialog = EnsureDialog()
                dialog.title("授权提醒")
                dialog.message("请开启摄像头权限，否则功能无法正常使用")
                dialog.cancelBtn("取消", object : DialogBtnClickListener<EnsureDialog> {
                    override fun onBtnClick(target: EnsureDialog?, dialogId: Int, data: Any?) {
                        dialog.dismiss()
                    }
                })
                dialog.confirmBtn("重新授权", object : DialogBtnClickListener<EnsureDialog> {
                    override fun onBtnClick(target: EnsureDialog?, dialogId: Int, data: Any?) {
                        dialog.dismiss()
                        authPermission()
                    }
                })
                dialog.showInActivity(this@FaceDiscernActivity)
            }
        })
    }

    //拍照
    fun takePhoto() {
        // Deletes any earlier file at the path and creates an empty one before the camera writes
        // to it.
        FileUtils.createFileByDeleteOldFile(mFaceUrl)
        val file = File(mFaceUrl)
        val dispose = CoCo.with(this)
            .take(file)
            .cameraFace(1)
            .then()
            .dispose()
        // On success the camera area is swapped for the round preview and the operation bar. The
        // upload path comes from the result's savedFile, not from mFaceUrl.
        dispose.start(object : CoCoAdapter<DisposeResult>() {
            override fun onSuccess(data: DisposeResult) {
                mTake = true
                findViewById<RelativeLayout>(R.id.rlCamera).visibility = View.GONE
                findViewById<CircleImageView>(R.id.ivFace).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llOperation).visibility = View.VISIBLE
                mUpdateFaceUrl = data.savedFile!!.absolutePath
                val bitmap = ImageUtils.getBitmap(mUpdateFaceUrl)
                findViewById<CircleImageView>(R.id.ivFace).setImageBitmap(bitmap)
            }

            // A failed capture only shows a toast. mTake and the views keep their previous state.
            override fun onFailed(exception: Exception) {
                showToast("拍照出错了，请重试")
            }
        })
    }

}

package com.ixlavia.easyexam.adapter

import android.Manifest
import android.view.View
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ExamRoomDetailSignBean
import com.ixlavia.easyexam.ui.InvigilateDetailActivity
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permissions

/**
 * 考场考生列表（已签到/未签到）
 */
class InvigilateSignAdapter(
    val fragment: Fragment,
    timeFlg: String?,
    timeMinute: String?,
    val examRoomId: String?,
    val startTime: String?
) : BaseQuickAdapter<ExamRoomDetailSignBean, BaseViewHolder>(R.layout.item_invigilate_sign) {

    // Sign-in is open as InvigilateActivity reckons it for its scan button: the exam is in
    // progress, or it is waiting and starts within 30 minutes.
    private val mCanSign = "2" == timeFlg ||
            ("1" == timeFlg && (timeMinute?.toIntOrNull() ?: Int.MIN_VALUE) >= -30)

    init {
        // A signed student's row opens the sign-in detail.
        setOnItemClickListener { _, _, position ->
            val item = getItem(position)
            if ("1" == item.IS_LIVE_SIGN) {
                InvigilateDetailActivity.startActivity(context, item.APPOINTMENT_ID)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: ExamRoomDetailSignBean) {
        holder.setText(R.id.tvStudName, item.USER_NAME)
        holder.setText(R.id.tvStudNo, "学号：${item.USER_NO ?: ""}")
        val signed = "1" == item.IS_LIVE_SIGN
        holder.setText(R.id.tvSignState, if (signed) "已签到" else "未签到")
        holder.setGone(R.id.tvSignIn, signed || !mCanSign)
        holder.getView<View>(R.id.tvSignIn).setOnClickListener {
            item.USER_ID?.let { authPermission(it) }
        }
    }

    /**
     * 申请定位权限，通过后进入定位签到
     */
    fun authPermission(userId: String) {
        SoulPermission.getInstance().checkAndRequestPermissions(
            Permissions.build(Manifest.permission.ACCESS_COARSE_LOCATION),
            AuthPermissionCallback(this, userId)
        )
    }
}

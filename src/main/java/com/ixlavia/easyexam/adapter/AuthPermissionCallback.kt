/*
 * Handles the result of a location-permission request made for one user's sign-in. When every
 * permission is granted, it opens ExamLocationActivity with the adapter's exam room and start
 * time. When any permission is refused, it shows a dialog in the adapter's fragment. Its retry
 * button calls the adapter's authPermission again for the same user.
 */
package com.ixlavia.easyexam.adapter

import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog
import com.ixlavia.easyexam.ui.ExamLocationActivity
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener

class AuthPermissionCallback(
    private val adapter: InvigilateSignAdapter,
    private val userId: String
) : CheckRequestPermissionsListener {
    /**
     * examRoomId and startTime are read from the adapter when the callback fires, not when the
     * callback was built.
     */
    override fun onAllPermissionOk(allPermissions: Array<Permission>?) {
        //跳转真实签到
        ExamLocationActivity.startActivity(adapter.context, userId, adapter.examRoomId, adapter.startTime)
    }

    override fun onPermissionDenied(refusedPermissions: Array<Permission>?) {
        val dialog = EnsureDialog()
        dialog.title("授权提醒")
        dialog.message("请给予定位权限，否则功能无法正常使用")
        dialog.cancelBtn("取消", object : DialogBtnClickListener<EnsureDialog> {
            override fun onBtnClick(btnDialog: EnsureDialog, position: Int, data: Any?) {
                dialog.dismiss()
            }
        })
        dialog.confirmBtn("重新授权", object : DialogBtnClickListener<EnsureDialog> {
            override fun onBtnClick(btnDialog: EnsureDialog, position: Int, data: Any?) {
                dialog.dismiss()
                adapter.authPermission(userId)
            }
        })
        dialog.showInFragment(adapter.fragment)
    }
}

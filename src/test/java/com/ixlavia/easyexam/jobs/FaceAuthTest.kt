/*
 * Logs in an account that must pass a face check, then drives the face screen. It starts the check
 * with and without camera and microphone permission, and reports a face result for the order the
 * server opened. openFaceAuth returns only after the face info reply has been handled and exactly
 * one face order exists for S1002, so each test that uses it starts from that state.
 */
package com.ixlavia.easyexam.jobs

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ui.FaceAuthExplainActivity
import com.ixlavia.easyexam.ui.StudentLoginActivity
import com.xw.repo.XEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Accounts other than the named one go on to face authentication, which the SDK stand-in refuses. */
class FaceAuthTest : AppTest() {

    /**
     * Both must be granted for the start button to get past the permission request.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** Logs in a face-checked account on the login screen; returns the face screen once its face info is loaded. */
    private fun openFaceAuth(): FaceAuthExplainActivity {
        val login = launch(StudentLoginActivity::class.java)
        login.findViewById<CheckBox>(R.id.checkBox)!!.isChecked = true
        login.findViewById<XEditText>(R.id.etIdCard)!!.setTextEx(STUDENT_FACE)
        login.findViewById<XEditText>(R.id.etPw)!!.setTextEx(STUDENT_PW)
        login.findViewById<Button>(R.id.btLogin)!!.performClick()
        // peek rather than next leaves the recorded start for launchStarted below.
        waitUntil("face screen") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // The login screen stays open while the face check runs.
        assertFalse(login.isFinishing)
        val face = launchStarted(FaceAuthExplainActivity::class.java)
        // A non-null showSuccess means the face info reply has been handled.
        waitUntil("face info") { face.mViewModel.mUserFaceInfoState.value?.showSuccess != null }
        // single fails unless exactly one order was opened.
        assertEquals("S1002", store.faceOrders.values.single()[0])
        return face
    }

    @Test
    fun faceCheckFetchesFaceInfoAndShowsSdkRefusal() {
        val face = openFaceAuth()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        face.findViewById<View>(R.id.startBtn)!!.performClick()
        waitForToast("刷脸初始化失败，请试试重新登录")
        // The refusal leaves the user logged out and on the face screen.
        assertFalse(loginState)
        assertFalse(face.isFinishing)
    }

    @Test
    fun startBeforeTheFaceInfoHasComeAsksToWait() {
        val face = launch(FaceAuthExplainActivity::class.java) // no user stored: no face info comes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        face.findViewById<View>(R.id.startBtn)!!.performClick()
        waitForToast("未获取到认证信息，请稍后重试")
        assertFalse(face.isFinishing)
    }

    @Test
    fun refusedPermissionsAskAgain() {
        val face = openFaceAuth()
        face.findViewById<View>(R.id.startBtn)!!.performClick()
        idle()
        // Without the grant, the start click goes through the permission fragment tagged
        // SoulPermission, which the test answers as if both permissions were denied.
        val request = face.supportFragmentManager.findFragmentByTag("SoulPermission")!!
        request.onRequestPermissionsResult(1, perms, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        idle()
        val dialog = latestDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains("请给予权限，否则功能无法正常使用"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // With the grant now in place, the retry reaches the face start and gets the same refusal
        // as in the first test.
        clickText(dialog.window!!.decorView, "重新授权")
        waitForToast("刷脸初始化失败，请试试重新登录")
    }

    @Test
    fun faceResultIsReportedForTheOrder() {
        val face = openFaceAuth()
        // order[1] and orderNo from the server's record are passed back in the update; order[2] is
        // then checked for the reported result.
        val (orderNo, order) = store.faceOrders.entries.single().toPair()
        face.mViewModel.updateFaceState(order[1], orderNo, "Y")
        // showEnd set to true marks the report call as finished.
        waitUntil("report") { face.mViewModel.mUpdateFaceState.value?.showEnd == true }
        assertEquals("Y", order[2])
    }
}

/*
 * Checks that the push alias follows the student's login and that a custom push message reaches
 * the exam monitor. The first test reads the alias from the jpush_stub shared preferences. It is
 * set once the exam tab opens and cleared by logging out, which also marks the user offline at the
 * server. The second test sends the app a message-received broadcast carrying an operType "3"
 * message. It expects the monitor's end-of-exam dialog, with the monitor left open.
 */
package com.ixlavia.easyexam.jobs

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import cn.jpush.android.api.JPushInterface
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.CameraFrameActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.SettingActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The push alias follows the student's login; a custom message's command reaches the exam monitor. */
class PushTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aliasIsTheUserIdUntilLogout() {
        loginStudent()
        launch(MainActivity::class.java).findViewById<View>(R.id.tvTabExam)!!.performClick() // the exam tab
        val push = app.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE) // where the push stand-in keeps the alias
        // The alias is the student's user id, S1001.
        waitUntil("alias set") { push.getString("alias", null) == "S1001" }

        val setting = launch(SettingActivity::class.java)
        setting.findViewById<Button>(R.id.btLogOut)!!.performClick()
        idle()
        clickText(latestDialog()!!.window!!.decorView, "确定退出")
        waitForToast("退出成功")
        assertNull(push.getString("alias", null))
        assertFalse(store.users.getValue("S1001").online)
    }

    @Test
    fun customMessageCommandReachesTheMonitor() {
        loginStudent()
        CameraFrameActivity.startActivity(app, "A1003")
        val camera = launchStarted(CameraFrameActivity::class.java)
        // Setting the package limits the broadcast to this app's receivers; the JSON's operType
        // "3" is the end-of-exam command.
        app.sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_MESSAGE, """{"operType":"3","msg":"考试结束"}"""))
        idle()
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains("本场考试已结束，请退出考试监控"))
        // The dialog alone does not finish the monitor; that takes the dialog's exit button.
        assertFalse(camera.isFinishing)
    }
}

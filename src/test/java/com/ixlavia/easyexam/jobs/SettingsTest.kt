/*
 * Covers the settings screen: its title-bar entry, version, privacy link, update check and logging
 * out. A student's logout goes to the server, and the store's user turns offline. A teacher's
 * logout stays local, so the store still has the teacher online. The logOut helper clicks the
 * button, runs the looper so the confirm dialog appears, and then clicks its confirm text. With
 * nobody logged in, the logout button is not shown at all.
 */
package com.ixlavia.easyexam.jobs

import android.view.View
import android.widget.TextView
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ui.CustomWebActivity
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.SettingActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Settings links, version, update check and logging out. */
class SettingsTest : AppTest() {

    @Test
    fun settingsFromTheMainScreenOpenLinksCheckForUpdatesAndLogAStudentOutAtTheServer() {
        loginStudent()
        val main = launch(MainActivity::class.java)
        // MainActivity offers an update as it starts. Dismissing that offer first means the later
        // latest-dialog read comes from the settings check button.
        waitUntil("start-up update offer") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        val button = main.findViewById<CommonTitleBar>(R.id.titleBar)!!.rightImageButton
        assertTrue(button.isShown && button.drawable != null && button.contentDescription == "设置")
        button.performClick()
        // The settings button only starts SettingActivity; launchStarted builds it from that
        // started intent.
        val settings = launchStarted(SettingActivity::class.java)
        // The installed version shows as 1.0, while the update check below offers 1.1.0 in its
        // title.
        assertEquals("1.0", settings.findViewById<TextView>(R.id.tvVersion)!!.text.toString())
        clickText(settings.window.decorView, "隐私政策")
        val web = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CustomWebActivity::class.java.name, web.component?.className)
        assertEquals(Constants.privacy, web.getStringExtra("URL"))

        settings.findViewById<View>(R.id.rlCheckUpdate)!!.performClick()
        // The check replies asynchronously, so the test waits for the dialog rather than reading
        // it at once.
        waitUntil("update offer") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("是否升级到1.1.0版本？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // Online before logout, so the later false can only come from the logout call.
        assertTrue(store.users["S1001"]!!.online)
        logOut(settings)
        waitForToast("退出成功")
        assertFalse(store.users["S1001"]!!.online)
        assertFalse(loginState)
        // The privacy-link intent was already taken from the queue above, so the next started
        // activity is the one logout opened.
        assertEquals(IdSelectionActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun teacherLogsOutLocallyAndNobodyLoggedInSeesNoLogOut() {
        // Checked before any login: with nobody logged in, the logout button is hidden.
        assertFalse(launch(SettingActivity::class.java).findViewById<View>(R.id.btLogOut)!!.isShown)
        loginTeacher()
        val settings = launch(SettingActivity::class.java)
        logOut(settings)
        // The toast is read at once, with no wait, right after the confirm click.
        assertEquals("退出成功", latestToast())
        assertFalse(loginState)
        assertTrue(settings.isFinishing)
        assertTrue(store.users["T2001"]!!.online) // the server is not told
    }

    private fun logOut(settings: SettingActivity) {
        settings.findViewById<View>(R.id.btLogOut)!!.performClick()
        idle()
        clickText(latestDialog()!!.window!!.decorView, "确定退出")
    }
}

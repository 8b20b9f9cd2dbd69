/*
 * Covers the start-up path and the policy dialog. On a first run, WelcomeActivity finishes and
 * starts the guide and then MainActivity. The guide's join button on its last page stores the
 * "Guide" flag and opens identity selection, so a second start opens only MainActivity.
 * MainActivity asks for the privacy policy. Agreeing stores "Policy". Declining goes through a
 * confirm dialog and then a leave dialog whose cancel finishes MainActivity.
 */
package com.ixlavia.easyexam.jobs

import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.GuidingActivity
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.LogOutDialog
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Splash, first-run guide, identity selection, main tabs and the policy dialog. */
class StartTest : AppTest() {

    @Test
    fun firstRunShowsGuideOverMainThenIdentitySelection() {
        val welcome = launch(WelcomeActivity::class.java)
        // 3100 ms of looper time lets the splash timer run out.
        idleFor(3100)
        assertTrue(welcome.isFinishing)
        // Both activities are started, the guide first.
        assertEquals(listOf(GuidingActivity::class.java.name, MainActivity::class.java.name), startedActivities())

        val guide = launch(GuidingActivity::class.java)
        // Item 3 is the fourth and last page, where the join button is clicked.
        guide.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 3
        idle()
        guide.findViewById<Button>(R.id.btnJoin)!!.performClick()
        assertTrue(SPUtils.getInstance().getBoolean("Guide"))
        launchStarted(IdSelectionActivity::class.java)

        // The guide is shown once.
        launch(WelcomeActivity::class.java)
        idleFor(3100)
        // With "Guide" stored, only MainActivity is started.
        assertEquals(listOf(MainActivity::class.java.name), startedActivities())
    }

    @Test
    fun policyAgreedIsStoredAndNotAskedAgain() {
        launch(MainActivity::class.java)
        val dialog = dialogWith(R.id.tvPrivacy)
        assertTrue(texts(dialog.window!!.decorView).joinToString().contains("《隐私政策》"))
        dialog.findViewById<TextView>(R.id.tvAgree)!!.performClick()
        idle()
        // Agreeing stores the "Policy" flag and closes the dialog.
        assertTrue(SPUtils.getInstance().getBoolean("Policy"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun policyDeclinedTwiceOffersToLeave() {
        val main = launch(MainActivity::class.java)
        dialogWith(R.id.tvPrivacy).findViewById<TextView>(R.id.tvCancel)!!.performClick()
        idle()
        dialogWith(R.id.tvCancel).findViewById<TextView>(R.id.tvCancel)!!.performClick() // the confirm dialog
        idle()
        // The third dialog is found by its content view.
        val leave = dialogWith(R.id.tvContent)
        assertTrue(leave.isShowing)
        // Nothing is stored while the policy is declined.
        assertFalse(SPUtils.getInstance().getBoolean("Policy"))
        leave.findViewById<TextView>(R.id.tvCancel)!!.performClick() // leave the app
        idle()
        assertTrue(main.isFinishing)
    }
}

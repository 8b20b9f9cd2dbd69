/*
 * Checks two routes from MainActivity into the web screens. The guide entry opens
 * CustomWebActivity at a fixed viewer URL. The policy dialogs lead to PolicyWebActivity at
 * Constants.privacy. The Policy flag in SPUtils is the consent these tests set or read.
 */
package com.ixlavia.easyexam.jobs

import android.app.Activity
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.ui.CustomWebActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.PolicyWebActivity
import com.tencent.smtt.sdk.WebView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The web pages — the home page's guide link, and the policy page reached from the policy dialogs. */
class WebPagesTest : AppTest() {

    /**
     * Reads the URL currently loaded in the screen's webView, the Tencent smtt WebView.
     */
    private fun Activity.url() = findViewById<WebView>(R.id.webView)!!.url

    @Test
    fun homeGuideLinkOpensGuidePageThatTitleBackCloses() {
        // Marks the policy as accepted before launch, the same flag the policy page's agree sets
        // below.
        SPUtils.getInstance().put("Policy", true)
        val main = launch(MainActivity::class.java)
        main.findViewById<android.view.View>(R.id.llGuide)!!.performClick()
        val web = launchStarted(CustomWebActivity::class.java)
        assertEquals("http://viewer.example/?furl=http://video.example/resourse/examjkczscV1.pdf", web.url())
        // The title bar's first child acts as its back control here; tapping it is expected to
        // finish the web screen.
        web.findViewById<CommonTitleBar>(R.id.titleBar)!!.getChildAt(0).performClick()
        assertTrue(web.isFinishing)
    }

    /** Policy dialog declined, then "agree" in the confirm dialog: the privacy page, whose agree stores consent. */
    private fun openPolicyPage(): Pair<MainActivity, PolicyWebActivity> {
        val main = launch(MainActivity::class.java)
        // The first dialog, found by its tvPrivacy, is declined through tvCancel. A second dialog,
        // found by its tvCancel, then offers tvAgree, which is expected to open the policy page.
        dialogWith(R.id.tvPrivacy).findViewById<TextView>(R.id.tvCancel)!!.performClick()
        // Lets the click's effects run before the next dialog is looked up.
        idle()
        dialogWith(R.id.tvCancel).findViewById<TextView>(R.id.tvAgree)!!.performClick()
        idle()
        val page = launchStarted(PolicyWebActivity::class.java)
        assertEquals(Constants.privacy, page.url())
        return main to page
    }

    @Test
    fun policyPageAgreeStoresConsent() {
        val (main, page) = openPolicyPage()
        page.findViewById<TextView>(R.id.tvAgree)!!.performClick()
        idle()
        assertTrue(SPUtils.getInstance().getBoolean("Policy"))
        assertTrue(page.isFinishing)
        // Agree closes only the policy page, so MainActivity stays open.
        assertFalse(main.isFinishing)
    }

    @Test
    fun policyPageDisagreeClosesTheApp() {
        val (main, page) = openPolicyPage()
        page.findViewById<TextView>(R.id.tvDisagree)!!.performClick()
        idle()
        assertFalse(SPUtils.getInstance().getBoolean("Policy"))
        assertTrue(page.isFinishing)
        // Disagree leaves Policy false and finishes MainActivity along with the page.
        assertTrue(main.isFinishing)
    }
}

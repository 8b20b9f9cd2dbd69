/*
 * Checks the web pages behind MainActivity's question-bank and coaching tabs for a logged-in
 * student. pageUrl taps a tab, finds that tab's fragment and then the one visible child fragment
 * inside it, and waits for its WebView to have a URL. One test decrypts the student number carried
 * in the question page's URL and compares the coach URL whole. The other destroys the screen and
 * checks that both pages' WebViews were destroyed.
 */
package com.ixlavia.easyexam.jobs

import android.view.View
import androidx.fragment.app.Fragment
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.fragment.HomeCoachFragment
import com.ixlavia.easyexam.ui.fragment.HomeQuestionFragment
import com.tencent.smtt.sdk.WebView
import java.net.URLDecoder
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The question-bank and coaching tabs load their pages for the logged-in student. */
class WebTabsTest : AppTest() {

    private fun pageUrl(main: MainActivity, tab: Class<out Fragment>, tabView: Int): String {
        main.findViewById<View>(tabView)!!.performClick()
        idle()
        // Each tab's fragment class must have exactly one instance, showing exactly one child
        // fragment that isn't hidden; single throws otherwise and fails the test.
        val page = main.supportFragmentManager.fragments.single { tab.isInstance(it) }
            .childFragmentManager.fragments.single { !it.isHidden }
        val webView = page.requireView().findViewById<WebView>(R.id.webView)!!
        // Polls rather than reads once, so a page whose URL is set some time after the tap is
        // still found.
        waitUntil("page of ${tab.simpleName}") { webView.url != null }
        return webView.url
    }

    @Test
    fun questionAndCoachTabsLoadTheStudentsPages() {
        loginStudent()
        val main = launch(MainActivity::class.java)

        val train = pageUrl(main, HomeQuestionFragment::class.java, R.id.tvTabQuestion)
        val prefix = "https://exam-portal.example/#/pages/sso?studentNo="
        // The head is compared through take, and drop then leaves only the encrypted student
        // number.
        assertEquals(prefix, train.take(prefix.length))
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("YOUR_AES_KEY".toByteArray().copyOf(16), "AES"))
        // The tail is URL-decoded, then Base64-decoded, then decrypted with AES/ECB and PKCS5
        // padding. copyOf(16) pads the key bytes with zeros or cuts them to 16, giving a 128-bit
        // AES key.
        val studentNo = cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(train.drop(prefix.length), "UTF-8")))
        assertEquals(STUDENT_PLAIN, String(studentNo))

        // Unlike the question tab, the coach URL carries the user id S1001 in clear, with
        // visitFrom=app.
        assertEquals("http://portal.example/api/weixin/index.html#/pre-exam-coach?USER_ID=S1001&visitFrom=app",
            pageUrl(main, HomeCoachFragment::class.java, R.id.tvTabCoach))
    }

    @Test
    fun tabPagesReleaseTheirWebViewsWithTheScreen() {
        loginStudent()
        // Built through Robolectric's controller rather than launch, so the test can drive pause,
        // stop and destroy itself.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        pageUrl(main, HomeQuestionFragment::class.java, R.id.tvTabQuestion)
        pageUrl(main, HomeCoachFragment::class.java, R.id.tvTabCoach)
        val pages = listOf(HomeQuestionFragment::class.java, HomeCoachFragment::class.java).map { tab ->
            main.supportFragmentManager.fragments.single { tab.isInstance(it) }.childFragmentManager.fragments.single { !it.isHidden }
                .requireView().findViewById<WebView>(R.id.webView)!!.view as android.webkit.WebView
        }
        // The lifecycle runs in the order a real screen goes through. idle then runs whatever the
        // screen and its fragments posted while closing.
        controller.pause().stop().destroy()
        idle()
        pages.forEach { assertTrue(shadowOf(it).wasDestroyCalled()) }
    }
}

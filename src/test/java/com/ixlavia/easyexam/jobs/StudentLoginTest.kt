/*
 * Drives the student login screen through its own views, after tapping the student entry on the
 * identity selection screen, and checks three outcomes. A good login is seen in the screen
 * finishing, loginState and loginType, the S1001 record in store, the user id read back through
 * UserCase and the account prefilled on the next launch. Rejected forms and a wrong password are
 * seen in their toasts and in nothing changing.
 */
package com.ixlavia.easyexam.jobs

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.loginType
import com.ixlavia.easyexam.ui.BindPhoneActivity
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.StudentLoginActivity
import com.xw.repo.XEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Student login — form checks, saved account, the request, the stored user. */
class StudentLoginTest : AppTest() {

    /**
     * Sets every input before the tap, so each call replaces whatever the previous call left in
     * the form; the click comes last so the screen checks the values just set.
     */
    private fun StudentLoginActivity.fill(agree: Boolean, account: String, pw: String) {
        findViewById<CheckBox>(R.id.checkBox)!!.isChecked = agree
        findViewById<XEditText>(R.id.etIdCard)!!.setTextEx(account)
        findViewById<XEditText>(R.id.etPw)!!.setTextEx(pw)
        findViewById<Button>(R.id.btLogin)!!.performClick()
    }

    private fun openLogin(): StudentLoginActivity {
        launch(IdSelectionActivity::class.java).findViewById<View>(R.id.rlStudentLogin)!!.performClick()
        return launchStarted(StudentLoginActivity::class.java)
    }

    @Test
    fun namedAccountLogsStraightInAndIsStored() {
        val login = openLogin()
        login.fill(true, STUDENT_PLAIN, STUDENT_PW)
        waitForToast("登录成功")
        assertTrue(login.isFinishing)
        assertTrue(loginState)
        // A student login is expected to give loginType 1, where TeacherLoginTest expects 2.
        assertEquals(1, loginType)
        assertTrue(store.users["S1001"]!!.online)
        // getUserIdBlocking is called inside runBlocking on Dispatchers.IO, off the test's own
        // thread.
        assertEquals("S1001", runBlocking(Dispatchers.IO) { UserCase().getUserIdBlocking() })
        // The account has no phone yet: binding follows.
        waitUntil("bind phone screen") { BindPhoneActivity::class.java.name in startedActivities() }
        // The account is offered again next time.
        assertEquals(STUDENT_PLAIN, launch(StudentLoginActivity::class.java).findViewById<XEditText>(R.id.etIdCard)!!.textEx)
    }

    @Test
    fun formChecksStopBeforeTheRequest() {
        val login = openLogin()
        // Each fill breaks one check in turn: the unchecked agreement box, then an empty account,
        // then an empty password. Each toast is read at once, without waiting.
        login.fill(false, STUDENT_PLAIN, STUDENT_PW)
        assertEquals("请先阅读并同意使用条款和隐私政策", latestToast())
        login.fill(true, "", STUDENT_PW)
        assertEquals("请输入登录账号", latestToast())
        login.fill(true, STUDENT_PLAIN, "")
        assertEquals("请输入密码", latestToast())
        // The idle wait gives a request time to complete had one been sent; S1001 still offline
        // and the screen still open show none was.
        idleFor(500)
        assertFalse(store.users["S1001"]!!.online)
        assertFalse(login.isFinishing)
    }

    @Test
    fun wrongPasswordShowsServerError() {
        val login = openLogin()
        login.fill(true, STUDENT_PLAIN, "654321")
        waitForToast("密码错误")
        assertFalse(loginState)
        assertFalse(login.isFinishing)
        // The account is kept under LoginAccount even though this login failed.
        assertEquals(STUDENT_PLAIN, SPUtils.getInstance().getString("LoginAccount"))
    }
}

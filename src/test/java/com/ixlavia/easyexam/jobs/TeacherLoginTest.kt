/*
 * Does for the teacher login screen what StudentLoginTest does for the student one, entered
 * through the teacher entry of the identity selection, with the teacher account, loginType 2 and
 * user T2001. Here the rejected forms and the wrong password run on one screen instance.
 */
package com.ixlavia.easyexam.jobs

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.loginType
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.TeacherLoginActivity
import com.xw.repo.XEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Teacher login from the identity selection. */
class TeacherLoginTest : AppTest() {

    private fun TeacherLoginActivity.fill(agree: Boolean, account: String, pw: String) {
        findViewById<CheckBox>(R.id.checkBox)!!.isChecked = agree
        findViewById<XEditText>(R.id.etIdCard)!!.setTextEx(account)
        findViewById<XEditText>(R.id.etPw)!!.setTextEx(pw)
        findViewById<Button>(R.id.btLogin)!!.performClick()
    }

    private fun openLogin(): TeacherLoginActivity {
        launch(IdSelectionActivity::class.java).findViewById<View>(R.id.rlTeacherLogin)!!.performClick()
        return launchStarted(TeacherLoginActivity::class.java)
    }

    @Test
    fun teacherLogsInAndIsStored() {
        val login = openLogin()
        login.fill(true, TEACHER, TEACHER_PW)
        waitForToast("登录成功")
        assertTrue(login.isFinishing)
        assertTrue(loginState)
        // A teacher login is expected to give loginType 2, against 1 for a student.
        assertEquals(2, loginType)
        assertTrue(store.users["T2001"]!!.online)
        assertEquals("T2001", runBlocking(Dispatchers.IO) { UserCase().getUserIdBlocking() })
        // A fresh launch of the login screen shows the teacher account already in the account
        // field.
        assertEquals(TEACHER, launch(TeacherLoginActivity::class.java).findViewById<XEditText>(R.id.etIdCard)!!.textEx)
    }

    @Test
    fun formChecksThenWrongPassword() {
        val login = openLogin()
        login.fill(false, TEACHER, TEACHER_PW)
        assertEquals("请先阅读并同意使用条款和隐私政策", latestToast())
        login.fill(true, "", TEACHER_PW)
        assertEquals("请输入登录账号", latestToast())
        login.fill(true, TEACHER, "")
        assertEquals("请输入密码", latestToast())
        // After the three rejected forms, this wait and the still-offline T2001 show no request
        // went out before the real attempt below with a wrong password.
        idleFor(500)
        assertFalse(store.users["T2001"]!!.online)
        login.fill(true, TEACHER, "wrong")
        waitForToast("密码错误")
        // The wrong-password reply leaves loginState false and keeps the same screen open for
        // another try.
        assertFalse(loginState)
        assertFalse(login.isFinishing)
    }
}

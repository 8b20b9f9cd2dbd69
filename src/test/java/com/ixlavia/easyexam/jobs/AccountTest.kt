/*
 * Drives the phone-binding and forgotten-password screens through their forms, reading the SMS
 * code the server stored and then checking what the server recorded. The two open helpers reach
 * their screens differently: binding needs a logged-in account whose name is saved in preferences,
 * while the reset screen is reached from the login screen's link without logging in. The
 * form-check tests fill one more field before each click, so each toast shows the next check in
 * the screen's order. They end by confirming that no SMS code was issued and nothing changed.
 */
package com.ixlavia.easyexam.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.ui.BindPhoneActivity
import com.ixlavia.easyexam.ui.ForgetPwActivity
import com.ixlavia.easyexam.ui.StudentLoginActivity
import com.xw.repo.XEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** Binding a phone and resetting a forgotten password: SMS code from the server, then the change the server records. */
class AccountTest : AppTest() {

    /**
     * The !! fails the test at once if the id is not on this screen, rather than typing nowhere.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<XEditText>(id)!!.setTextEx(text)

    private fun Activity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        // The form-check tests read the latest toast right after clicking, so the work the click
        // posted is run here first.
        idle()
    }

    /**
     * Passwords are compared with the server's stored value as MD5 strings, in
     * bindPhoneWithSmsCode and wrongSmsCodeIsRefused.
     */
    private fun md5(pw: String) = EncryptUtils.encryptMD5ToString(pw)

    /** The named account (no phone yet) logged in; the login screen saves the account the bind screen reads. */
    private fun openBindPhone(): BindPhoneActivity {
        SPUtils.getInstance().put("LoginAccount", STUDENT_PLAIN)
        loginStudent()
        return launch(BindPhoneActivity::class.java)
    }

    @Test
    fun bindPhoneWithSmsCode() {
        val bind = openBindPhone()
        bind.type(R.id.etPhone, "13800000001")
        bind.click(R.id.tvPhoneCode)
        // The code is issued asynchronously, so the test waits for the server's record; the same
        // phone number is the key read back below.
        waitUntil("sms code") { store.smsCodes["13800000001"] != null }
        // Waiting for the label to end in S lets the send reply reach the screen before the form
        // is filled.
        waitUntil("countdown") { bind.findViewById<TextView>(R.id.tvPhoneCode)!!.text.endsWith("S") }
        bind.type(R.id.etPw, "abc123")
        bind.type(R.id.etPwAgain, "abc123")
        // Typing the stored code means the test never needs to know how the server makes codes.
        bind.type(R.id.etPhoneCode, store.smsCodes["13800000001"]!!)
        bind.click(R.id.btBind)
        waitForToast("绑定成功")
        assertTrue(bind.isFinishing)
        // S1001 is the account openBindPhone logs in; its record must now hold the phone, the bind
        // flag and the new password's MD5.
        val user = store.users["S1001"]!!
        assertEquals("13800000001", user.phone)
        assertEquals(1, user.isBind)
        assertEquals(md5("abc123"), user.password)
    }

    @Test
    fun bindPhoneFormChecks() {
        val bind = openBindPhone()
        // Send is pressed with the phone empty and must be refused on the screen, which is why
        // smsCodes is still empty at the end.
        bind.click(R.id.tvPhoneCode)
        assertEquals("请输入手机号码", latestToast())
        bind.click(R.id.btBind)
        assertEquals("请输入密码", latestToast())
        bind.type(R.id.etPw, "abc123")
        bind.click(R.id.btBind)
        assertEquals("请再次输入新密码", latestToast())
        bind.type(R.id.etPwAgain, "abc123")
        bind.click(R.id.btBind)
        // The phone is checked only after both passwords are filled, so the password checks come
        // first.
        assertEquals("请输入手机号码", latestToast())
        bind.type(R.id.etPhone, "13800000001")
        bind.click(R.id.btBind)
        assertEquals("请输入验证码", latestToast())
        // Gives any request a click might have sent half a second to reach the server before
        // asserting that none did.
        idleFor(500)
        assertTrue(store.smsCodes.isEmpty())
        // 0 means the account is still unbound.
        assertEquals(0, store.users["S1001"]!!.isBind)
    }

    private fun openForgetPw(): ForgetPwActivity {
        // launchStarted picks up the activity that the link click started.
        launch(StudentLoginActivity::class.java).click(R.id.tvForgetPw)
        return launchStarted(ForgetPwActivity::class.java)
    }

    /**
     * Calls the data source's login directly, without any screen, so the test checks which
     * password the server now accepts.
     */
    private fun serverLogin(pw: String) = runBlocking { GlobalContext.get().get<RemoteDataSource>().login(STUDENT_FACE, pw) }

    @Test
    fun forgottenPasswordResetBySmsCode() {
        val forget = openForgetPw()
        forget.type(R.id.etIdCard, STUDENT_FACE)
        forget.click(R.id.tvPhoneCode)
        // Only the account is typed, yet the code is expected at this number: the server sends it
        // to the phone on record for that account.
        waitUntil("sms code") { store.smsCodes["13800000002"] != null }
        forget.type(R.id.etPhoneCode, store.smsCodes["13800000002"]!!)
        forget.type(R.id.etPw, "654321")
        forget.type(R.id.etPwAgain, "654321")
        forget.click(R.id.btConfirm)
        waitForToast("操作成功")
        assertTrue(forget.isFinishing)
        // Together the two logins show the password was replaced: the new one succeeds and the old
        // one is refused.
        assertTrue(serverLogin("654321") is ResultData.Success)
        assertTrue(serverLogin(STUDENT_PW) is ResultData.ErrorMessage)
    }

    @Test
    fun forgottenPasswordFormChecks() {
        val forget = openForgetPw()
        forget.click(R.id.tvPhoneCode)
        assertEquals("请输入登录账号", latestToast())
        forget.click(R.id.btConfirm)
        // Confirm with nothing filled gives the same prompt as the send button.
        assertEquals("请输入登录账号", latestToast())
        forget.type(R.id.etIdCard, STUDENT_FACE)
        forget.click(R.id.btConfirm)
        assertEquals("请输入新密码", latestToast())
        forget.type(R.id.etPw, "654321")
        forget.click(R.id.btConfirm)
        assertEquals("请再次输入新密码", latestToast())
        forget.type(R.id.etPwAgain, "654321")
        forget.click(R.id.btConfirm)
        // With every field but the SMS code filled, the code check is the last one, and the form
        // stays open.
        assertEquals("请输入手机验证码", latestToast())
        idleFor(500)
        assertTrue(store.smsCodes.isEmpty())
        assertFalse(forget.isFinishing)
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        val forget = openForgetPw()
        forget.type(R.id.etIdCard, STUDENT_FACE)
        forget.click(R.id.tvPhoneCode)
        waitUntil("sms code") { store.smsCodes["13800000002"] != null }
        val code = store.smsCodes["13800000002"]!!
        // Picks whichever of two fixed codes differs from the issued one, so the entry is wrong
        // whatever code the server made.
        forget.type(R.id.etPhoneCode, if (code == "000000") "111111" else "000000")
        forget.type(R.id.etPw, "654321")
        forget.type(R.id.etPwAgain, "654321")
        forget.click(R.id.btConfirm)
        waitForToast("验证码错误")
        assertFalse(forget.isFinishing)
        // S1002 is the account behind STUDENT_FACE; its stored password must still be the MD5 of
        // the old one.
        assertEquals(md5(STUDENT_PW), store.users["S1002"]!!.password)
    }
}

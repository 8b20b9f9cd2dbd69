/*
 * Follows a student from the exam list's entry button through the location check and the camera
 * explanation to the screen showing the entry QR code. It decodes that code from its bitmap and
 * matches it against the codes the server recorded. Each step opens the activity the previous one
 * started, through open, which checks the class and keeps the controller in screens so the whole
 * app can be paused at once. Location fixes are injected by calling onLocationChanged with a
 * proxy. The tall-screen qualifier matters because enter looks for rows only among the
 * RecyclerView's laid-out children.
 */
package com.ixlavia.easyexam.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.ExamAuthCodeActivity
import com.ixlavia.easyexam.ui.ExamLocationVerifyActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.OpenCameraExplainActivity
import com.ixlavia.easyexam.ui.fragment.HomeExamFragment
import com.ixlavia.easyexam.ui.fragment.MyExamFragment
import com.tencent.map.geolocation.TencentLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/** The entry button -> location check -> camera explanation -> entry QR code from the server. */
@Config(qualifiers = "h2000dp")
class ExamEntryTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Screens this test opens itself, so that it can send the whole app to the background. */
    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * Closes newest first; runCatching lets the rest close even if a controller is already past
     * the state a call needs.
     */
    @After
    fun closeScreens() = screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** Opens the activity the app started last, checking its class. */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        // With no intent given, this takes the next recorded start, so calls must follow the order
        // in which the app started activities; the !! fails if nothing was started.
        val started = intent ?: shadowOf(app).nextStartedActivity!!
        assertEquals(cls.name, started.component?.className)
        // setup creates, starts and resumes the screen; idle then lets its first requests run.
        return Robolectric.buildActivity(cls, started).setup().also { screens += it; idle() }
    }

    /** A fix in the given province (the location SDK's result is an interface). */
    private fun location(province: String?) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TencentLocation::class.java)) { _, method, _ ->
        when (method.name) {
            "getProvince" -> province
            "getLatitude" -> 23.13
            "getLongitude" -> 113.32
            else -> when (method.returnType) {
                // A proxy cannot return null for a primitive return type, so every other getter
                // returns a zero of its type, and object types get null.
                Double::class.javaPrimitiveType -> 0.0
                Float::class.javaPrimitiveType -> 0f
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
    } as TencentLocation

    /** Taps "进入考试" on the named exam of the student's list in MainActivity's exam tab. */
    private fun enter(main: MainActivity, exam: String) {
        // The list lies two fragment levels down: HomeExamFragment holds MyExamFragment, whose
        // RecyclerView has the rows.
        main.findViewById<View>(R.id.tvTabExam)!!.performClick()
        idle()
        val list = main.supportFragmentManager.fragments.filterIsInstance<HomeExamFragment>().single().childFragmentManager
            .fragments.filterIsInstance<MyExamFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        // A local function, so each poll reads the children again; rows appear only after the list
        // reply, and a row is matched by its first text.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).firstOrNull() == exam }
        waitUntil("exam $exam") { row() != null }
        // llAuthCode in the row is the view the test taps as the entry button.
        row()!!.findViewById<View>(R.id.llAuthCode)!!.performClick()
        idle()
    }

    /** The text of the QR code shown, decoded from its bitmap (a drawn, upright code: read as a pure barcode). */
    private fun shownCode(auth: Activity): String? {
        // Returns null until a bitmap is set, which lets newCode poll until a code shows.
        val bitmap = (auth.findViewById<ImageView>(R.id.ivAuthCode)!!.drawable as? BitmapDrawable)?.bitmap ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // PURE_BARCODE skips finding the code within a larger image, which works because the image
        // is the code itself; decode throws if no readable code is found.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** Waits for a code other than [old]s, checks the server issued it for the exam, returns it. */
    private fun newCode(auth: Activity, vararg old: String): String {
        var code: String? = null
        // Keeps polling while the shown code is one of old, so a refresh counts only once the
        // bitmap has changed.
        waitUntil("a new entry code") { code = shownCode(auth); code != null && code !in old }
        // Checks the text up to and including "code=" against the fixed prefix, then uses the rest
        // as the key of the server's record, whose first element must be A1003.
        assertEquals("https://api-host.example/app/exam/qrcode?code=", code!!.substringBefore("code=") + "code=")
        assertEquals("A1003", store.qrCodes.getValue(code!!.substringAfter("code="))[0])
        return code!!
    }

    @Test
    fun entryLeadsThroughLocationAndExplanationToServerCode() {
        // The permission is granted before entering, so the check screen can take a fix; the
        // second test covers the missing-permission case.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        loginStudent()
        enter(open(MainActivity::class.java, Intent(app, MainActivity::class.java)).get(), "计算机基础")
        val verify = open(ExamLocationVerifyActivity::class.java).get()
        // Injects a fix as if it came from the location SDK; the screen then offers the next-step
        // text clicked below.
        verify.onLocationChanged(location("广东省"), 0, "")
        clickText(verify.window.decorView, "进入下一步，继续获取授权码")
        val explain = open(OpenCameraExplainActivity::class.java).get()
        // Subject, duration, score and total score for the exam must appear on the explanation
        // screen.
        assertEquals(listOf("计算机基础", "90分钟", "60", "100"),
            listOf(R.id.tvSubjectName, R.id.tvDuration, R.id.tvScore, R.id.tvTotalScore).map { explain.findViewById<TextView>(it)!!.text.toString() })
        explain.findViewById<Button>(R.id.btOpen)!!.performClick()
        val auth = open(ExamAuthCodeActivity::class.java)
        val first = newCode(auth.get())
        assertEquals("科目：计算机基础", auth.get().findViewById<TextView>(R.id.tvSubjectName)!!.text.toString())

        // Advancing the main looper by a minute makes the screen show a fresh code, which must
        // differ from first.
        idleFor(60_000) // the server's time-out
        val second = newCode(auth.get(), first)

        // The app goes to the background (a code is asked for then) and comes back: a new code again.
        val issued = store.qrCodes.size
        // Pausing and stopping every screen, newest first, puts the app in the background; the
        // server must then record exactly one more code.
        screens.reversed().forEach { it.pause().stop() }
        waitUntil("code asked on leaving") { store.qrCodes.size == issued + 1 }
        // Every code issued so far, including the one asked for on leaving, is built into the
        // shown form and passed as old, so only a code asked for on return counts.
        val leaving = store.qrCodes.keys.map { "https://api-host.example/app/exam/qrcode?code=$it" }.toTypedArray()
        // Restarting only the code screen brings the app back to the foreground.
        auth.start().resume()
        newCode(auth.get(), second, *leaving)
    }

    @Test
    fun locationCheckedOnlyWhenTheExamHasAnArea() {
        loginStudent()
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java)).get()
        enter(main, "法律基础") // no exam area: straight to the camera explanation
        // open asserts the class, so this fails if an exam with no area goes to the location
        // check.
        open(OpenCameraExplainActivity::class.java)
        enter(main, "计算机基础")
        val verify = open(ExamLocationVerifyActivity::class.java).get()
        fun next() = verify.findViewById<TextView>(R.id.tvNext)!!.text.toString()
        // Without the location permission, the next button shows this text instead of a result.
        assertEquals("请打开定位权限，获取定位", next())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        verify.onLocationChanged(location("湖南省"), 0, "")
        assertEquals("考试地点不符合要求，无法参加考试", next())
        // Clicking the refusal text must start no activity.
        clickText(verify.window.decorView, next())
        assertEquals(emptyList<String>(), startedActivities())
        // A fix with no province counts as a failed location.
        verify.onLocationChanged(location(null), 0, "")
        assertEquals("定位失败，请重新定位", next())
        // A matching province after a refusal turns the button back into the next step, so earlier
        // results do not stick.
        verify.onLocationChanged(location("广东省"), 0, "")
        assertEquals("进入下一步，继续获取授权码", next())
    }
}

package com.ixlavia.easyexam

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.data.db.AppDatabase
import com.ixlavia.easyexam.data.repository.StudentLoginRepository
import com.ixlavia.easyexam.data.repository.TeacherLoginRepository
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.loginType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.Store
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone

/**
 * Base of the tests: the app as the manifest starts it (MyApplication, Koin, Room), the stub server
 * with fresh data, and helpers that let the main looper and the server's replies run.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    private val controllers = mutableListOf<ActivityController<*>>()

    protected val store: Store get() = StubServer.store()

    @Before
    fun startServer() {
        // The app reckons exam times within one day: keep the clock of a test run away from midnight.
        val offset = System.getProperty("test.utcOffset")
            ?: ((10 - ZonedDateTime.now(ZoneOffset.UTC).hour + 36) % 24 - 12).toString().also { System.setProperty("test.utcOffset", it) }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset.toInt())))
        StubServer.start()
        StubServer.reset()
    }

    @After
    fun tearDown() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle()
        SPUtils.getInstance().clear(true) // utilcodex keeps its SharedPreferences across applications
        // The app keeps one database and Koin per process; each test gets a new application.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let { field ->
            (field.get(null) as AppDatabase?)?.close()
            field.set(null, null)
        }
        stopKoin()
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls))
        controllers += controller
        return controller.setup().get().also { idle() }
    }

    /** Launches the activity the app started last (as the system would), checking its class. */
    protected fun <T : Activity> launchStarted(cls: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("no activity started, expected ${cls.simpleName}")
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}, expected ${cls.name}" }
        return launch(cls, intent)
    }

    protected fun startedActivities(): List<String> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .map { it.component?.className ?: it.action ?: "" }.toList()

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until [condition] holds, while the server answers on other threads. */
    protected fun waitUntil(what: String = "condition", timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    protected fun waitForToast(text: String) = waitUntil("toast '$text'") { ShadowToast.showedToast(text) }

    protected fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    protected fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The showing dialog that holds a view with [id]. */
    protected fun dialogWith(id: Int): Dialog =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            ?: throw AssertionError("no dialog showing with view ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)}")

    protected fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun texts(activity: Activity) = texts(activity.window.decorView)

    protected fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text?.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        (find(root) ?: throw AssertionError("no view with text '$text' in ${texts(root)}")).performClick()
        idle()
    }

    /** Logs a student in through the app's own repository, then marks the state as the login screen does. */
    protected fun loginStudent(loginNo: String = STUDENT_PLAIN) {
        runBlocking(Dispatchers.IO) { GlobalContext.get().get<StudentLoginRepository>().login(loginNo, STUDENT_PW, null) }
        loginState = true
        loginType = 1
        SPUtils.getInstance().put("Policy", true)
    }

    protected fun loginTeacher() {
        runBlocking(Dispatchers.IO) { GlobalContext.get().get<TeacherLoginRepository>().teacherLogin(TEACHER, TEACHER_PW, null) }
        loginState = true
        loginType = 2
        SPUtils.getInstance().put("Policy", true)
    }

    companion object {
        /** The account the login screen lets in without a face check. */
        const val STUDENT_PLAIN = "20220526001"
        const val STUDENT_FACE = "20220526002"
        const val STUDENT_PW = "123456"
        const val TEACHER = "jk2022001"
        const val TEACHER_PW = "jk123456"
    }
}

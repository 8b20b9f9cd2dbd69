package com.ixlavia.easyexam

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixlavia.easyexam.ui.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the app as the launcher would, with the stub server running, and reports the screen it
 * reaches and the texts on it: `mvn -q test -Dtest=StartApp`. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        stubserver.StubServer.start()
        val launched = mutableListOf<Activity>(Robolectric.buildActivity(WelcomeActivity::class.java).setup().get())
        settle(Duration.ofMillis(3500)) // past the 3 s splash
        // Robolectric records the activities the app starts (last first): launch them in start order.
        var started = drainStarted()
        while (started.isNotEmpty() && launched.size < 10) {
            for (intent in started) {
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                launched += Robolectric.buildActivity(cls, intent).setup().get()
            }
            settle(Duration.ofSeconds(1))
            started = drainStarted()
        }
        launched.forEach { println("started: ${it.javaClass.name}${if (it.isFinishing) " (finished)" else ""}") }
        val top = launched.last { !it.isFinishing }
        println("top activity: ${top.javaClass.name}")
        texts(top.window.decorView).forEach { println("  text: $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("dialog showing: ${dialog.javaClass.name}")
            texts(dialog.window!!.decorView).forEach { println("  text: $it") }
        }
    }

    private fun drainStarted(): List<Intent> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        return generateSequence { app.nextStartedActivity }.toList().reversed()
    }

    /** Runs the main looper for [time], then lets replies from the stub server reach it. */
    private fun settle(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

package com.ixlavia.easyexam

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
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
 * Starts the app as the launcher would, with the stub server running, and walks it as a new user:
 * splash, guide (paged to its end, then "join"), identity selection, back to the main screen. Prints
 * each screen reached and the texts on it: `mvn -q test -Dtest=StartApp`. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Every screen built here, in launch order; finished ones stay in the list, so later lookups
     * skip those that are finishing.
     */
    private val screens = mutableListOf<Activity>()

    @Test
    fun start() {
        // The stub server has to be up before WelcomeActivity is built, since the splash and later
        // screens send their requests to it.
        stubserver.StubServer.start()
        screens += Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        report(screens.last())
        settle(Duration.ofMillis(3500)) // past the 3 s splash
        launchStarted()
        // A new user pages through the guide and taps its button on the last page.
        screens.lastOrNull { it.javaClass.simpleName == "GuidingActivity" && !it.isFinishing }?.let { guide ->
            guide.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 3
            // Even with Duration.ZERO, settle still spends two real seconds letting server replies
            // reach the main looper.
            settle(Duration.ZERO)
            guide.findViewById<Button>(R.id.btnJoin)!!.performClick()
            settle(Duration.ZERO)
            launchStarted()
        }
        // The identity selection's back button returns to the main screen beneath it.
        screens.lastOrNull { it.javaClass.simpleName == "IdSelectionActivity" && !it.isFinishing }?.let {
            it.onBackPressed()
            settle(Duration.ZERO)
        }
        // The latest screen not finishing is the one on top.
        val top = screens.last { !it.isFinishing }
        println("== reached: ${top.javaClass.name}")
        report(top)
        // getShownDialogs also keeps dialogs already dismissed, so only those still showing are
        // printed.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("   dialog over it: ${texts(dialog.window!!.decorView)}")
        }
    }

    /** Launches, in start order, the activities the app has started (Robolectric only records them). */
    private fun launchStarted() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The sequence ends at the first null, when no started intent is left. Each call removes
        // one intent, latest first, so reversed() restores start order.
        val started: List<Intent> = generateSequence { app.nextStartedActivity }.toList().reversed()
        for (intent in started) {
            // Only explicit intents are handled; an intent without a component fails on the !!.
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            screens += Robolectric.buildActivity(cls, intent).setup().get()
            // One fake second per screen lets its own timers and requests run before the next
            // screen is built.
            settle(Duration.ofSeconds(1))
            report(screens.last())
        }
    }

    private fun report(activity: Activity) = println("screen ${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")

    /** Runs the main looper for [time], then lets replies from the stub server reach it. */
    private fun settle(time: Duration) {
        // idleFor moves the fake clock, firing delayed posts such as the splash timer.
        shadowOf(Looper.getMainLooper()).idleFor(time)
        // 20 × 100 ms of real time for replies from other threads; each idle() runs whatever they
        // posted.
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view adds nothing, and neither do its children.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

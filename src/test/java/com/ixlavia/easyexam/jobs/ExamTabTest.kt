/*
 * Opens MainActivity and checks which page each of the three home tabs shows as the login state
 * changes. The tabs show the not-logged-in page on all three, then the teacher's pages, then the
 * not-logged-in page again, then the student's. Each change logs in or out, posts the new state on
 * the event bus, and pauses and resumes the controller before the pages are read.
 */
package com.ixlavia.easyexam.jobs

import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.loginType
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.fragment.ExamNotLoginFragment
import com.ixlavia.easyexam.ui.fragment.HomeCoachFragment
import com.ixlavia.easyexam.ui.fragment.HomeExamFragment
import com.ixlavia.easyexam.ui.fragment.HomePreExamFragment
import com.ixlavia.easyexam.ui.fragment.HomeQuestionFragment
import com.ixlavia.easyexam.ui.fragment.HomeTrainFragment
import com.ixlavia.easyexam.ui.fragment.InvigilateListFragment
import com.ixlavia.easyexam.ui.fragment.MyExamFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The exam, question and coach tabs follow the login state. */
class ExamTabTest : AppTest() {

    /**
     * The order matters: shown returns pages in this order, and they are compared with the
     * expected lists.
     */
    private val tabs = listOf(HomeExamFragment::class.java, HomeQuestionFragment::class.java, HomeCoachFragment::class.java)

    /** The page each tab shows (its one child fragment not hidden). */
    private fun shown(main: MainActivity) = tabs.map { tab ->
        main.supportFragmentManager.fragments.single { tab.isInstance(it) }
            .childFragmentManager.fragments.single { !it.isHidden }.javaClass
    }

    @Test
    fun tabsFollowLoginState() {
        SPUtils.getInstance().put("Policy", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val main = controller.get()
            idle()
            // Logged out, every tab shows the same page.
            assertEquals(List(3) { ExamNotLoginFragment::class.java }, shown(main))
            main.findViewById<View>(R.id.tvTabExam)!!.performClick()
            idle()
            clickText(main.window.decorView, "去登录")
            // The button only starts the identity selection; the test then logs in directly
            // instead of going through it.
            assertEquals(listOf(IdSelectionActivity::class.java.name), startedActivities())

            // A login screen posts the change and closes; the tabs switch when MainActivity resumes.
            fun change(login: () -> Unit, state: Boolean) {
                login()
                LiveEventBus.get<Boolean>("LoginState").post(state)
                controller.pause().resume()
                idle()
            }
            change({ loginTeacher() }, true)
            assertEquals(listOf(InvigilateListFragment::class.java, HomeTrainFragment::class.java, HomePreExamFragment::class.java), shown(main))
            // Logging out is done by resetting the two stored login values directly.
            change({ loginState = false; loginType = 0 }, false)
            assertEquals(List(3) { ExamNotLoginFragment::class.java }, shown(main))
            change({ loginStudent() }, true)
            assertEquals(listOf(MyExamFragment::class.java, HomeTrainFragment::class.java, HomePreExamFragment::class.java), shown(main))
        } finally {
            // In finally, so a failed assertion still tears the activity down.
            controller.pause().stop().destroy()
        }
    }
}

/*
 * Runs a student's exam list in the exam tab against the store. It covers grouping by term, state
 * labels, the time-slot dialog, refresh, error and empty pages, the keep-online heartbeat and an
 * expired login. openMyExams launches MainActivity, switches to the exam tab and finds
 * MyExamFragment among HomeExamFragment's child fragments, then waits for rows. Rows are read as
 * the texts of the RecyclerView's attached children. Because of this, the tall screen set by
 * @Config matters for what they show. Tests change store entries before or between refreshes, then
 * check the screen or the store's per-path hit counts.
 */
package com.ixlavia.easyexam.jobs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.db.AppDatabase
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.loginType
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.fragment.HomeExamFragment
import com.ixlavia.easyexam.ui.fragment.MyExamFragment
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** My exams in the exam tab: terms, state labels, time slots, refresh, retry, empty, heartbeat, expired login. */
@Config(qualifiers = "h2000dp")
class MyExamTest : AppTest() {

    /**
     * Set by openMyExams; any test that reads it must call openMyExams first, or the lateinit read
     * throws.
     */
    private lateinit var main: MainActivity

    /** The exam tab of MainActivity, once the list has come. */
    private fun openMyExams(): View {
        main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.tvTabExam)!!.performClick()
        idle()
        val view = main.supportFragmentManager.fragments.filterIsInstance<HomeExamFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<MyExamFragment>().single().requireView()
        // At least one row with text means the first list reply has arrived and been bound.
        waitUntil("exam list") { rows(view).isNotEmpty() }
        return view
    }

    /**
     * childCount and getChildAt return only the attached views in layout order, not every adapter
     * position.
     */
    private fun rowViews(view: View) = view.findViewById<RecyclerView>(R.id.recyclerView)!!.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * Views with no text at all are dropped, so each entry's first text is the row's title.
     */
    private fun rows(view: View) = rowViews(view).map { texts(it) }.filter { it.isNotEmpty() }

    /**
     * single throws if no row or more than one row starts with that name.
     */
    private fun row(view: View, name: String) = rows(view).single { it[0] == name }

    /** How many keep-online calls the server has had. */
    private fun beats() = store.hits["/app/exam/client/api/cacheUserOnline.do"] ?: 0

    /** Lets [millis] of real time pass (the heartbeat's timer is real) while the main looper runs. */
    private fun runFor(millis: Long) {
        // Each pass runs the looper and then sleeps 20 ms, so runFor(800) makes roughly 40 passes
        // in 800 ms of wall time.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) idle().also { Thread.sleep(20) }
    }

    private fun refresh(view: View) {
        idleFor(1000) // a refresh whose reply came after the last idleFor finishes only as the clock runs
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh() // as a pull does
        // Gives the refresh started above 3000 ms of looper time to get its reply and rebind the
        // list.
        idleFor(3000)
    }

    @Test
    fun examsListedByTermWhileKeptOnline() {
        loginStudent()
        // Marking the user offline first means the last wait can only pass once a keep-online call
        // sets it back.
        store.users.getValue("S1001").online = false
        val view = openMyExams()
        assertEquals(listOf("2022年春季学期", "高等数学", "大学英语", "计算机基础", "管理学原理", "会计学", "法律基础", "2021年秋季学期"),
            rows(view).map { it[0] })
        // The last row is the closed 2021 term header. The next assertion shows that opening it
        // closes the 2022 term, leaving both headers followed by the 2021 exams.
        rowViews(view).last().performClick()
        idle()
        assertEquals(listOf("2022年春季学期", "2021年秋季学期", "思想政治", "英语写作", "大学语文"), rows(view).map { it[0] })
        waitUntil("keep-online heartbeat") { store.users.getValue("S1001").online }
    }

    @Test
    fun stateLabelsEntryWindowsAndTimeSlots() {
        loginStudent()
        val view = openMyExams()
        assertTrue(row(view, "高等数学").containsAll(listOf("考试中", "进入考试"))) // in progress
        // take(3) also pins the order: title, state, then exam mode.
        assertEquals(listOf("大学英语", "待考试", "考试方式：集中网考"), row(view, "大学英语").take(3)) // starts in 20 min: no entry yet
        assertFalse(row(view, "大学英语").contains("进入考试"))
        assertTrue(row(view, "管理学原理").containsAll(listOf("已通过", "考试分数：85分", "(总分100分)")))
        assertFalse(row(view, "管理学原理").contains("进入考试")) // ended this morning
        val soon = row(view, "法律基础") // starts within 5 minutes: a countdown; a remote exam can be entered
        assertTrue(soon.containsAll(listOf("待考试", "考试方式：远程网考", "进入考试")))
        // The countdown text must match as a whole, and its seconds must lie in 1..300, which is
        // within five minutes.
        val seconds = soon.mapNotNull { Regex("(\\d+)S后开始考试").matchEntire(it) }.single().groupValues[1].toInt()
        assertTrue("$seconds", seconds in 1..300)

        // Looking for "更多" only inside that row's view keeps the click off any other row's button.
        clickText(rowViews(view).single { texts(it).firstOrNull() == "计算机基础" }, "更多")
        val slots = texts(dialogWith(R.id.rv_List).window!!.decorView)
        assertTrue(slots.toString(), slots.containsAll(listOf("进行中", "待开始")))
        dialogWith(R.id.rv_List).findViewById<View>(R.id.ivClose)!!.performClick()
        idle()

        rowViews(view).last().performClick()
        idle()
        assertTrue(row(view, "思想政治").containsAll(listOf("未通过", "考试分数：45分")))
        assertTrue(row(view, "英语写作").contains("待审核"))
        assertTrue(row(view, "大学语文").contains("待批改"))
    }

    @Test
    fun eachBeatIsOneKeepOnlineCall() {
        store.users.getValue("S1001").beatTime = 2 // a beat every second
        loginStudent()
        openMyExams()
        waitUntil("five beats") { beats() >= 5 }
        val before = beats()
        // The stored user row changes under a running heartbeat. At one beat a second, 800 ms
        // allows at most one more call, so two or more would mean a second heartbeat loop had
        // started.
        runBlocking(Dispatchers.IO) { AppDatabase.getInstance().userDao().updateBind(1) } // the stored user changes
        runFor(800)
        assertTrue("${beats() - before} calls", beats() - before <= 1)
    }

    @Test
    fun heartbeatStartsAgainAfterANewLoginAndEndsWithTheTab() {
        store.users.getValue("S1001").beatTime = 2
        loginStudent()
        val view = openMyExams()
        waitUntil("a beat") { beats() >= 1 }
        // Kept so the same user can be put back after the expired-login path has run.
        val user = store.users.remove("S1001")!!
        refresh(view)
        waitForToast("您的登录已过期，请重新登录")
        waitUntil("stored user cleared") { runBlocking(Dispatchers.IO) { AppDatabase.getInstance().userDao().loadUserIdBlocking() } == null }
        store.users["S1001"] = user
        loginStudent()
        LiveEventBus.get<Boolean>("LoginState").post(true) // as the login screen does
        runFor(1500) // past what the new login itself stirs up
        val after = beats()
        waitUntil("beats going on after the new login") { beats() > after }

        val tab = main.supportFragmentManager.fragments.filterIsInstance<HomeExamFragment>().single().childFragmentManager
        val fragment = tab.fragments.filterIsInstance<MyExamFragment>().single()
        // mainTask is private and is read by reflection before the fragment goes, since after
        // removal the fragment is no longer in the manager.
        val task = MyExamFragment::class.java.getDeclaredField("mainTask").apply { isAccessible = true }.get(fragment) as ThreadUtils.Task<*>
        tab.beginTransaction().remove(fragment).commitNow()
        // Removing the fragment must cancel its heartbeat task.
        assertTrue(task.isCanceled)
    }

    @Test
    fun countdownStaysWithItsExamWhenTheListChanges() {
        loginStudent()
        val view = openMyExams()
        fun countdowns() = rows(view).flatten().filter { it.endsWith("S后开始考试") }
        assertEquals(1, countdowns().size) // 法律基础 starts within five minutes
        store.appts.getValue("A1006").slots = arrayOf(intArrayOf(60, 150)) // now an hour later
        refresh(view)
        waitUntil("countdown gone") { countdowns().isEmpty() }
        // Waiting two more seconds and checking again shows that no leftover countdown timer puts
        // the text back on another row.
        idleFor(2000)
        assertEquals(emptyList<String>(), countdowns())
    }

    @Test
    fun refreshRetryAndEmpty() {
        loginStudent()
        val view = openMyExams()
        val exam = store.appts.getValue("A1001")
        val slots = exam.slots
        exam.slots = null // the server fails on this exam
        refresh(view)
        waitUntil("error page") { texts(view).contains("服务器好像出了点问题，请稍后再试") }
        // Slots are restored before the retry, so the retry gets a good reply and the list
        // returns.
        exam.slots = slots
        clickText(view, "加载失败，请点我重试")
        waitUntil("list again") { rows(view).any { it[0] == "高等数学" } }

        // With no appointments left for S1001, the reply is an empty list, and the page shows only
        // the empty-data text.
        store.appts.values.removeIf { it.userId == "S1001" }
        refresh(view)
        waitUntil("empty page") { texts(view) == listOf("暂无数据") }
    }

    @Test
    fun expiredLoginLogsOutToIdentitySelection() {
        loginStudent()
        val view = openMyExams()
        store.users.remove("S1001") // the server no longer knows the user: 400
        refresh(view)
        waitForToast("您的登录已过期，请重新登录")
        // The login flags are reset and identity selection is started, while MainActivity itself
        // stays open.
        assertFalse(loginState)
        assertEquals(0, loginType)
        assertTrue(startedActivities().contains(IdSelectionActivity::class.java.name))
        assertFalse(main.isFinishing)
        waitUntil("stored user cleared") {
            runBlocking(Dispatchers.IO) { AppDatabase.getInstance().userDao().loadUserIdBlocking() } == null
        }
    }
}

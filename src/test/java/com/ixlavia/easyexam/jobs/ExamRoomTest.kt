/*
 * Checks the teacher's exam room screen for sessions placed at chosen minutes around now, and
 * whether its scan button opens the scanner. openRoom calls the store's private span method by
 * reflection to turn minute offsets into the start and end times the room is launched with. It
 * then waits until the room's detail has loaded. The status label and the scan gate depend on
 * where now falls in that span. The last test adds the two list pages, built with null arguments,
 * to a host activity by themselves.
 */
package com.ixlavia.easyexam.jobs

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.InvigilateSignAdapter
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.InvigilateActivity
import com.ixlavia.easyexam.ui.ScanCodeActivity
import com.ixlavia.easyexam.ui.fragment.InvigilateNotScanFragment
import com.ixlavia.easyexam.ui.fragment.InvigilateScanFragment
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.xw.repo.XEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import java.text.SimpleDateFormat
import java.util.Locale

/** The exam room (detail, status label, signed/unsigned tabs, student search, scan button) and its scan window. */
class ExamRoomTest : AppTest() {

    @Test
    fun roomShowsDetailTabsSearchAndScan() {
        // An offset of -30..60 puts now 30 minutes into a 90-minute session.
        val room = openRoom("R103", -30, 60) // in progress: 王五, 张三 signed, 李四 not
        assertTrue(texts(room).containsAll(listOf("考试中", "考试科目：高等数学", "所属考点：越秀考点",
            "报考人数：3", "已签到人数：2", "未签到人数：1")))
        // The first page lists unsigned students only, and it loads after the detail, so the test
        // polls for it.
        waitUntil("unsigned list") { texts(room).contains("李四") }
        assertFalse(texts(room).contains("张三"))

        // Page 1 of the ViewPager2 is the signed list.
        room.findViewById<ViewPager2>(R.id.viewPager)!!.currentItem = 1
        idle()
        val signed = room.supportFragmentManager.fragments.first { it is InvigilateScanFragment }.requireView()
        // Sorted, because the test does not check the order the list comes in.
        assertEquals(listOf("张三", "王五"), names(signed).sorted())
        val search = signed.findViewById<XEditText>(R.id.etSearch)!!
        signed.findViewById<View>(R.id.ivSearch)!!.performClick()
        // An empty search is refused with a toast.
        waitForToast("请输入考生姓名或学号")
        search.setText("王")
        signed.findViewById<View>(R.id.ivSearch)!!.performClick()
        // Polled because the list changes some time after the click, not at once.
        waitUntil("search by name") { names(signed) == listOf("王五") }
        search.setText("20220526001")
        signed.findViewById<View>(R.id.ivSearch)!!.performClick()
        waitUntil("search by number") { names(signed) == listOf("张三") }
        // Clearing the box brings back the full list after a plain idle, without pressing search.
        search.setText("")
        idle()
        assertEquals(listOf("张三", "王五"), names(signed).sorted())

        scan(room)
        // Inside the window, the scan button starts the scanner screen directly.
        assertEquals(ScanCodeActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    @Test
    fun scanIsAllowedFromThirtyMinutesBeforeTheStartUntilTheEnd() {
        loginTeacher()
        /** Moves a session of plan TERM2022A to start [minutes] from now (the server counts minutes from its start) and opens it. */
        fun openIn(index: Int, minutes: Int): InvigilateActivity {
            val session = store.plans[0].sessions[index]
            // The server counts whole minutes: keep the room's own request within the minute counted here.
            while ((System.currentTimeMillis() - store.base) % 60000 > 45000) Thread.sleep(100)
            // Whole minutes since store.base plus the offset: with 125.3 minutes elapsed and
            // minutes 30, start is 155 and end is 245.
            session.start = ((System.currentTimeMillis() - store.base) / 60000).toInt() + minutes
            session.end = session.start + 90
            return openRoom(session.room, session.start, session.end)
        }
        // 30 minutes ahead is the earliest point at which scanning is allowed.
        val soon = openIn(2, 30) // 第二考场
        assertTrue(texts(soon).contains("即将开始"))
        scan(soon)
        assertEquals(ScanCodeActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)

        // 31 minutes ahead is one minute outside the window, so scanning is refused with a toast
        // and nothing starts.
        val later = openIn(3, 31) // the later 第一考场
        assertTrue(texts(later).contains("待考试"))
        scan(later)
        waitForToast("该场考试暂未开始，暂时无法打卡签到。请在开考前30分钟开始进行打卡签到")
        // null means no activity start was recorded.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // This session ended 150 minutes ago.
        val ended = openRoom("R101", -240, -150)
        assertTrue(texts(ended).contains("已结束"))
        // After the end, the scan button is hidden rather than refused.
        assertFalse(ended.findViewById<CommonTitleBar>(R.id.titleBar)!!.rightImageButton.isShown)
    }

    @Test
    fun pagesOfARoomWithoutStudentListsShowEmpty() {
        loginTeacher()
        val host = launch(IdSelectionActivity::class.java)
        listOf(InvigilateNotScanFragment.newInstance(null, "TERM2022A", "R103", null, null, "2", "0"),
            InvigilateScanFragment.newInstance(null, "TERM2022A", "R103", null, null, "2", "0")).forEach { page ->
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            // The page's only visible text must be the empty-state label.
            assertEquals(listOf("暂无数据"), texts(page.requireView()))
        }
    }

    private fun names(page: View) =
        (page.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as InvigilateSignAdapter).data.mapNotNull { it.USER_NAME }

    private fun scan(room: InvigilateActivity) {
        // The scan button is the title bar's right image button.
        room.findViewById<CommonTitleBar>(R.id.titleBar)!!.rightImageButton.performClick()
        idle()
    }

    /** Opens the session of plan TERM2022A in [roomId] that runs [start]..[end] minutes from the server's start. */
    private fun openRoom(roomId: String, start: Int, end: Int): InvigilateActivity {
        // Logs in again only when the teacher is not online in the store;
        // roomShowsDetailTabsSearchAndScan relies on this for its login.
        if (store.users["T2001"]!!.online.not()) loginTeacher()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION)
        // span is private in Store, so it is called by reflection; it returns two millisecond
        // times, start first, for the minute offsets.
        val span = Store::class.java.getDeclaredMethod("span", Int::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(store, start, end) as LongArray
        // Minute precision, so the room gets times without seconds.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        InvigilateActivity.startActivity(RuntimeEnvironment.getApplication(), "TERM2022A", roomId, fmt.format(span[0]), fmt.format(span[1]))
        // The exam point taken from the store shows that the detail reply has arrived.
        return launchStarted(InvigilateActivity::class.java).also { room ->
            waitUntil("room detail") { texts(room).contains("所属考点：" + store.rooms[roomId]!!.point) }
        }
    }
}

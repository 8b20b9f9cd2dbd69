package com.ixlavia.easyexam.jobs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.InvigilateListAdapter
import com.ixlavia.easyexam.ui.InvigilateActivity
import com.ixlavia.easyexam.ui.MainActivity
import com.ixlavia.easyexam.ui.fragment.InvigilateListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A teacher's exam tab lists plans and rooms; expand/collapse, the subject dialog, opening a room. */
class InvigilateListTest : AppTest() {

    /**
     * The adapter's data holds a row for each plan plus a row for each room of the open plan, so
     * its size shows what is expanded. Here that is 1 + 4 + 1 = 6 on open, 1 + 1 + 1 = 3 with only
     * the second plan open, and 2 with both closed.
     */
    @Test
    fun plansAndRoomsExpandShowSubjectsAndOpenARoom() {
        store.appts["A2004"]!!.project = "财务管理" // the later session of 第一考场 gets two subjects
        loginTeacher()
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.tvTabExam)!!.performClick()
        idle()
        val root = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .first { it is InvigilateListFragment }.requireView()
        val rv = root.findViewById<RecyclerView>(R.id.recyclerView)!!
        val adapter = rv.adapter as InvigilateListAdapter
        // The first plan opens with its four rooms, the second stays closed.
        waitUntil("plans") { adapter.data.size == 6 }
        assertTrue(texts(root).containsAll(listOf("2022年春季学期", "第三考场", "考试中", "所属考点：越秀考点")))

        // Row 4 is the last room of the first plan, session A2004, which now has two subjects and
        // so offers the subject dialog.
        row(rv, 4).findViewById<View>(R.id.subjectOther)!!.performClick()
        idle()
        val dialog = dialogWith(R.id.rv_List)
        waitUntil("subjects") { texts(dialog.window!!.decorView).containsAll(listOf("会计学", "财务管理")) }
        dialog.findViewById<View>(R.id.ivClose)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)

        // Row 5 is the second plan's header, which is the last row while the first plan is open.
        click(rv, 5) // opening the second plan closes the first
        assertEquals(3, adapter.data.size)
        click(rv, 0) // and opening the first closes the second again
        click(rv, 0) // a second tap collapses it
        assertEquals(2, adapter.data.size)

        // With both plans closed, row 1 is the second plan and row 2 becomes its single room.
        click(rv, 1)
        click(rv, 2)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(InvigilateActivity::class.java.name, intent.component?.className)
        assertEquals("TERM2022S", intent.getStringExtra("TeamId"))
        assertEquals("R102", intent.getStringExtra("ExamRoomId"))
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row is
     * scrolled in and given a layout pass first.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        idleFor(50)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(rv: RecyclerView, position: Int) {
        row(rv, position).performClick()
        idle()
    }
}

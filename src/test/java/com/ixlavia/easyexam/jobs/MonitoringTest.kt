/*
 * Drives one student's exam monitor for appointment A1003 through the push commands it receives on
 * the "OperType" LiveEventBus channel. It checks both the screen and what the server's store
 * recorded. The test opens the monitor, then waits for the push URL and the first camera-state
 * report. It then posts "1", "4", "2" and "3" in that order. Each step waits for its toast before
 * the next, because the next assertion reads state the previous command left behind.
 */
package com.ixlavia.easyexam.jobs

import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.ui.CameraFrameActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Exam monitoring follows the push commands and reports to the server. */
class MonitoringTest : AppTest() {

    @Test
    fun monitoringFollowsPushCommandsAndReports() {
        loginStudent()
        CameraFrameActivity.startActivity(RuntimeEnvironment.getApplication(), "A1003")
        val camera = launchStarted(CameraFrameActivity::class.java)
        waitUntil("push url") { camera.mLiveStreamingURL != null }
        // The URL ends in the appointment id and the logged-in student's id joined by an
        // underscore: A1003 and S1001 give A1003_S1001.
        assertEquals("rtmp://api-host.example/live/A1003_S1001", camera.mLiveStreamingURL)
        // Comparing the whole list means exactly one camera-state report of "1" so far, not a
        // repeat.
        waitUntil("camera state report") { store.cameraStates["A1003"] == listOf("1") }

        val command = LiveEventBus.get<String>("OperType")
        command.post("1") // start
        waitForToast("考试监控开始")
        // Push-state reports are kept under "student/appointment", so here under S1001/A1003.
        waitUntil("stream state report") { store.pushStates["S1001/A1003"] == listOf("1") }
        command.post("4") // screenshot
        waitForToast("图片上传成功")
        assertEquals(1, store.screenshots.getValue("A1003").size)
        command.post("2") // stop
        waitForToast("停止考试监控已完成")
        assertFalse(camera.mLiveStreamingOn)
        command.post("3") // the exam is over
        // Command "3" only raises the dialog; the activity finishes once its exit button is
        // clicked.
        val dialog = latestDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains("本场考试已结束，请退出考试监控"))
        clickText(dialog.window!!.decorView, "退出考试监控")
        assertTrue(camera.isFinishing)
    }
}

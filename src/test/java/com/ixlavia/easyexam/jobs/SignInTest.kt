/*
 * Covers sign-in from the teacher's side: scanning a student's QR code, the location check against
 * the geocoded exam address, the face check, manual sign-in from the unsigned list and the sign
 * detail of a signed row. The helpers feed in what devices would give. decode passes text to the
 * private CaptureHelper. locate calls the activity's location and geocoding callbacks with a proxy
 * fix and a built geocode result. photoAndConfirm writes the photo file and answers the camera
 * request. start formats the first value of the store's private span(start, end) as "yyyy-MM-dd
 * HH:mm", the time the screens take. A scan leads to ExamLocationActivity, then
 * FaceDiscernActivity.
 */
package com.ixlavia.easyexam.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixlavia.easyexam.AppTest
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.app.Constants
import com.ixlavia.easyexam.ui.ExamLocationActivity
import com.ixlavia.easyexam.ui.FaceDiscernActivity
import com.ixlavia.easyexam.ui.InvigilateActivity
import com.ixlavia.easyexam.ui.InvigilateDetailActivity
import com.ixlavia.easyexam.ui.ScanCodeActivity
import com.ixlavia.easyexam.ui.fragment.InvigilateNotScanFragment
import com.ixlavia.easyexam.ui.fragment.InvigilateScanFragment
import com.king.zxing.CaptureHelper
import com.tencent.lbssearch.`object`.result.Address2GeoResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import java.io.File
import java.lang.reflect.Proxy
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale

/** QR sign-in, manual sign-in and the sign detail; the QR text split, the 500 m check and the face results. */
class SignInTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The exam address shown for room R103; the stored position is the fix's own address, without
     * the room name.
     */
    private val address = "广东省广州市越秀区中山五路20号第三考场"

    @Test
    fun scannedEntryCodeLeadsThroughLocationAndFaceToASignIn() {
        // The store keeps each code as its appointment id and an expiry in epoch millis, here 60 s
        // from now.
        store.qrCodes["CODE1"] = arrayOf("A2001", (System.currentTimeMillis() + 60000).toString())
        val scan = openScan("R103", -30, 60)
        // The part after the first '=' is the code sent, here CODE1.
        decode(scan, "https://api-host.example/app/exam/qrcode?code=CODE1")
        waitUntil("exam address") { scan.isFinishing }
        val location = launchStarted(ExamLocationActivity::class.java)
        assertEquals(address, text(location, R.id.examAddress))
        // 0.002 degrees of latitude is about 220 m, at roughly 111 km per degree, so inside the
        // 500 m limit.
        locate(location, 0.002)
        location.findViewById<View>(R.id.tvNext)!!.performClick()
        waitUntil("position recorded") { location.isFinishing }
        assertEquals("1", store.appts["A2001"]!!.positionState)
        // This is the fix's province, city, district, street and number joined: 广东省, 广州市, 越秀区,
        // 中山五路 and 20号.
        assertEquals("广东省广州市越秀区中山五路20号", store.appts["A2001"]!!.position)

        val face = launchStarted(FaceDiscernActivity::class.java)
        photoAndConfirm(face, photo("S1002"))
        // S1002's own photo passes, the retake buttons go away and the appointment gets a sign
        // time.
        assertEquals("识别通过，请进入考场参加考试", text(face, R.id.tvFaceState))
        assertFalse(face.findViewById<View>(R.id.llOperation)!!.isShown)
        assertNotEquals(0L, store.appts["A2001"]!!.signTime)
    }

    @Test
    fun signButtonOnAnUnsignedRowStartsTheLocationSignIn() {
        // 第二考场 starts in 20 minutes; 张三 is also in 第三考场's exam now, already signed there.
        val room = openRoom("R102", 20, 110)
        // The first page of the room lists the students not yet signed in.
        val unsigned = room.supportFragmentManager.fragments.first { it is InvigilateNotScanFragment }.requireView()
        waitUntil("unsigned list") { texts(unsigned).contains("张三") }
        val rows = unsigned.findViewById<RecyclerView>(R.id.recyclerView)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }.single { texts(it).contains("张三") }
            .findViewById<View>(R.id.tvSignIn)!!.performClick()
        idle()
        val location = launchStarted(ExamLocationActivity::class.java)
        waitUntil("exam address") { text(location, R.id.examAddress).isNotEmpty() }
        assertEquals("广东省广州市天河区天河路100号第二考场", text(location, R.id.examAddress))
        locate(location, 0.001)
        location.findViewById<View>(R.id.tvNext)!!.performClick()
        waitUntil("position recorded") { location.isFinishing }
        assertEquals("1", store.appts["A1002"]!!.positionState)
        // The face screen gets the student of the tapped row as its UserId.
        assertEquals("S1001", launchStarted(FaceDiscernActivity::class.java).intent.getStringExtra("UserId"))
    }

    @Test
    fun signedRowOpensItsSignDetail() {
        val room = openRoom("R103", -30, 60)
        // Page 1 of the pager is the signed list.
        room.findViewById<ViewPager2>(R.id.viewPager)!!.currentItem = 1
        idle()
        val signed = room.supportFragmentManager.fragments.first { it is InvigilateScanFragment }.requireView()
        row(signed, 0).performClick() // 张三
        idle()
        val detail = launchStarted(InvigilateDetailActivity::class.java)
        waitUntil("sign detail") { texts(detail).contains("张三") }
        // The detail shows the student, subject, exam point, room, sign state and the recorded
        // position.
        assertTrue(texts(detail).containsAll(listOf("20220526001", "高等数学", "越秀考点", "第三考场", "已签到",
            "位置有效", "广东省广州市越秀区中山五路20号")))
    }

    @Test
    fun scannedTextSendsThePartAfterTheFirstEqualsSign() {
        // An expiry of 0 means the code has already expired.
        store.qrCodes["OLD"] = arrayOf("A2001", "0")
        val scan = openScan("R103", -30, 60)
        // Empty text is rejected on the spot with the wrong-code toast.
        decode(scan, "")
        assertEquals("二维码有误，请联系老师", latestToast())
        // Text with no '=' is dropped without a request or a toast, as the count of two toasts
        // below shows.
        decode(scan, "no code in here") // not sent at all
        // Only the first '=' splits the text, so OLD=tail is what gets sent; the reply is the
        // expired-code toast.
        decode(scan, "https://api-host.example/app/exam/qrcode?code=OLD=tail")
        waitForToast("二维码已过期，请考生刷新后重新出示")
        assertEquals(2, ShadowToast.shownToastCount())
        // After a failed code the scanner stays open for another try.
        assertFalse(scan.isFinishing)
    }

    @Test
    fun positionCountsOnlyWithin500Metres() {
        loginTeacher()
        ExamLocationActivity.startActivity(app, "S1002", "R103", start(-30, 60))
        val location = launchStarted(ExamLocationActivity::class.java)
        waitUntil("exam address") { text(location, R.id.examAddress) == address }
        val valid = "偏差500米以内，位置有效，继续下一步"
        val invalid = "偏差500米以上，位置无效，重新定位"
        locate(location, 0.0044) // about 490 m
        assertEquals(valid, text(location, R.id.tvNext))
        locate(location, 0.0046) // about 510 m
        assertEquals(invalid, text(location, R.id.tvNext))
        locate(location, 0.001)
        // A geocode callback with no result makes the position invalid, even after a good fix.
        location.onSuccess(0, null)
        assertEquals(invalid, text(location, R.id.tvNext))
        locate(location, 0.001)
        // A failed location fix, error 404 here, makes it invalid too.
        location.onLocationChanged(null, 404, "no fix")
        assertEquals(invalid, text(location, R.id.tvNext))
        // Clicking while invalid starts a new fix instead of recording a position, so
        // positionState stays null.
        location.findViewById<View>(R.id.tvNext)!!.performClick()
        waitForToast("正在重新定位")
        idleFor(500)
        assertNull(store.appts["A2001"]!!.positionState)
        assertFalse(location.isFinishing)
    }

    @Test
    fun faceChecksBelowThePassRateShowWhy() {
        loginTeacher()
        val start = start(20, 110) // 第二考场: 张三, 李四, 王五
        fun check(userId: String, photo: ByteArray): FaceDiscernActivity {
            FaceDiscernActivity.startActivity(app, userId, "R102", start)
            return launchStarted(FaceDiscernActivity::class.java).also { photoAndConfirm(it, photo) }
        }
        // S1003 checked with S1001's photo matches at 0%, so the retake stays offered.
        val unsure = check("S1003", photo("S1001"))
        assertEquals("验证不通过，请重新拍摄", text(unsure, R.id.tvFaceState))
        assertEquals("注：识别度：0%，认证失败，请确保摄像头对准学生人脸，能够清晰拍摄到学生的完整人脸，再重试一次。", text(unsure, R.id.tvFaceStateInfo))
        assertTrue(unsure.findViewById<View>(R.id.llOperation)!!.isShown) // the retake stays offered
        // With S1002's photo removed from the store, the check reports that no ID photo has been
        // uploaded.
        store.users["S1002"]!!.photo = null
        assertEquals("注：学员证件照未上传，请联系分校管理员老师上传该学员的证件照", text(check("S1002", photo("S1001")), R.id.tvFaceStateInfo))
        // S1004 is not in this session, and its appointment A3002 stays unsigned.
        assertEquals("注：该考生不是本场次学员，不能扫码打卡", text(check("S1004", photo("S1001")), R.id.tvFaceStateInfo))
        assertEquals(0L, store.appts["A3002"]!!.signTime)

        FaceDiscernActivity.startActivity(app, "S1003", "R102", start)
        launchStarted(FaceDiscernActivity::class.java).findViewById<View>(R.id.tvConfirm)!!.performClick()
        // Confirming before any photo has been taken only raises a toast.
        assertEquals("请先拍照", latestToast())
    }

    /**
     * The store keeps photos Base64-encoded; they are decoded to the raw bytes the camera file
     * holds.
     */
    private fun photo(userId: String) = Base64.getDecoder().decode(store.users[userId]!!.photo)

    /** Takes a photo through the camera (the result the camera app would give) and sends it. */
    private fun photoAndConfirm(face: FaceDiscernActivity, photo: ByteArray) {
        // The permission is granted before the click, so the click opens the camera instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        face.findViewById<View>(R.id.rlCamera)!!.performClick()
        idle()
        // The file is in place before the camera result is delivered, so the activity finds the
        // photo when it handles the result.
        File(Constants.appRootPath + "/face.png").writeBytes(photo)
        val camera = shadowOf(face).nextStartedActivityForResult
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        idle()
        face.findViewById<View>(R.id.tvConfirm)!!.performClick()
        waitUntil("face result") { text(face, R.id.tvFaceState).isNotEmpty() }
    }

    /** A location fix, then the exam address geocoded [degrees] of latitude north of it. */
    private fun locate(activity: ExamLocationActivity, degrees: Double) {
        val parts = mapOf("getLatitude" to 23.1291, "getLongitude" to 113.2644, "getProvince" to "广东省", "getCity" to "广州市",
            "getDistrict" to "越秀区", "getStreet" to "中山五路", "getStreetNo" to "20号", "getAddress" to "中山五路20号")
        // The proxy answers each TencentLocation getter by method name from parts; getters not in
        // the map return null.
        val fix = Proxy.newProxyInstance(TencentLocation::class.java.classLoader, arrayOf(TencentLocation::class.java)) { _, method, _ -> parts[method.name] }
        activity.onLocationChanged(fix as TencentLocation, 0, "")
        // The geocode reply comes after the fix, and the distance is measured between the two.
        activity.onSuccess(0, Address2GeoResultObject().apply {
            // Only latitude moves, so the gap is about degrees × 111 km; for example, 0.0046 gives
            // about 510 m.
            result = Address2GeoResultObject.Address2GeoResult().apply { latLng = LatLng(23.1291 + degrees, 113.2644) }
        })
        idle()
    }

    private fun decode(scan: ScanCodeActivity, text: String) {
        (ScanCodeActivity::class.java.getDeclaredField("mCaptureHelper").apply { isAccessible = true }.get(scan) as CaptureHelper).onDecoded(text)
        // Runs the looper so the decoded text's request and toast are handled.
        idle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun row(page: View, position: Int) =
        page.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * span is private on the store and is reached by reflection; element 0 is the start time in
     * millis.
     */
    private fun start(start: Int, end: Int) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(
        (Store::class.java.getDeclaredMethod("span", Int::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(store, start, end) as LongArray)[0])

    private fun openScan(roomId: String, start: Int, end: Int): ScanCodeActivity {
        loginTeacher()
        ScanCodeActivity.startActivity(app, roomId, start(start, end))
        return launchStarted(ScanCodeActivity::class.java)
    }

    private fun openRoom(roomId: String, start: Int, end: Int): InvigilateActivity {
        loginTeacher()
        // Coarse location is granted before the room opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        InvigilateActivity.startActivity(app, "TERM2022A", roomId, start(start, end), null)
        // The room is ready once its detail shows "所属考点：" followed by that room's exam point from
        // the store.
        return launchStarted(InvigilateActivity::class.java).also { room ->
            waitUntil("room detail") { texts(room).contains("所属考点：" + store.rooms[roomId]!!.point) }
        }
    }
}

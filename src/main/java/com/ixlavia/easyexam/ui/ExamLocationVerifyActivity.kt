/*
 * Checks that the candidate's current province matches the exam area given by the caller, and only
 * then lets them go on to the camera explanation screen. The companion startActivity packs six
 * strings into the intent, and initView reads them back, sets up the map and a single-shot Tencent
 * location request, then either fires that request or asks for permission. onLocationChanged
 * compares the reported province with mExamArea and rewrites the text and colour of the tvNext
 * button. The click handler then acts on that exact text, so the button label also serves as the
 * screen's state.
 */
package com.ixlavia.easyexam.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.base.BaseActivity
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * 考位验证
 */

class ExamLocationVerifyActivity : BaseActivity(), TencentLocationListener {
    /**
     * These strings come from the intent extras in initView; all of them except mExamArea are
     * passed unchanged to OpenCameraExplainActivity.
     */
    private var mSubjectName: String? = null
    private var mExamDuration: String? = null
    private var mPassScore: String? = null
    private var mTotalScore: String? = null
    private var mAppointmentId: String? = null
    /**
     * The expected province, used in the explanation text and compared for exact equality in
     * onLocationChanged.
     */
    private var mExamArea: String? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_exam_location_verify
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The keys must match the ones written in startActivity; a missing key leaves its field
        // null.
        mSubjectName = intent.extras?.getString("SubjectName")
        mExamDuration = intent.extras?.getString("ExamDuration")
        mPassScore = intent.extras?.getString("PassScore")
        mTotalScore = intent.extras?.getString("TotalScore")
        mAppointmentId = intent.extras?.getString("AppointmentId")
        mExamArea = intent.extras?.getString("ExamArea")


        // The title bar's left button is treated as back; it closes the activity.
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }

        // A null mExamArea is printed by the string template as the text "null".
        findViewById<TextView>(R.id.tvExplain).text = "根据本次考试要求，考生本人必须在$mExamArea" +
                "范围内参加考试，不在$mExamArea" +
                "范围内的不允许参加考试。若有疑问，请联系你的班主任"


        // Zoom level 18 and the my-location layer are set once here, before any location result
        // arrives.
        mMap = findViewById<MapView>(R.id.mapView).map
        mMap?.run {
            moveCamera(CameraUpdateFactory.zoomTo(18f))
            isMyLocationEnabled = true
        }

        // If getInstance throws, the error is only logged and mLocationManager stays null, so
        // every later request is skipped by the null checks.
        try {
            mLocationManager = TencentLocationManager.getInstance(this)
        } catch (e: Exception) {
            e.printStackTrace();
        }
        // The coordinate type is set before any request is made with this manager.
        mLocationManager?.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        // A single request object, with GPS allowed and indoor mode on, is reused for the first
        // attempt, retries and requests made after permission is granted.
        request = TencentLocationRequest.create()
        request?.setAllowGPS(true)
        request?.setIndoorLocationMode(true)

        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // The handler compares the visible label against literal strings, so each label set
            // elsewhere must match these exactly. The area-mismatch label matches no branch, so
            // clicking it does nothing.
            if (findViewById<TextView>(R.id.tvNext).text.toString() == "进入下一步，继续获取授权码") {
                OpenCameraExplainActivity.startActivity(
                    this,
                    mSubjectName,
                    mExamDuration,
                    mPassScore,
                    mTotalScore,
                    mAppointmentId
                )
            } else if (findViewById<TextView>(R.id.tvNext).text.toString() == "定位失败，请重新定位") {
                // 注册单次定位请求
                if (mLocationManager != null && request != null)
                    // This is a retry, and its result comes back through onLocationChanged on the
                    // main looper.
                    mLocationManager!!.requestSingleFreshLocation(
                        request,
                        this,
                        Looper.getMainLooper()
                    );
            } else if (findViewById<TextView>(R.id.tvNext).text.toString() == "请打开定位权限，获取定位") {
                authPermission()
            }
        }


        // Only fine location is checked here. If it is granted, the request fires at once;
        // otherwise the button turns red and asks for permission, and a click then leads to
        // authPermission.
        if (SoulPermission.getInstance()
                .checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION).isGranted
        ) {
            if (mLocationManager != null && request != null)
                mLocationManager!!.requestSingleFreshLocation(request, this, Looper.getMainLooper());
        } else {
            findViewById<TextView>(R.id.tvNext).setBackgroundColor(Color.parseColor("#DD2526"))
            findViewById<TextView>(R.id.tvNext).text = "请打开定位权限，获取定位"
        }

    }

    override fun initData() {
    }

    /**
     * Required by TencentLocationListener, but status changes are ignored.
     */
    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    /**
     * Stays null when getInstance failed in initView.
     */
    var mLocationManager: TencentLocationManager? = null
    private var mMap: TencentMap? = null

    /**
     * The MapView gets its lifecycle calls forwarded from the activity's own resume, pause and
     * destroy.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume();
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }

    /**
     * Requests fine location and audio recording together. The success callback runs only when
     * both are granted, and a refusal of either one opens the reminder dialog.
     */
    fun authPermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(
            Permissions.build(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO
            ),
            object : CheckRequestPermissionsListener {
                override fun onAllPermissionOk(allPermissions: Array<out Permission>?) {
                    if (mLocationManager != null && request != null)
                        mLocationManager!!.requestSingleFreshLocation(
                            request,
                            this@ExamLocationVerifyActivity,
                            Looper.getMainLooper()
                        );
                }

                // The dialog offers cancel, which leaves the button on its permission prompt, or a
                // retry.
                override fun onPermissionDenied(refusedPermissions: Array<out Permission>?) {
                    val dialog = EnsureDialog()
                    dialog.title("授权提醒").message("请给予权限，否则功能无法正常使用")
                        .cancelBtn("取消", object : DialogBtnClickListener<EnsureDialog> {
                            override fun onBtnClick(clicked: EnsureDialog?, which: Int, data: Any?) {
                                dialog.dismiss()
                                return
                            }
                        }).confirmBtn("重新授权", object : DialogBtnClickListener<EnsureDialog> {
                            override fun onBtnClick(clicked: EnsureDialog?, which: Int, data: Any?) {
                                dialog.dismiss()
                                // The retry calls authPermission again, so the dialog can come
                                // back each time the user refuses.
                                authPermission()
                                return
                            }
                        })
                    dialog.showInActivity(this@ExamLocationVerifyActivity)
                }
            })
    }

     /**
      * Created in initView, and null only before initView has run.
      */
     var request: TencentLocationRequest? = null

    /**
     * 定位回调
     */
    override fun onLocationChanged(tencentLocation: TencentLocation?, error: Int, reason: String?) {
        // The error code and reason are not read. The outcome depends only on whether a location
        // came back and whether it has a province.
        if (tencentLocation != null) {
            // A location without a province counts as a failure, so the user gets the retry label.
            if (tencentLocation.province.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvNext).setBackgroundColor(Color.parseColor("#DD2526"))
                findViewById<TextView>(R.id.tvNext).text = "定位失败，请重新定位"
            } else {
                findViewById<TextView>(R.id.tvLocation).text =
                    "你所在的位置：${tencentLocation.province}"
                // The comparison is an exact string match: an area "X省" matches only a province of
                // "X省", not "X".
                if (tencentLocation.province == mExamArea) {
                    findViewById<TextView>(R.id.tvNext).setBackgroundColor(Color.parseColor("#2C76F0"))
                    findViewById<TextView>(R.id.tvNext).text = "进入下一步，继续获取授权码"
                } else {
                    findViewById<TextView>(R.id.tvNext).setBackgroundColor(Color.parseColor("#DD2526"))
                    findViewById<TextView>(R.id.tvNext).text = "考试地点不符合要求，无法参加考试"
                }
                // The camera's current target object is reused by overwriting its latitude and
                // longitude, and the map is then centred on the new point.
                mMap?.let { map ->
                    val position = map.cameraPosition.target //获取地图中心锚点
                    position.latitude = tencentLocation.latitude
                    position.longitude = tencentLocation.longitude
                    map.moveCamera(CameraUpdateFactory.newLatLng(position)) //移动地图中心点
                    // The info window is turned off in the options and turned on again on the
                    // added marker, then shown at once without a tap.
                    val markerOptions = MarkerOptions(position);//设置位置参数
                    markerOptions.infoWindowEnable(false);//设置不可以显示infowindow内容
                    markerOptions.snippet("你所在位置：${tencentLocation.address}");//infowindow显示的内容
                    val marker = map.addMarker(markerOptions) //添加marker并得到marker对象
                    marker.isInfoWindowEnable = true //使得可以显示infowindow内容

                    marker.showInfoWindow() //主动显示infowindow，默认只有点击的时候才显示
                }

            }
        } else {
            // A null location gets the same retry label as a location with no province.
            findViewById<TextView>(R.id.tvNext).setBackgroundColor(Color.parseColor("#DD2526"))
            findViewById<TextView>(R.id.tvNext).text = "定位失败，请重新定位"
        }

    }

    companion object {
        /**
         * @param subjectName 考试课程
         * @param examDuration 考试时长
         * @param passScore 考试通过分数
         * @param totalScore 考试总成绩
         * @param appointmentId 考试预约id
         * @param examArea 考位地点
         */
        fun startActivity(
            context: Context,
            subjectName: String?,
            examDuration: String?,
            passScore: String?,
            totalScore: String?,
            appointmentId: String?,
            examArea: String?
        ) {
            // The context is used only to build the intent's component; the launch itself goes
            // through ActivityUtils.
            val intent = Intent(context, ExamLocationVerifyActivity::class.java)
            val bundle = Bundle()
            bundle.putString("SubjectName", subjectName)
            bundle.putString("ExamDuration", examDuration)
            bundle.putString("PassScore", passScore)
            bundle.putString("TotalScore", totalScore)
            bundle.putString("AppointmentId", appointmentId)
            // The keys must match the ones read in initView.
            bundle.putString("ExamArea", examArea)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }
}

/*
 * Checks whether the device's current position lies within 500 metres of an exam-room address, and
 * only then lets the user continue to face verification. initView sets up the map, the location
 * manager, the request and the geocoder, then gets the ScanQrCodeBean in one of two ways: from the
 * intent extras for open type 1, or through the view model's scanQrCode for open type 2. Once the
 * bean is known, a single location fix is requested. onLocationChanged stores the fix and geocodes
 * the bean's address, and onSuccess compares the two points and sets the tvNext button's text and
 * colour. Tapping tvNext either submits the position through clockPosition or asks for a new fix,
 * and a check result of "0" opens FaceDiscernActivity.
 */
package com.ixlavia.easyexam.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.bean.ScanQrCodeBean
import com.ixlavia.easyexam.ext.setLoginState
import com.ixlavia.easyexam.ext.setLoginType
import com.ixlavia.easyexam.ui.base.BaseVMActivity
import com.ixlavia.easyexam.vm.ExamLocationViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.Address2GeoParam
import com.tencent.lbssearch.`object`.result.Address2GeoResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.map.geolocation.TencentLocationUtils
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Implements both the location listener and the geocoding listener, so `this` is handed to the
 * location manager and to TencentSearch alike.
 */
class ExamLocationActivity : BaseVMActivity<ExamLocationViewModel>(), TencentLocationListener,
    HttpResponseListener<BaseObject> {
    private var mMap: TencentMap? = null
    private var mLocationManager: TencentLocationManager? = null
    private var request: TencentLocationRequest? = null
    private var tencentSearch: TencentSearch? = null
    /**
     * Coordinates of the exam address as geocoded in onSuccess, compared against the device fix.
     */
    private var mGeoLatitude: Double = 0.0
    private var mGeoLongitude: Double = 0.0
    /**
     * Device coordinates from the latest fix; they stay 0.0 until onLocationChanged receives a
     * non-null location.
     */
    private var mLatitude: Double = 0.0
    private var mLongitude: Double = 0.0
    /**
     * Filled either from the extras (open type 1) or from mScanQrCodeState (open type 2); its
     * ADDRESS and TOWN drive the geocoding request.
     */
    private var qrCodeBean: ScanQrCodeBean? = null
    private var examRoomId: String? = null
    private var startTime: String? = null
    private var mUserId: String? = null


    companion object {
        /**
         * Open type 1 hands over an already-scanned bean, so initView can request a fix at once
         * without a network call.
         */
        fun startActivity(
            context: Context, qrCodeBean: ScanQrCodeBean,
            examRoomId: String?, startTime: String?
        ) {
            val intent = Intent(context, ExamLocationActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("ScanQrCodeBean", qrCodeBean)
            bundle.putInt("OpenType", 1)
            bundle.putString("ExamRoomId", examRoomId)
            bundle.putString("StartTime", startTime)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }

        /**
         * Open type 2 hands over only a user id, and initView fetches the bean through scanQrCode
         * before any fix is requested.
         */
        fun startActivity(
            context: Context, userId: String?,
            examRoomId: String?, startTime: String?
        ) {
            val intent = Intent(context, ExamLocationActivity::class.java)
            val bundle = Bundle()
            bundle.putString("UserId", userId)
            bundle.putInt("OpenType", 2)
            bundle.putString("ExamRoomId", examRoomId)
            bundle.putString("StartTime", startTime)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }


    }

    /**
     * Read in initView; getInt yields 0 for a missing key and the safe call yields null for
     * missing extras, so neither branch runs and no fix is requested until tvNext is tapped.
     */
    private var mOpenType: Int? = 0

    override fun setLayoutId() = R.layout.activity_exam_loaction

    override fun initVM() = getViewModel<ExamLocationViewModel>()



    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {}

    /**
     * Delivered on the main looper by requestSingleFreshLocation. A non-null fix updates the shown
     * address, the camera and a marker, then starts geocoding; a null fix puts tvNext into the
     * invalid, retry state.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (location != null) {
            val address: String = location.province + location.city +
                    location.district + location.street + location.streetNo
            findViewById<TextView>(R.id.clockAddress).text = address
            mLatitude = location.latitude
            mLongitude = location.longitude
            //获取地图对象
            val latLng = mMap?.cameraPosition?.target
            latLng?.let {
                latLng.latitude = mLatitude
                latLng.longitude = mLongitude
                //移动地图
                mMap?.moveCamera(CameraUpdateFactory.newLatLng(it))
            }
            mMap?.let {
                //设置标记点
                val markerOptions: MarkerOptions =
                    MarkerOptions(latLng ?: LatLng(mLatitude, mLongitude)).infoWindowEnable(false)
                markerOptions.snippet("你所在位置：" + location.address)
                // Every fix adds one more marker with its info window shown.
                val marker: Marker = it.addMarker(markerOptions)
                marker.isInfoWindowEnable = true
                marker.showInfoWindow()
            }
            // Geocoding is started only here, after mLatitude and mLongitude are set, so onSuccess
            // always measures against this fix; TOWN is passed as the search region.
            val address2GeoParam: Address2GeoParam = Address2GeoParam(qrCodeBean?.ADDRESS)
                .region(qrCodeBean?.TOWN)
            tencentSearch?.address2geo(address2GeoParam, this)
        } else {
            findViewById<TextView>(R.id.tvNext).setBackgroundColor(Color.parseColor("#DD2526"))
            findViewById<TextView>(R.id.tvNext).text = "偏差500米以上，位置无效，重新定位"
        }

    }

    override fun startObserve() {
        mViewModel.mPositionState.observe(this, Observer {
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            // A checkResult of "0" moves on to FaceDiscernActivity with the bean's USER_ID and
            // closes this screen; any other value only shows checkMsg when it is non-empty.
            it.showSuccess?.let {
                if ("0" == it.checkResult) {
                    FaceDiscernActivity.startActivity(
                        this, qrCodeBean?.USER_ID,
                        examRoomId, startTime
                    )
                    finish()
                } else {
                    if (!it.checkMsg.isNullOrEmpty()) {
                        showToast(it.checkMsg)
                    }
                }
            }
            it.showError?.let {
                showToast(it)
            }
            // Error code 400 is handled as an expired login: it posts false on LoginState, resets
            // the stored login state and type, clears the cache, closes every activity except
            // MainActivity and opens IdSelectionActivity.
            it.errorCode?.let {
                if (it == 400) {
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    mViewModel.clearCache()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }
        })
        // Used for open type 2: the fetched bean replaces qrCodeBean and the same address text and
        // fix request as initView's type-1 branch follow.
        mViewModel.mScanQrCodeState.observe(this, Observer {
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            it.showSuccess?.let {
                qrCodeBean = it
                // Non-empty parts are joined without separators; for example PROVINCE "A", TOWN
                // null and AREA "B" give "AB".
                var address: String = ""
                if (!qrCodeBean?.PROVINCE.isNullOrEmpty()) {
                    address += qrCodeBean?.PROVINCE
                }
                if (!qrCodeBean?.TOWN.isNullOrEmpty()) {
                    address += qrCodeBean?.TOWN
                }
                if (!qrCodeBean?.AREA.isNullOrEmpty()) {
                    address += qrCodeBean?.AREA
                }
                if (!qrCodeBean?.ADDRESS.isNullOrEmpty()) {
                    address += qrCodeBean?.ADDRESS
                }
                if (!qrCodeBean?.EXAM_ROOM_NAME.isNullOrEmpty()) {
                    address += qrCodeBean?.EXAM_ROOM_NAME
                }
                findViewById<TextView>(R.id.examAddress).text = address
                // Guarded because mLocationManager stays null when getInstance threw in initView.
                if (mLocationManager != null && request != null) {
                    mLocationManager?.requestSingleFreshLocation(
                        request,
                        this,
                        Looper.getMainLooper()
                    )
                }
            }
            it.showError?.let {
                showToast(it)
            }
            it.errorCode?.let {
                if (it == 400) {
                    showToast("您的登录已过期，请重新登录")
                    LiveEventBus.get<Boolean>("LoginState").post(false)
                    setLoginState(false)
                    setLoginType(0)
                    mViewModel.clearCache()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    ActivityUtils.startActivity(IdSelectionActivity::class.java)
                }
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        mMap = findViewById<MapView>(R.id.mapView).map
        mMap?.let {
            // Zoom level 18 and the my-location layer are set before any fix arrives.
            it.moveCamera(CameraUpdateFactory.zoomTo(18f))
            it.isMyLocationEnabled = true
        }
        // A failure here is only logged; every later requestSingleFreshLocation call is skipped,
        // so no fix or distance check ever happens.
        try {
            mLocationManager = TencentLocationManager.getInstance(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Fixes are reported in GCJ-02 coordinates.
        mLocationManager?.coordinateType = TencentLocationManager.COORDINATE_TYPE_GCJ02
        // One request object is reused for the initial fix and for every retry.
        request = TencentLocationRequest.create()
        request?.setAllowGPS(true)
        request?.setIndoorLocationMode(true)
        tencentSearch = TencentSearch(this)
        mOpenType = intent?.extras?.getInt("OpenType")
        examRoomId = intent?.extras?.getString("ExamRoomId")
        startTime = intent?.extras?.getString("StartTime")
        if (mOpenType == 1) {
            qrCodeBean = intent?.extras?.getParcelable("ScanQrCodeBean")
            var address: String = ""
            if (!qrCodeBean?.PROVINCE.isNullOrEmpty()) {
                address += qrCodeBean?.PROVINCE
            }
            if (!qrCodeBean?.TOWN.isNullOrEmpty()) {
                address += qrCodeBean?.TOWN
            }
            if (!qrCodeBean?.AREA.isNullOrEmpty()) {
                address += qrCodeBean?.AREA
            }
            if (!qrCodeBean?.ADDRESS.isNullOrEmpty()) {
                address += qrCodeBean?.ADDRESS
            }
            if (!qrCodeBean?.EXAM_ROOM_NAME.isNullOrEmpty()) {
                address += qrCodeBean?.EXAM_ROOM_NAME
            }
            findViewById<TextView>(R.id.examAddress).text = address
            if (mLocationManager != null && request != null) {
                mLocationManager?.requestSingleFreshLocation(request, this, Looper.getMainLooper())
            }
        } else if (mOpenType == 2) {
            mUserId = intent?.extras?.getString("UserId")
            mViewModel.scanQrCode(mUserId)
        }
        // The branch is chosen by comparing the displayed text with the exact "within 500 m"
        // string set in onSuccess, so the two strings must stay identical. A match submits the
        // clocked address with flag "1"; anything else requests a fresh fix.
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            if (findViewById<TextView>(R.id.tvNext).text == "偏差500米以内，位置有效，继续下一步") {
                mViewModel.clockPosition(
                    qrCodeBean?.USER_ID,
                    examRoomId, startTime,
                    findViewById<TextView>(R.id.clockAddress).text.toString(),
                    "1"
                )
            } else {
                showToast("正在重新定位")
                if (mLocationManager != null && request != null) {
                    mLocationManager?.requestSingleFreshLocation(
                        request, this,
                        Looper.getMainLooper()
                    )
                }
            }
        }
    }

    /**
     * Nothing to load here; data arrives through initView and the observers.
     */
    override fun initData() {

    }

    /**
     * MapView lifecycle calls are forwarded from onResume, onPause and onDestroy so the map
     * follows the activity's state.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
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
     * The cast assumes that only address2geo responses reach this listener, which holds here
     * because address2geo is the only search issued with it. The test is a strict less-than on the
     * distance: 320 gives the blue valid state, while exactly 500 gives the red invalid state.
     */
    override fun onSuccess(path: Int, response: BaseObject?) {
        if (response != null) {
            val result: Address2GeoResultObject = response as Address2GeoResultObject
            mGeoLatitude = result.result.latLng.latitude
            mGeoLongitude = result.result.latLng.longitude
            if (TencentLocationUtils.distanceBetween(
                    mLatitude,
                    mLongitude,
                    mGeoLatitude,
                    mGeoLongitude
                ) < 500
            ) {
                findViewById<TextView>(R.id.tvNext).setBackgroundColor(
                    Color.parseColor("#2C76F0")
                )
                findViewById<TextView>(R.id.tvNext).text = "偏差500米以内，位置有效，继续下一步"
            } else {
                findViewById<TextView>(R.id.tvNext).setBackgroundColor(
                    Color.parseColor("#DD2526")
                )
                findViewById<TextView>(R.id.tvNext).text = "偏差500米以上，位置无效，重新定位"
            }
        } else {
            findViewById<TextView>(R.id.tvNext).setBackgroundColor(Color.parseColor("#DD2526"))
            findViewById<TextView>(R.id.tvNext).text = "偏差500米以上，位置无效，重新定位"
        }
    }

    /**
     * Only a toast is shown; tvNext keeps its previous text, so the next tap's branch still
     * depends on the earlier result.
     */
    override fun onFailure(path: Int, message: String?, response: Throwable?) {
        showToast("解析地址失败，请重试")
    }
}

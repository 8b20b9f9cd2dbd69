/*
 * Declares the Retrofit endpoints in two path groups, /app/exam/client and /app/exam/invigilation,
 * plus one update check on a separate host. Each method is a suspend call that Retrofit turns into
 * an HTTP request. Most methods post form-encoded fields under formMap.* keys, and a few send GET
 * query parameters. Every method except checkUpdate returns an EasyExamResponse wrapper whose
 * payload Gson fills. For a suspend method that returns the body type, Retrofit throws
 * HttpException on a non-2xx status. The leading slash on each path makes it resolve from the root
 * of HostUrl.
 */
package com.ixlavia.easyexam.data.api

import com.ixlavia.easyexam.data.bean.AppUpdateBean
import com.ixlavia.easyexam.data.bean.ClockFaceBean
import com.ixlavia.easyexam.data.bean.ClockPositionBean
import com.ixlavia.easyexam.data.bean.ExamAuthCodeBean
import com.ixlavia.easyexam.data.bean.ExamDataBean
import com.ixlavia.easyexam.data.bean.ExamPlanListBean
import com.ixlavia.easyexam.data.bean.ExamPushBean
import com.ixlavia.easyexam.data.bean.ExamRoomDetailBean
import com.ixlavia.easyexam.data.bean.FaceAuthInfoBean
import com.ixlavia.easyexam.data.bean.ScanQrCodeBean
import com.ixlavia.easyexam.data.bean.SearchStudBean
import com.ixlavia.easyexam.data.bean.SignDetailBean
import com.ixlavia.easyexam.data.bean.User
import com.ixlavia.easyexam.data.bean.base.EasyExamResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * All four parameters are non-null, so every field is always sent; the reply declares no typed
     * payload, only the wrapper.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/resetPassword.do")
    suspend fun resetPassword(@Field("formMap.loginNo") loginNo: String,
                              @Field("formMap.passworda") passworda: String,
                              @Field("formMap.passwordb") passwordb: String,
                              @Field("formMap.smsCode") smsCode: String): EasyExamResponse<out Any>

    @FormUrlEncoded
    @POST("/app/exam/client/api/getSmsCode.do")
    suspend fun getSmsCode(@Field("formMap.loginNo") loginNo: String?,
                              @Field("formMap.phoneNo") phoneNo: String?): EasyExamResponse<out Any>

    /**
     * Uses the same passworda, passwordb and smsCode keys as resetPassword, adding userId and
     * phoneNo; any null argument is dropped from the body.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/bindAccountInfo.do")
    suspend fun bindAccount(@Field("formMap.userId") userId: String?,
                           @Field("formMap.loginNo") loginNo: String?,
                           @Field("formMap.phoneNo") phoneNo: String?,
                           @Field("formMap.passworda") passworda: String?,
                           @Field("formMap.passwordb") passwordb: String?,
                           @Field("formMap.smsCode") smsCode: String?): EasyExamResponse<out Any>


    @GET("/app/exam/client/api/cameraStateNotice.do")
    suspend fun cameraStateNotice(@Query("formMap.appointmentId") appointmentId: String?,
                                  @Query("formMap.state") state: String?): EasyExamResponse<out Any>

    /**
     * The image is passed as a String form field inside the url-encoded body, not as a multipart
     * part.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/uploadScreenshotImg.do")
    suspend fun uploadScreenshotImg(@Field("formMap.appointmentId") appointmentId: String?,
                                    @Field("formMap.imgFile") imgFile: String?): EasyExamResponse<out Any>

    /**
     * The three query parameters are independent, so any null one is simply left off the URL.
     */
    @GET("/app/exam/client/api/updateFaceState.do")
    suspend fun updateFaceState(@Query("formMap.faceId") faceId: String?,
                                  @Query("formMap.orderNo") orderNo: String?,
                                @Query("formMap.faceState") faceState: String?): EasyExamResponse<out Any>


    /**
     * The Kotlin name differs from the server path getMyExamFaceInfo.do, and Gson maps the payload
     * into FaceAuthInfoBean.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/getMyExamFaceInfo.do")
    suspend fun getUserFaceInfo(@Field("formMap.userId") userId: String?):EasyExamResponse<FaceAuthInfoBean>

    /**
     * Maps to getExamAppointmentQrcode.do and needs both ids, either of which is dropped if null.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/getExamAppointmentQrcode.do")
    suspend fun getExamAuthCode(@Field("formMap.userId") userId: String?,
                                @Field("formMap.appointmentId") appointmentId: String?):EasyExamResponse<ExamAuthCodeBean>

    /**
     * A GET with query parameters like cameraStateNotice, but it returns a typed ExamPushBean
     * payload.
     */
    @GET("/app/exam/client/api/getAppPushUrl.do")
    suspend fun getPushUrl(@Query("formMap.userId") userId: String?,
                           @Query("formMap.appointmentId") appointmentId: String?):EasyExamResponse<ExamPushBean>

    /**
     * Sends a state value as a POST form, unlike cameraStateNotice, which sends its state as a GET
     * query.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/pushStateNotice.do")
    suspend fun pushStateNotice(@Field("formMap.userId") userId: String?,
                                  @Field("formMap.appointmentId") appointmentId: String?,
                                @Field("formMap.state")  state: String?):EasyExamResponse<out Any>



    @FormUrlEncoded
    @POST("/app/exam/client/api/loginOut.do")
    suspend fun logOut(@Field("formMap.userId") userId: String?):EasyExamResponse<out Any>

    /**
     * Posts only the userId to cacheUserOnline.do; how often it is repeated is up to the caller.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/cacheUserOnline.do")
    suspend fun keepOnline(@Field("formMap.userId") userId: String?):EasyExamResponse<out Any>

    /**
     * All seven fields are non-null and sent exactly as passed; the payload is parsed into User.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/login.do")
    suspend fun login(@Field("formMap.loginNo") loginNo: String,
                      @Field("formMap.password") passWord: String,
                      @Field("formMap.macAddress") macAddress: String,
                      @Field("formMap.timestamp") timestamp: String,
                      @Field("formMap.appNo") appNo: String,
                      @Field("formMap.phoneModel") phoneModel: String,
                      @Field("formMap.operSystem") operSystem: String): EasyExamResponse<User>

    /**
     * The absolute URL overrides HostUrl, so this request goes to another host, and its body is
     * parsed straight into AppUpdateBean with no EasyExamResponse wrapper.
     */
    @FormUrlEncoded
    @POST("https://update-host.example/appstore/getnewapp.do")
    suspend fun checkUpdate(@Field("formMap.appcode") appCode: String?,
                            @Field("formMap.version") version: String?): AppUpdateBean

    /**
     * Maps to getMyExamPlanList.do and is distinct from the invigilation getExamPlanList below.
     */
    @FormUrlEncoded
    @POST("/app/exam/client/api/getMyExamPlanList.do")
    suspend fun getExam(@Field("formMap.userId") userId: String?): EasyExamResponse<ExamDataBean>


    /**
     * Sends the same seven keys as login, but to the invigilation path, and returns the same User
     * type.
     */
    @FormUrlEncoded
    @POST("/app/exam/invigilation/api/login.do")
    suspend fun teacherLogin(@Field("formMap.loginNo") loginNo: String,
                             @Field("formMap.password") passWord: String,
                             @Field("formMap.macAddress") macAddress: String,
                             @Field("formMap.timestamp") timestamp: String,
                             @Field("formMap.appNo") appNo: String,
                             @Field("formMap.phoneModel") phoneModel: String,
                             @Field("formMap.operSystem") operSystem: String): EasyExamResponse<User>

    /**
     * Uses the upper-case key USER_ID while getExamPlanList uses userId; key casing differs
     * between endpoints, so each key must be written exactly as the server expects.
     */
    @FormUrlEncoded
    @POST("/app/exam/invigilation/api/qrCode.do")
    suspend fun scanQrCode(@Field("formMap.USER_ID") userId: String?): EasyExamResponse<ScanQrCodeBean>

    /**
     * userId is non-null here, so the field is always present.
     */
    @FormUrlEncoded
    @POST("/app/exam/invigilation/api/getExamPlanList.do")
    suspend fun getExamPlanList(@Field("formMap.userId") userId: String): EasyExamResponse<ExamPlanListBean>

    /**
     * A room is addressed by TERM_ID, EXAM_ROOM_ID and the start and end times; getExamRoomStud
     * reuses the same keys.
     */
    @FormUrlEncoded
    @POST("/app/exam/invigilation/api/getExamRoomDetail.do")
    suspend fun getExamRoomDetail(
            @Field("formMap.userId") userId: String,
            @Field("formMap.TERM_ID") termId: String?,
            @Field("formMap.EXAM_ROOM_ID") examRoomId: String?,
            @Field("formMap.TEST_START_TIME") testStartTime: String?,
            @Field("formMap.TEST_END_TIME") testEndTime: String?
    ): EasyExamResponse<ExamRoomDetailBean>

    /**
     * Adds the IS_LIVE_SIGN and USER_NAME filters to the room keys; a null filter is left out of
     * the body.
     */
    @FormUrlEncoded
    @POST("/app/exam/invigilation/api/getExamRoomStud.do")
    suspend fun getExamRoomStud(
            @Field("formMap.userId") userId: String?,
            @Field("formMap.TERM_ID") termId: String?,
            @Field("formMap.EXAM_ROOM_ID") examRoomId: String?,
            @Field("formMap.TEST_START_TIME") testStartTime: String?,
            @Field("formMap.TEST_END_TIME") testEndTime: String?,
            @Field("formMap.IS_LIVE_SIGN") isLiveSign: String?,
            @Field("formMap.USER_NAME") userName: String?
    ): EasyExamResponse<SearchStudBean>

    /**
     * Like uploadScreenshotImg, this sends the image as a String form field together with the room
     * and start time.
     */
    @FormUrlEncoded
    @POST("/app/exam/invigilation/api/clockFace.do")
    suspend fun clockFace(
            @Field("formMap.USER_ID") userId: String?,
            @Field("formMap.EXAM_ROOM_ID") examRoomId: String?,
            @Field("formMap.TEST_START_TIME") testStartTime: String?,
            @Field("formMap.imgFile") imgFile: String?
    ): EasyExamResponse<ClockFaceBean>

    /**
     * Sends CLOCK_POSITION and POSITION_STATE as plain strings alongside the room keys.
     */
    @FormUrlEncoded
    @POST("/app/exam/invigilation/api/clockPosition.do")
    suspend fun clockPosition(
            @Field("formMap.USER_ID") userId: String?,
            @Field("formMap.EXAM_ROOM_ID") examRoomId: String?,
            @Field("formMap.TEST_START_TIME") testStartTime: String?,
            @Field("formMap.CLOCK_POSITION") clockPosition: String?,
            @Field("formMap.POSITION_STATE") positionState: String?
    ): EasyExamResponse<ClockPositionBean>

    /**
     * Needs only the appointment id, sent under the upper-case APPOINTMENT_ID key.
     */
    @FormUrlEncoded
    @POST("/app/exam/invigilation/api/getSignDetail.do")
    suspend fun getSignDetail(
            @Field("formMap.APPOINTMENT_ID") appointmentId: String?
    ): EasyExamResponse<SignDetailBean>

}

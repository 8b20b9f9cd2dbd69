/*
 * Turns each backend call the exam app makes into a suspending function that returns a ResultData
 * instead of a raw response. Every public method passes a private request function to safeApiCall.
 * That private function builds a RetrofitClient, calls the matching service endpoint and maps the
 * response envelope by its msgCode: 200 becomes ResultData.Success carrying data, and any other
 * code becomes ResultData.ErrorMessage with the code and message. The update check is the one
 * exception to this mapping. The class keeps no state between calls and imposes no call order of
 * its own. Both login paths and the two password-setting requests hash passwords with MD5 before
 * sending them.
 */
package com.ixlavia.easyexam.data.repository.datasource

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.TimeUtils
import com.ixlavia.easyexam.data.api.RetrofitClient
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
import com.ixlavia.easyexam.data.bean.base.ResultData
import com.ixlavia.easyexam.util.safeApiCall
import com.ixlavia.easyexam.util.StringTools

/**
 * Has no fields, and every request builds its own RetrofitClient, so an instance carries nothing
 * from one call to the next.
 */
class RemoteDataSource {

    /**
     * Public entry points like this one do no work themselves; they hand the private request to
     * safeApiCall and return whatever ResultData it yields.
     */
    suspend fun updateFaceState(faceId:String?, orderNo:String?, faceState:String?): ResultData<Any?> = safeApiCall { requestFaceState(faceId,orderNo,faceState) }

    private suspend fun requestFaceState(faceId:String?, orderNo:String?, faceState:String?): ResultData<Any?> {
        // A fresh RetrofitClient is built for this single call, and only its service is used.
        val response = RetrofitClient().service.updateFaceState(faceId,orderNo,faceState)
        with(response) {
            // Only msgCode 200 counts as success; for example, a response with msgCode 401 and
            // message "expired" comes back as ErrorMessage(401, "expired"), and its data is
            // dropped.
            return if (msgCode == 200) {
                // data is passed through as received, so for ResultData<Any?> a success may carry
                // null.
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * Same wrapper pattern as above; a null userId is forwarded unchanged rather than rejected
     * here.
     */
    suspend fun getUserFaceInfo(userId: String?): ResultData<FaceAuthInfoBean> = safeApiCall { requestUserFaceInfo(userId) }

    private suspend fun requestUserFaceInfo(userId: String?): ResultData<FaceAuthInfoBean> {
        val response = RetrofitClient().service.getUserFaceInfo(userId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * Both ids are forwarded as given, and the ExamAuthCodeBean on success is whatever the server
     * put in data.
     */
    suspend fun getExamAuthCode(userId: String?, appointmentId: String?): ResultData<ExamAuthCodeBean> = safeApiCall { requestExamAuthCode(userId,appointmentId) }

    private suspend fun requestExamAuthCode(userId: String?, appointmentId: String?): ResultData<ExamAuthCodeBean> {
        val response = RetrofitClient().service.getExamAuthCode(userId,appointmentId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * imgFile travels as a String, so whatever text form of the image the caller prepares is sent
     * unchanged.
     */
    suspend fun clockFace(
        userId: String?, examRoomId: String?,
        startTime: String?, imgFile: String?
    ): ResultData<ClockFaceBean> = safeApiCall { requestClockFace(userId,examRoomId,startTime,imgFile) }

    private suspend fun requestClockFace(
        userId: String?, examRoomId: String?,
        startTime: String?, imgFile: String?
    ): ResultData<ClockFaceBean> {
        // Arguments are forwarded in declaration order; swapping startTime and imgFile would still
        // compile because both are String?.
        val response = RetrofitClient().service.clockFace(userId,examRoomId,startTime,imgFile)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }


    /**
     * Works like clockFace, but carries position and state strings instead of an image.
     */
    suspend fun clockPosition(
        userId: String?, examRoomId: String?,
        startTime: String?, position: String?, state: String?
    ): ResultData<ClockPositionBean> = safeApiCall { requestClockPosition(userId,examRoomId,startTime,position,state) }

    private suspend fun requestClockPosition(
        userId: String?, examRoomId: String?,
        startTime: String?, position: String?, state: String?
    ): ResultData<ClockPositionBean> {
        // All five parameters are String?, so the compiler cannot catch a reordering in this call.
        val response = RetrofitClient().service.clockPosition(userId,examRoomId,startTime,position,state)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }


    /**
     * Takes only the user id; the ScanQrCodeBean on success is the server's data as received.
     */
    suspend fun scanQrCode(userId: String?): ResultData<ScanQrCodeBean> = safeApiCall { requestScanQrCode(userId) }

    private suspend fun requestScanQrCode(userId: String?): ResultData<ScanQrCodeBean> {
        val response = RetrofitClient().service.scanQrCode(userId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }


    /**
     * Looks up sign details by the appointment id alone, which may be null.
     */
    suspend fun getSignDetail(appointmentId: String?): ResultData<SignDetailBean> = safeApiCall {requestGetSignDetail(appointmentId)}

    private suspend fun requestGetSignDetail(appointmentId: String?): ResultData<SignDetailBean> {
        val response = RetrofitClient().service.getSignDetail(appointmentId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * All seven filters, including isLiveSign and userName, are forwarded even when null.
     */
    suspend fun getExamRoomStud(
        userId: String?, termId: String?,
        examRoomId: String?, testStartTime: String?,
        testEndTime: String?, isLiveSign: String?,
        userName: String?
    ): ResultData<SearchStudBean> = safeApiCall { requestExamRoomStud(userId,termId,examRoomId,testStartTime,testEndTime,isLiveSign, userName) }

    private suspend fun requestExamRoomStud(
        userId: String?, termId: String?,
        examRoomId: String?, testStartTime: String?,
        testEndTime: String?, isLiveSign: String?,
        userName: String?
    ): ResultData<SearchStudBean> {
        // The argument order matches the public signature exactly, with userName last after
        // isLiveSign.
        val response = RetrofitClient().service.getExamRoomStud(userId,termId,examRoomId,testStartTime,testEndTime,isLiveSign,userName)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }


    /**
     * Unlike most methods here, userId is a non-null String, so callers must have a user id before
     * asking for room details.
     */
    suspend fun getExamRoomDetail(
        userId: String, termId: String?,
        examRoomId: String?, testStartTime: String?,
        testEndTime: String?
    ): ResultData<ExamRoomDetailBean> = safeApiCall {requestExamRoomDetail(userId,termId,examRoomId,testStartTime,testEndTime)}

    private suspend fun requestExamRoomDetail(
        userId: String, termId: String?,
        examRoomId: String?, testStartTime: String?,
        testEndTime: String?
    ): ResultData<ExamRoomDetailBean> {
        val response = RetrofitClient().service.getExamRoomDetail(userId,termId,examRoomId,testStartTime,testEndTime)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }


    /**
     * Also requires a non-null userId, unlike getExam, which accepts null.
     */
    suspend fun getExamPlanList(userId: String): ResultData<ExamPlanListBean> = safeApiCall {requestExamPlanList(userId)}

    private suspend fun requestExamPlanList(userId: String): ResultData<ExamPlanListBean> {
        val response = RetrofitClient().service.getExamPlanList(userId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * Gathers the same device fields as login but calls the teacherLogin endpoint.
     */
    suspend fun teacherLogin(username: String, password: String): ResultData<User> = safeApiCall {requestTeacherLogin(username,password)}

    private suspend fun requestTeacherLogin(username: String, password: String): ResultData<User> {
        // fall back to a random id when no MAC address is available
        val mac = if (DeviceUtils.getMacAddress().isNullOrEmpty()) {
            // The fallback is generated on each call, so two logins on a device without a MAC
            // address may report different ids.
            StringTools.getRandomString()
        } else DeviceUtils.getMacAddress()

        // A null or empty model becomes "default"; otherwise the model is read again and sent.
        val model = DeviceUtils.getModel().let { if (it.isNullOrEmpty()) {"default"} else DeviceUtils.getModel() }
        // The SDK version name falls back to "1" when it is null or empty.
        val system = DeviceUtils.getSDKVersionName()
            .let { if (it.isNullOrEmpty()) {"1"} else DeviceUtils.getSDKVersionName() }
        // Dividing milliseconds by 1000 gives whole seconds as a string, so 12_345 ms becomes
        // "12"; the fraction is truncated, not rounded.
        val time = (TimeUtils.getNowMills()/1000).toString()
        // The app version name is sent without a fallback, unlike model and system.
        val version = AppUtils.getAppVersionName()
        // The password is replaced by its MD5 hex string before sending; the remaining fields
        // follow the order mac, time, version, model, system.
        val response = RetrofitClient().service.teacherLogin(
            username,EncryptUtils.encryptMD5ToString(password),mac,time,version,model,system
        )
        with(response){
            return if(msgCode == 200) {
                ResultData.Success(data)
            }
            else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * Reports a camera state for an appointment; a success carries untyped data.
     */
    suspend fun cameraStateNotice(appointmentId: String?, state: String?): ResultData<Any?> = safeApiCall { requestCameraStateNotice(appointmentId,state) }

    private suspend fun requestCameraStateNotice(appointmentId: String?, state: String?): ResultData<Any?> {
        val response = RetrofitClient().service.cameraStateNotice(appointmentId,state)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * The public name differs from the private helper requestUploadImg, but both reach the
     * uploadScreenshotImg endpoint.
     */
    suspend fun uploadScreenshotImg(appointmentId: String?, imgFile: String?): ResultData<Any?> = safeApiCall { requestUploadImg(appointmentId,imgFile) }

    private suspend fun requestUploadImg(appointmentId: String?, imgFile: String?): ResultData<Any?> {
        val response = RetrofitClient().service.uploadScreenshotImg(appointmentId,imgFile)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * Adds userId to the appointment-and-state pair that cameraStateNotice sends.
     */
    suspend fun pushStateNotice(userId: String?, appointmentId: String?, state: String?): ResultData<Any?> = safeApiCall { requestPushStateNotice(userId,appointmentId,state) }

    private suspend fun requestPushStateNotice(userId: String?, appointmentId: String?, state: String?): ResultData<Any?> {
        val response = RetrofitClient().service.pushStateNotice(userId,appointmentId,state)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }


    /**
     * Returns the ExamPushBean for a user and appointment pair, with both ids forwarded as given.
     */
    suspend fun getPushUrl(userId: String?, appointmentId: String?): ResultData<ExamPushBean> = safeApiCall { requestPushUrl(userId,appointmentId) }

    private suspend fun requestPushUrl(userId: String?, appointmentId: String?): ResultData<ExamPushBean> {
        val response = RetrofitClient().service.getPushUrl(userId,appointmentId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }


    /**
     * passworda and passwordb are both nullable and are hashed separately before sending.
     */
    suspend fun bindAccount(userId: String?, loginNo: String?, phoneNo: String?, passworda: String?, passwordb: String?, smsCode: String?): ResultData<Any?> = safeApiCall {requestBindAccount(userId, loginNo, phoneNo, passworda, passwordb, smsCode)}

    private suspend fun requestBindAccount(userId: String?, loginNo: String?, phoneNo: String?, passworda: String?, passwordb: String?, smsCode: String?): ResultData<Any?> {
        // Each password is MD5-hashed on its own; this method does not compare them, and both
        // hashes are sent.
        val response = RetrofitClient().service.bindAccount(userId,loginNo,phoneNo,EncryptUtils.encryptMD5ToString(passworda),EncryptUtils.encryptMD5ToString(passwordb),smsCode)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }



    /**
     * Only sends the logout request; nothing held by this class is cleared, since it holds
     * nothing.
     */
    suspend fun logOut(userId: String?): ResultData<Any?> = safeApiCall { requestLogOut(userId) }

    private suspend fun requestLogOut(userId: String?): ResultData<Any?> {
        val response = RetrofitClient().service.logOut(userId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }



    /**
     * Fetches the ExamDataBean for a user, forwarding a null userId unchanged.
     */
    suspend fun getExam(userId: String?): ResultData<ExamDataBean> = safeApiCall {requestExam(userId)}

    private suspend fun requestExam(userId: String?): ResultData<ExamDataBean> {
        val response = RetrofitClient().service.getExam(userId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }



    /**
     * appCode and version are sent as given, with no local version lookup.
     */
    suspend fun checkUpdate(appCode: String?, version: String?): ResultData<AppUpdateBean> = safeApiCall {requestCheckUpdate(appCode,version)}

    private suspend fun requestCheckUpdate(appCode: String?, version: String?): ResultData<AppUpdateBean> {
        val response = RetrofitClient().service.checkUpdate(appCode,version)
        // There is no msgCode check here: the service result is wrapped as Success directly, so
        // this is the one request whose success does not depend on a 200 code.
        return ResultData.Success(response)
    }





    /**
     * Each call sends one request; any repetition must be scheduled by the caller.
     */
    suspend fun keepOnline(userId: String?): ResultData<Any?> = safeApiCall { requestKeepOnline(userId) }

    private suspend fun requestKeepOnline(userId: String?): ResultData<Any?> {
        val response = RetrofitClient().service.keepOnline(userId)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }




    /**
     * Takes non-null strings, unlike bindAccount, whose parameters are all nullable.
     */
    suspend fun resetPassword(loginNo: String, passworda: String, passwordb: String, smsCode: String): ResultData<Any?> = safeApiCall { requestResetPassword(loginNo,passworda, passwordb, smsCode) }

    private suspend fun requestResetPassword(loginNo: String, passworda: String, passwordb: String, smsCode: String): ResultData<Any?> {
        // Both new-password fields are MD5-hashed as in bindAccount, while loginNo and smsCode are
        // sent unchanged.
        val response = RetrofitClient().service.resetPassword(loginNo,
            EncryptUtils.encryptMD5ToString(passworda),
            EncryptUtils.encryptMD5ToString(passwordb), smsCode)
        with(response) {
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }








    /**
     * Collects the same device fields as teacherLogin and sends them to the login endpoint.
     */
    suspend fun login(username: String, password: String): ResultData<User> = safeApiCall {requestLogin(username,password)}

    private suspend fun requestLogin(username: String, password: String): ResultData<User> {
        // fall back to a random id when no MAC address is available
        val mac = if (DeviceUtils.getMacAddress().isNullOrEmpty()) {
            StringTools.getRandomString()
        } else DeviceUtils.getMacAddress()
        val model = DeviceUtils.getModel().let { if (it.isNullOrEmpty()) {"default"} else DeviceUtils.getModel() }
        val system = DeviceUtils.getSDKVersionName()
            .let { if (it.isNullOrEmpty()) {"1"} else DeviceUtils.getSDKVersionName() }
        // A timestamp in whole seconds, truncated the same way as in teacherLogin.
        val time = (TimeUtils.getNowMills()/1000).toString()
        val version = AppUtils.getAppVersionName()
        // The field order matches teacherLogin; only the endpoint differs.
        val response = RetrofitClient().service.login(
            username, EncryptUtils.encryptMD5ToString(password),
            mac,time,version,model,system
        )
        with(response){
            return if(msgCode == 200) {
                ResultData.Success(data)
            }
            else ResultData.ErrorMessage(msgCode, message)
        }
    }

    /**
     * Forwards loginNo and phoneNo to getSmsCode; either may be null.
     */
    suspend fun getSmsCode(loginNo: String?, phoneNo: String?): ResultData<Any?> = safeApiCall { requestSmsCode(loginNo,phoneNo) }

    private suspend fun requestSmsCode(loginNo: String?, phoneNo: String?): ResultData<Any?> {
        val response = RetrofitClient().service.getSmsCode(loginNo,phoneNo)
        with(response) {
            // Follows the same 200 rule as every other request here except checkUpdate.
            return if (msgCode == 200) {
                ResultData.Success(data)
            } else ResultData.ErrorMessage(msgCode, message)
        }
    }
}

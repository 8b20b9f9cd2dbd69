// Stand-in for the WeBank face-verification SDK, which is licensed by app_keyLicence. The licence
// stays in force and no key is made: this stand-in holds no valid licence, so initSdk always refuses
// (onLoginFailed with a WbFaceError saying the licence is not valid), and a face check started
// anyway finishes unsuccessfully. Written from the app's callers.
package com.webank.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private static final String LICENCE_ERROR_CODE = "LICENCE_INVALID";
    private static final String LICENCE_ERROR = "licence (app_keyLicence) is not valid";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WbCloudFaceVerifySdk() {
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** What the app passes in for one face check (under "inputData" in initSdk's Bundle). */
    public static class InputData implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String faceId;
        private final String agreementNo;
        private final String openApiAppId;
        private final String openApiAppVersion;
        private final String openApiNonce;
        private final String openApiUserId;
        private final String openApiSign;
        private final FaceVerifyStatus.Mode verifyMode;
        private final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    /** Always refuses: the licence is not valid. Reported on the main thread. */
    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        mainHandler.post(() -> listener.onLoginFailed(new WbFaceError(LICENCE_ERROR_CODE, LICENCE_ERROR)));
    }

    /** Without a successful initSdk there is no check: finishes unsuccessfully. */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        mainHandler.post(() -> listener.onFinish(
                new WbFaceVerifyResult(false, new WbFaceError(LICENCE_ERROR_CODE, LICENCE_ERROR))));
    }
}

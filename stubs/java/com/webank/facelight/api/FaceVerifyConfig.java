// Stand-in for the WeBank face-verification SDK: global options of the face check.
package com.webank.facelight.api;

public class FaceVerifyConfig {

    private static final FaceVerifyConfig INSTANCE = new FaceVerifyConfig();

    private FaceVerifyConfig() {
    }

    public static FaceVerifyConfig getInstance() {
        return INSTANCE;
    }

    /**
     * This stub ignores the flag, unlike the SDK, which applies it to the face check.
     */
    public void enableFaceBeauty(boolean enable) {
    }
}

// Stand-in for the WeBank face-verification SDK: the outcome of a face check.
package com.webank.facelight.api.result;

/**
 * The SDK's result also carries a sign, a live rate and a similarity, which this stub lacks.
 */
public class WbFaceVerifyResult {

    private final boolean success;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, WbFaceError error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public WbFaceError getError() {
        return error;
    }
}

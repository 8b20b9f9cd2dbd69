// Stand-in for the WeBank face-verification SDK: why the SDK refused or failed.
package com.webank.facelight.api.result;

/**
 * The SDK's WbFaceError also has a domain and a reason, which this stub lacks.
 */
public class WbFaceError {

    private final String code;
    private final String desc;

    public WbFaceError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return code + ": " + desc;
    }
}

// Stand-in for the ZXingLite library: receives the text decoded from a scanned code; returns true
// when it has handled the result.
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}

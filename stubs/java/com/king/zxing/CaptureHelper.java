// Stand-in for the ZXingLite library's CaptureHelper. The camera is a device, so this plain
// stand-in opens no camera and decodes nothing itself: the scan settings are accepted and ignored,
// it follows the screen's lifecycle, and text decoded elsewhere (a real decoder, or a test) is
// handed in through onDecoded(String) and reaches the OnCaptureCallback.
package com.king.zxing;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.king.zxing.camera.FrontLightMode;

import java.util.Collection;

public class CaptureHelper {

    private final View torchView;
    private OnCaptureCallback onCaptureCallback;
    private boolean resumed;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View torchView) {
        this.torchView = torchView;
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        onCaptureCallback = callback;
    }

    public void onCreate() {
        // No camera, so no torch to offer.
        if (torchView != null) {
            torchView.setVisibility(View.INVISIBLE);
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        onCaptureCallback = null;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode mode) {
        return this;
    }

    public CaptureHelper tooDarkLux(float lux) {
        return this;
    }

    public CaptureHelper brightEnoughLux(float lux) {
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        return this;
    }

    /**
     * Text decoded from a scanned code: passed to the OnCaptureCallback while the screen is
     * resumed. Returns what the callback returns (false when nothing received it).
     */
    public boolean onDecoded(String text) {
        return resumed && onCaptureCallback != null && onCaptureCallback.onResultCallback(text);
    }
}

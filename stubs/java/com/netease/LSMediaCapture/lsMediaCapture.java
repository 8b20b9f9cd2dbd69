// Stand-in for the NetEase live-capture SDK (camera capture and RTMP push). Camera and streaming
// are a device and a service, so this plain stand-in only keeps the state: the preview is the
// given NeteaseView; initLiveStream accepts an rtmp:// url; startLiveStreaming sends message 24
// (streaming started), stopLiveStreaming 25 (streaming stopped), enableScreenShot 37 with a Bitmap
// of the preview view. Messages reach the lsMessageHandler on the main thread. Written from the app's callers.
package com.netease.LSMediaCapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.netease.vcloud.video.render.NeteaseView;

public class lsMediaCapture {

    static final int MSG_STREAMING_STARTED = 24;
    static final int MSG_STREAMING_STOPPED = 25;
    static final int MSG_SCREENSHOT = 37;

    public enum StreamType {
        AV
    }

    public enum FormatType {
        RTMP
    }

    public enum VideoQuality {
        SUPER
    }

    public static class LsMediaCapturePara {
        private Context context;
        private lsMessageHandler messageHandler;
        private lsLogUtil.LogLevel logLevel;
        private boolean uploadLog;

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(lsMessageHandler handler) {
            messageHandler = handler;
        }

        public void setLogLevel(lsLogUtil.LogLevel level) {
            logLevel = level;
        }

        public boolean isUploadLog() {
            return uploadLog;
        }

        public void setUploadLog(boolean uploadLog) {
            this.uploadLog = uploadLog;
        }
    }

    public static class LiveStreamingPara {
        private StreamType streamType;
        private FormatType formatType;
        private boolean qosOn;

        public StreamType getStreamType() {
            return streamType;
        }

        public void setStreamType(StreamType streamType) {
            this.streamType = streamType;
        }

        public FormatType getFormatType() {
            return formatType;
        }

        public void setFormatType(FormatType formatType) {
            this.formatType = formatType;
        }

        public boolean isQosOn() {
            return qosOn;
        }

        public void setQosOn(boolean qosOn) {
            this.qosOn = qosOn;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private lsMessageHandler messageHandler;
    private NeteaseView previewView;
    private String url;
    private boolean streaming;

    public lsMediaCapture(LsMediaCapturePara para) {
        messageHandler = para.messageHandler;
    }

    public void startVideoPreview(NeteaseView view, boolean frontCamera, boolean useFilter,
                                  VideoQuality quality, boolean scale16x9) {
        // Only the view is kept. The camera, filter, quality and 16:9 arguments are ignored, and
        // no camera is opened, unlike the SDK.
        previewView = view;
    }

    public void stopVideoPreview() {
    }

    public void destroyVideoPreview() {
        previewView = null;
    }

    public void onConfigurationChanged() {
    }

    /** True for an rtmp:// url. */
    public boolean initLiveStream(LiveStreamingPara para, String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return false;
        }
        this.url = url;
        return true;
    }

    public void startLiveStreaming() {
        if (url != null) {
            streaming = true;
            send(MSG_STREAMING_STARTED, null);
        }
    }

    public void stopLiveStreaming() {
        if (streaming) {
            streaming = false;
            send(MSG_STREAMING_STOPPED, null);
        }
    }

    /** Sends a Bitmap of the preview view (drawn on the main thread). */
    public void enableScreenShot() {
        mainHandler.post(() -> {
            NeteaseView view = previewView;
            if (view == null || messageHandler == null) {
                return;
            }
            int width = Math.max(1, view.getWidth());
            int height = Math.max(1, view.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            messageHandler.handleMessage(MSG_SCREENSHOT, bitmap);
        });
    }

    /** Releases the capture: no further messages are delivered. */
    public void uninitLsMediaCapture(boolean force) {
        mainHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        previewView = null;
        url = null;
        streaming = false;
    }

    private void send(int msg, Object obj) {
        mainHandler.post(() -> {
            if (messageHandler != null) {
                messageHandler.handleMessage(msg, obj);
            }
        });
    }
}

// Stand-in for the NetEase live-capture SDK: receives the capture object's messages (on the main
// thread).
package com.netease.LSMediaCapture;

public interface lsMessageHandler {
    void handleMessage(int msg, Object obj);
}

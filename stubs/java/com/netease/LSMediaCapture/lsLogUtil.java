// Stand-in for the NetEase live-capture SDK: log levels.
package com.netease.LSMediaCapture;

public final class lsLogUtil {

    private lsLogUtil() {
    }

    public enum LogLevel {
        INFO
    }
}

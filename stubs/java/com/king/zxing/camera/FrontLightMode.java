// Stand-in for the ZXingLite library: when the torch is used while scanning.
package com.king.zxing.camera;

public enum FrontLightMode {
    ON, AUTO, OFF
}

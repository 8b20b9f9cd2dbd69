// Stand-in for the NetEase live-capture SDK's preview view: a plain view (there is no camera
// picture) that the capture object draws into its screenshots.
package com.netease.vcloud.video.render;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class NeteaseView extends View {

    public NeteaseView(Context context) {
        this(context, null);
    }

    public NeteaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }
}

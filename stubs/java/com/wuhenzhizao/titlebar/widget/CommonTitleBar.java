// Stand-in for the CommonTitleBar library: a title bar view with a left (back) button, a centre
// text and a right image button; taps on the buttons reach the listener with ACTION_LEFT_BUTTON
// or ACTION_RIGHT_BUTTON. Written from the app's callers; it reads no custom attributes. The right
// button shows the bar's android:src with its android:text written over it (none: an empty button).
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonTitleBar extends RelativeLayout {

    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_BUTTON = 4;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final TextView leftButton;
    private final TextView centerTextView;
    private final ImageButton rightImageButton;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar height is fixed at 48dp here, whereas the library takes it from its
        // titleBarHeight attribute.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        setMinimumHeight(height);

        leftButton = new TextView(context);
        leftButton.setText("\u2190");
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        leftButton.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(height, height);
        lp.addRule(ALIGN_PARENT_START);
        lp.addRule(CENTER_VERTICAL);
        addView(leftButton, lp);
        leftButton.setOnClickListener(v -> notifyClick(v, ACTION_LEFT_BUTTON));

        centerTextView = new TextView(context);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        centerTextView.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerTextView, lp);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        final CharSequence rightWord = a.getText(1);
        final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        rightImageButton = new ImageButton(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (rightWord != null) {
                    canvas.drawText(rightWord.toString(), getWidth() / 2f,
                            (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2f, wordPaint);
                }
            }
        };
        rightImageButton.setBackground(null);
        rightImageButton.setImageDrawable(a.getDrawable(0));
        rightImageButton.setContentDescription(rightWord);
        a.recycle();
        lp = new LayoutParams(height, height);
        lp.addRule(ALIGN_PARENT_END);
        lp.addRule(CENTER_VERTICAL);
        addView(rightImageButton, lp);
        rightImageButton.setOnClickListener(v -> notifyClick(v, ACTION_RIGHT_BUTTON));
    }

    private void notifyClick(View v, int action) {
        if (listener != null) {
            listener.onClicked(v, action, null);
        }
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }
}

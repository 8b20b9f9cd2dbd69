// Stand-in for the SmartShow dialog library: builds the plain views of EnsureDialog and
// NotificationDialog (title, message, button row) in code.
package com.coder.zzq.smartshow.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SimpleDialogViews {

    private SimpleDialogViews() {
    }

    static LinearLayout column(Context context, CharSequence title, CharSequence message) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 20);
        column.setPadding(pad, pad, pad, dp(context, 8));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        column.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, dp(context, 12), 0, dp(context, 12));
        column.addView(messageView);
        return column;
    }

    static LinearLayout buttonRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    static Button button(LinearLayout row, CharSequence text) {
        Button button = new Button(row.getContext());
        button.setText(text);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}

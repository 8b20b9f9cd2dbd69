// Stand-in for the SmartShow dialog library: a notice dialog with a title, a message and one
// confirm button that calls its listener (or just closes the dialog when it has none).
package com.coder.zzq.smartshow.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class NotificationDialog extends NormalDialog<NotificationDialog> {

    private CharSequence title;
    private CharSequence message;
    private CharSequence confirmText = "确定";
    private DialogBtnClickListener<NotificationDialog> confirmListener;

    public NotificationDialog title(CharSequence title) {
        this.title = title;
        return this;
    }

    public NotificationDialog message(CharSequence message) {
        this.message = message;
        return this;
    }

    public NotificationDialog confirmBtn(CharSequence text, DialogBtnClickListener<NotificationDialog> listener) {
        confirmText = text;
        confirmListener = listener;
        return this;
    }

    @Override
    View createContentView(Context context) {
        LinearLayout content = SimpleDialogViews.column(context, title, message);
        LinearLayout buttons = SimpleDialogViews.buttonRow(context);
        Button confirm = SimpleDialogViews.button(buttons, confirmText);
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onBtnClick(this, 0, null);
            } else {
                dismiss();
            }
        });
        content.addView(buttons);
        return content;
    }
}

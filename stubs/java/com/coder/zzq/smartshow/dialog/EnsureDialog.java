// Stand-in for the SmartShow dialog library: a confirmation dialog with a title, a message, a
// cancel button and a confirm button; each button calls its listener (or just closes the dialog
// when it has none).
package com.coder.zzq.smartshow.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class EnsureDialog extends NormalDialog<EnsureDialog> {

    private CharSequence title;
    private CharSequence message;
    private CharSequence cancelText = "取消";
    private CharSequence confirmText = "确定";
    private DialogBtnClickListener<EnsureDialog> cancelListener;
    private DialogBtnClickListener<EnsureDialog> confirmListener;

    public EnsureDialog title(CharSequence title) {
        this.title = title;
        return this;
    }

    public EnsureDialog message(CharSequence message) {
        this.message = message;
        return this;
    }

    public EnsureDialog cancelBtn(CharSequence text, DialogBtnClickListener<EnsureDialog> listener) {
        cancelText = text;
        cancelListener = listener;
        return this;
    }

    public EnsureDialog confirmBtn(CharSequence text, DialogBtnClickListener<EnsureDialog> listener) {
        confirmText = text;
        confirmListener = listener;
        return this;
    }

    @Override
    View createContentView(Context context) {
        LinearLayout content = SimpleDialogViews.column(context, title, message);
        LinearLayout buttons = SimpleDialogViews.buttonRow(context);
        Button cancel = SimpleDialogViews.button(buttons, cancelText);
        cancel.setOnClickListener(v -> click(cancelListener, 0));
        Button confirm = SimpleDialogViews.button(buttons, confirmText);
        confirm.setOnClickListener(v -> click(confirmListener, 1));
        content.addView(buttons);
        return content;
    }

    private void click(DialogBtnClickListener<EnsureDialog> listener, int which) {
        if (listener != null) {
            listener.onBtnClick(this, which, null);
        } else {
            dismiss();
        }
    }
}

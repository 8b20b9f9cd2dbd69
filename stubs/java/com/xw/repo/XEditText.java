// Stand-in for the XEditText library: an EditText whose text is read and set as a String
// (getTextEx/setTextEx) and whose changes reach an OnXTextChangeListener. It uses no custom
// attributes (the first commit's com/xw/repo/R.java is left as it is).
package com.xw.repo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class XEditText extends EditText {

    public interface OnXTextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    private OnXTextChangeListener xTextChangeListener;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (xTextChangeListener != null) {
                    xTextChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (xTextChangeListener != null) {
                    xTextChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (xTextChangeListener != null) {
                    xTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * No separator or pattern is applied in this stub, so the text comes back exactly as typed;
     * the library's getTextEx strips its separators first.
     */
    public String getTextEx() {
        return getText() == null ? "" : getText().toString();
    }

    public void setTextEx(String text) {
        setText(text);
        setSelection(length());
    }

    public void setOnXTextChangeListener(OnXTextChangeListener listener) {
        xTextChangeListener = listener;
    }
}

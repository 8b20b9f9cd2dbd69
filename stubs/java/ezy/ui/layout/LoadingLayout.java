// Stand-in for the LoadingLayout library: wraps its content child and switches between content,
// loading, empty and error states (plain text views; the error state has a retry button that calls
// the retry listener). Written from the app's callers.
package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {

    private final TextView loadingView;
    private final TextView emptyView;
    private final LinearLayout errorView;
    private final TextView errorTextView;
    private final Button retryButton;
    private View contentView;
    private View.OnClickListener retryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = centeredText(context, "加载中…");
        emptyView = centeredText(context, "暂无数据");
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorTextView = centeredText(context, "加载失败");
        errorView.addView(errorTextView);
        retryButton = new Button(context);
        retryButton.setText("重试");
        retryButton.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
        });
        errorView.addView(retryButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView centeredText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    private void show(View shown) {
        if (contentView != null) {
            contentView.setVisibility(shown == contentView ? VISIBLE : GONE);
        }
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showContent() {
        show(contentView);
    }

    public String getErrorText() {
        return errorTextView.getText().toString();
    }

    public void setErrorText(String text) {
        errorTextView.setText(text);
    }

    public String getRetryText() {
        return retryButton.getText().toString();
    }

    public void setRetryText(String text) {
        retryButton.setText(text);
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }
}

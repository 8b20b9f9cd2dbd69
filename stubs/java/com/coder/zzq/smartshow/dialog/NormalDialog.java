// Stand-in for the SmartShow dialog library: a dialog built from a content layout, shown as an
// AppCompatDialog in an activity or a fragment's activity. Subclasses provide the layout, bind their
// views in initView and may change the window in applySetting. Written from the app's callers.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

@SuppressWarnings("unchecked")
public abstract class NormalDialog<D> {

    private AppCompatDialog dialog;
    private boolean cancelableOnTouchOutside = true;
    private boolean darkAroundWhenShow = true;

    protected int provideContentLayout() {
        return 0;
    }

    /** The content view; by default the inflated provideContentLayout(). */
    View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(provideContentLayout(), null);
    }

    protected void initView(AppCompatDialog dialog, View contentView) {
    }

    /** Width of the dialog window in pixels (or a LayoutParams constant). */
    protected int provideDialogWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (0.8f * Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    protected int provideDialogStyle() {
        return 0;
    }

    protected void applySetting(AppCompatDialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(provideDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (darkAroundWhenShow) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    public D cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        return (D) this;
    }

    public D darkAroundWhenShow(boolean dark) {
        darkAroundWhenShow = dark;
        return (D) this;
    }

    public void showInActivity(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new AppCompatDialog(activity, provideDialogStyle());
            dialog.setOwnerActivity(activity);
            View contentView = createContentView(dialog.getContext());
            dialog.setContentView(contentView);
            initView(dialog, contentView);
            applySetting(dialog);
        }
        dialog.show();
    }

    public void showInFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            showInActivity(fragment.requireActivity());
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

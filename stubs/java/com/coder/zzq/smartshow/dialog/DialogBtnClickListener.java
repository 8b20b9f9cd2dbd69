// Stand-in for the SmartShow dialog library: the listener a dialog button calls when tapped.
package com.coder.zzq.smartshow.dialog;

public interface DialogBtnClickListener<D> {
    void onBtnClick(D dialog, int which, Object data);
}

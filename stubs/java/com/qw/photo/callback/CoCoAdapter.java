// Stand-in for the CoCo photo library: the callback of a photo request; override what you need.
package com.qw.photo.callback;

public abstract class CoCoAdapter<T> {

    public void onSuccess(T data) {
    }

    public void onFailed(Exception exception) {
    }
}

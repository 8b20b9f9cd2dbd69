// Stand-in for the CoCo photo library. A camera is a device, so this plain stand-in asks the
// system camera (MediaStore.ACTION_IMAGE_CAPTURE, output into the given file) from a headless
// fragment and reports the file on RESULT_OK, or a failure otherwise. The "dispose" step does no
// processing: the result is the taken file. Written from the app's callers.
package com.qw.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qw.photo.callback.CoCoAdapter;
import com.qw.photo.pojo.DisposeResult;

import java.io.File;

public final class CoCo {

    private CoCo() {
    }

    public static Host with(FragmentActivity activity) {
        return new Host(activity);
    }

    public static final class Host {
        private final FragmentActivity activity;

        Host(FragmentActivity activity) {
            this.activity = activity;
        }

        public Take take(File file) {
            return new Take(activity, file);
        }
    }

    public static final class Take {
        private final FragmentActivity activity;
        private final File file;
        private int cameraFace;

        Take(FragmentActivity activity, File file) {
            this.activity = activity;
            this.file = file;
        }

        /** 1 asks for the front camera. */
        public Take cameraFace(int face) {
            cameraFace = face;
            return this;
        }

        public Then then() {
            return new Then(this);
        }
    }

    public static final class Then {
        private final Take take;

        Then(Take take) {
            this.take = take;
        }

        public Dispose dispose() {
            return new Dispose(take);
        }
    }

    public static final class Dispose {
        private final Take take;

        Dispose(Take take) {
            this.take = take;
        }

        public void start(CoCoAdapter<DisposeResult> callback) {
            FragmentActivity activity = take.activity;
            if (activity == null || activity.isFinishing()) {
                callback.onFailed(new IllegalStateException("no activity to take the photo"));
                return;
            }
            CameraFragment fragment = new CameraFragment();
            fragment.file = take.file;
            fragment.cameraFace = take.cameraFace;
            fragment.callback = callback;
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, "CoCo").commitAllowingStateLoss();
        }
    }

    /** Headless fragment that starts the system camera and receives its result. */
    @SuppressWarnings("deprecation")
    public static class CameraFragment extends Fragment {

        File file;
        int cameraFace;
        CoCoAdapter<DisposeResult> callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated without a request (e.g. after a configuration change): nothing to do.
                finish();
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(requireContext(), file));
            intent.putExtra("android.intent.extras.CAMERA_FACING", cameraFace);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivityForResult(intent, 1);
            } catch (RuntimeException e) { // no camera app, or a file uri refused by the platform
                CoCoAdapter<DisposeResult> cb = callback;
                finish();
                cb.onFailed(e);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            CoCoAdapter<DisposeResult> cb = callback;
            finish();
            if (cb == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                cb.onSuccess(new DisposeResult(file));
            } else {
                cb.onFailed(new Exception("no photo taken (result " + resultCode + ")"));
            }
        }

        private void finish() {
            callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** A content uri when the app declares a FileProvider "<package>.fileprovider", else a file uri. */
    static Uri uriOf(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}

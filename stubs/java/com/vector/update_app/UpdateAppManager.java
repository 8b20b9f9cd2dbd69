// Stand-in for the UpdateAppManager library: fetches the update description through the app's
// HttpManager (asyncGet on the update url), shows it in a dialog, and on confirm downloads the APK
// through the HttpManager and hands the file to the package installer. Written from the app's
// callers.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;

public class UpdateAppManager {

    private final Activity activity;
    private final String updateUrl;
    private final HttpManager httpManager;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        updateUrl = builder.updateUrl;
        httpManager = builder.httpManager;
    }

    public static class Builder {
        private Activity activity;
        private String updateUrl;
        private HttpManager httpManager;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }

    public void update() {
        httpManager.asyncGet(updateUrl, new HashMap<>(), new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                UpdateAppBean bean;
                try {
                    bean = UpdateAppBean.parse(result);
                } catch (org.json.JSONException e) {
                    // An unparseable reply ends silently, as does onError: no dialog and no
                    // message.
                    return;
                }
                if ("Yes".equalsIgnoreCase(bean.getUpdate()) && !activity.isFinishing()) {
                    showUpdate(bean);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void showUpdate(UpdateAppBean bean) {
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(bean.getTargetSize())) {
            message.append("新版本大小：").append(bean.getTargetSize()).append("\n\n");
        }
        if (!TextUtils.isEmpty(bean.getUpdateLog())) {
            message.append(bean.getUpdateLog());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("是否升级到" + (bean.getNewVersion() == null ? "新" : bean.getNewVersion()) + "版本？")
                .setMessage(message)
                .setCancelable(!bean.getConstraint())
                .setPositiveButton("升级", (d, which) -> download(bean));
        if (!bean.getConstraint()) {
            builder.setNegativeButton("暂不升级", null);
        }
        builder.show();
    }

    private void download(UpdateAppBean bean) {
        String url = bean.getApkFileUrl();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, "下载地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        String fileName = Uri.parse(url).getLastPathSegment();
        // Any url whose last segment does not end in .apk is saved as update.apk; for example,
        // .../get?id=7 gives update.apk.
        if (fileName == null || !fileName.endsWith(".apk")) {
            fileName = "update.apk";
        }
        // The download runs behind this modal dialog, which cannot be cancelled, instead of in the
        // library's background download service and notification.
        AlertDialog progress = new AlertDialog.Builder(activity)
                .setTitle("正在下载")
                .setMessage("0%")
                .setCancelable(false)
                .create();
        httpManager.download(url, dir.getAbsolutePath(), fileName, new HttpManager.FileCallback() {
            @Override
            public void onProgress(float fraction, long total) {
                // fraction runs from 0 to 1, so 0.427 shows as 43%.
                progress.setMessage(Math.round(fraction * 100) + "%");
            }

            @Override
            public void onBefore() {
                if (!activity.isFinishing()) {
                    progress.show();
                }
            }

            @Override
            public void onResponse(File file) {
                progress.dismiss();
                install(activity, file);
            }

            @Override
            public void onError(String error) {
                progress.dismiss();
                Toast.makeText(activity, "下载失败：" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Opens the package installer on the downloaded APK. */
    private static void install(Context context, File apk) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        } catch (RuntimeException e) { // no FileProvider "<package>.fileprovider" declared
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
        }
    }
}

// Stand-in for the UpdateAppManager library: the update description ("update" is "Yes" when there
// is one; "constraint" makes it compulsory).
package com.vector.update_app;

import org.json.JSONObject;

public class UpdateAppBean {

    private String update;
    private boolean constraint;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private String targetSize;

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public boolean getConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(String targetSize) {
        this.targetSize = targetSize;
    }

    /** Reads a description written with these field names (as Gson writes this class). */
    static UpdateAppBean parse(String json) throws org.json.JSONException {
        JSONObject object = new JSONObject(json);
        UpdateAppBean bean = new UpdateAppBean();
        // A key that is missing leaves its field null, and a missing "constraint" reads as false,
        // so the update stays optional and can be dismissed.
        bean.update = object.optString("update", null);
        bean.constraint = object.optBoolean("constraint", false);
        bean.newVersion = object.optString("newVersion", null);
        bean.apkFileUrl = object.optString("apkFileUrl", null);
        bean.updateLog = object.optString("updateLog", null);
        bean.targetSize = object.optString("targetSize", null);
        return bean;
    }
}

// Stand-in for the SoulPermission library: checks permissions with the platform and asks the top
// activity for the missing ones (through a headless fragment that receives the result), then
// reports them as granted or refused. Written from the app's callers.
package com.qw.soul.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoulPermission {

    private static final SoulPermission INSTANCE = new SoulPermission();

    private SoulPermission() {
    }

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    public Permission checkSinglePermission(String permission) {
        return new Permission(permission, isGranted(Utils.getApp(), permission));
    }

    public void checkAndRequestPermission(String permission, CheckRequestPermissionListener listener) {
        checkAndRequestPermissions(Permissions.build(permission), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                // Only one name goes into the request, so index 0 is that permission in both the
                // granted and the refused arrays.
                listener.onPermissionOk(allPermissions[0]);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                listener.onPermissionDenied(refusedPermissions[0]);
            }
        });
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        String[] names = permissions.getPermissionsString();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (!isGranted(Utils.getApp(), name)) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            report(names, new HashSet<>(), listener);
            return;
        }
        Activity top = ActivityUtils.getTopActivity();
        // A top activity that is not a FragmentActivity, or one that is finishing, gets no prompt
        // in this stub: every missing permission is reported refused at once.
        if (!(top instanceof FragmentActivity) || top.isFinishing()) {
            report(names, new HashSet<>(missing), listener);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.onResult = refused -> report(names, refused, listener);
        ((FragmentActivity) top).getSupportFragmentManager().beginTransaction()
                .add(fragment, "SoulPermission").commitAllowingStateLoss();
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void report(String[] names, Set<String> refused, CheckRequestPermissionsListener listener) {
        List<Permission> all = new ArrayList<>();
        List<Permission> denied = new ArrayList<>();
        for (String name : names) {
            Permission permission = new Permission(name, !refused.contains(name));
            all.add(permission);
            if (!permission.isGranted()) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onAllPermissionOk(all.toArray(new Permission[0]));
        } else {
            listener.onPermissionDenied(denied.toArray(new Permission[0]));
        }
    }

    interface ResultCallback {
        void onResult(Set<String> refused);
    }

    /** Headless fragment that asks for the missing permissions and hands back the refused ones. */
    @SuppressWarnings("deprecation")
    public static class RequestFragment extends Fragment {

        String[] permissions;
        ResultCallback onResult;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated without a request (e.g. after a configuration change): nothing to ask.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            // Refused starts as every requested name the platform still reports as not granted.
            // Any entry the result arrays mark as granted is then taken out, so a name absent from
            // the result stays refused unless it is already granted.
            Set<String> refused = new HashSet<>();
            for (String name : permissions) {
                if (!isGranted(requireContext(), name)) {
                    refused.add(name);
                }
            }
            for (int i = 0; i < names.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    refused.remove(names[i]);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (onResult != null) {
                onResult.onResult(refused);
                onResult = null;
            }
        }
    }
}

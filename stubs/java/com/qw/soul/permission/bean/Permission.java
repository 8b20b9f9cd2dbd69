// Stand-in for the SoulPermission library: one permission and whether it is granted.
package com.qw.soul.permission.bean;

public class Permission {

    public final String permissionName;
    private final boolean granted;

    public Permission(String permissionName, boolean granted) {
        this.permissionName = permissionName;
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }

    @Override
    public String toString() {
        return permissionName + (granted ? " granted" : " refused");
    }
}

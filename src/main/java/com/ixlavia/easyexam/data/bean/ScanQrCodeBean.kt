/*
 * Holds the location, user and exam-room strings from one QR scan, and is Parcelable so Android
 * can pass the object inside a Parcel.
 */
package com.ixlavia.easyexam.data.bean

import android.os.Parcel
import android.os.Parcelable

data class ScanQrCodeBean(
    val PROVINCE: String?,
    val TOWN: String?,
    val AREA: String?,
    val ADDRESS: String?,
    val USER_ID: String?,
    val EXAM_ROOM_NAME: String?
):Parcelable {
    /**
     * Reads the six strings in the same order that writeToParcel writes them, so changing either
     * order would swap fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(PROVINCE)
        parcel.writeString(TOWN)
        parcel.writeString(AREA)
        parcel.writeString(ADDRESS)
        parcel.writeString(USER_ID)
        parcel.writeString(EXAM_ROOM_NAME)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by its CREATOR name to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ScanQrCodeBean> {
        override fun createFromParcel(parcel: Parcel): ScanQrCodeBean {
            return ScanQrCodeBean(parcel)
        }
        override fun newArray(size: Int): Array<ScanQrCodeBean?> {
            return arrayOfNulls(size)
        }
    }
}

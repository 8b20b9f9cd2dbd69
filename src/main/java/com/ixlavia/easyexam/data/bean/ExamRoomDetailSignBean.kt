/*
 * Makes a record of six strings Parcelable by hand: writeToParcel writes the fields in declaration
 * order, and Creator, reached through the static CREATOR field, reads them back in that same
 * order.
 */
package com.ixlavia.easyexam.data.bean

import android.os.Parcel
import android.os.Parcelable

data class ExamRoomDetailSignBean(
    val USER_NO: String?,
    val USER_NAME: String?,
    val IS_LIVE_SIGN: String?,
    val TIME_FLG: String?,
    val USER_ID: String?,
    val APPOINTMENT_ID: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order must match createFromParcel exactly; a null field is written as a null string and
     * read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(USER_NO)
        parcel.writeString(USER_NAME)
        parcel.writeString(IS_LIVE_SIGN)
        parcel.writeString(TIME_FLG)
        parcel.writeString(USER_ID)
        parcel.writeString(APPOINTMENT_ID)
    }

    class Creator : Parcelable.Creator<ExamRoomDetailSignBean> {

        /**
         * The arguments are positional, so they depend on the write order, with USER_NO first and
         * APPOINTMENT_ID last.
         */
        override fun createFromParcel(`in`: Parcel): ExamRoomDetailSignBean {
            return ExamRoomDetailSignBean(
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString()
            )
        }

        override fun newArray(size: Int): Array<ExamRoomDetailSignBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which Android needs in order to find
         * the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ExamRoomDetailSignBean> = Creator()
    }
}

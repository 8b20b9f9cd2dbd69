/*
 * Groups the nullable nonce, sign, user, order and face identifiers and a code for one
 * face-authentication exchange.
 */
package com.ixlavia.easyexam.data.bean

data class FaceAuthInfoBean(
    val NONCE_STR: String?,
    val USER_ID: String?,
    val ORDER_NO: String?,
    val SIGN_ID: String?,
    val FACE_ID: String?,
    val code: String?,
    val FACE_INFO_ID: String?
)

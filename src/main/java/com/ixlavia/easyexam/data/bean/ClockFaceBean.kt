package com.ixlavia.easyexam.data.bean

/**
 * 人脸比对结果
 *
 */
data class ClockFaceBean(
        val faceRate: String?,
        val checkResult: String?
)

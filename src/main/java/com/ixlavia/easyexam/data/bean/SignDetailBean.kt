package com.ixlavia.easyexam.data.bean

/**
 * 实时考勤详情实体类
 */
data class SignDetailBean(
    /**
     * 考场
     */
    val EXAM_ROOM_NAME: String?,
    /**
     * 考点
     */
    val EXAM_POINT_NAME: String?,
    /**
     * 开考时间
     */
    val TEST_START_TIME: String?,
    /**
     * 结束时间
     */
    val TEST_END_TIME: String?,
    /**
     * 项目名称
     */
    val PROJECT_NAME: String?,
    /**
     * 用户工号
     */
    val USER_NO: String?,
    /**
     * 用户名
     */
    val USER_NAME: String?,
    /**
     * 头像
     */
    val HEAD_IMAGE: String?,
    /**
     * 打卡地址
     */
    val ADDRESS: String?,
    /**
     * 是否活体检测
     */
    val IS_LIVE_SIGN: String?,
    /**
     * 相识度
     */
    val FACE_RATE: String?,
    /**
     * 人脸图片
     */
    val FACE_URL: String?,
    /**
     * 打卡位置
     */
    val CLOCK_POSITION:String?,
    /**
     * 打卡状态
     */
    val POSITION_STATE: String?,
    /**
     * 打卡时间
     */
    val SIGN_TIME: String?

)

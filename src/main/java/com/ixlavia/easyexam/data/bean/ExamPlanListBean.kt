package com.ixlavia.easyexam.data.bean

/**
 * 考试计划列表返回实体
 *
 */
data class ExamPlanListBean (
        val planList : List<ExamPlanBean>?
)

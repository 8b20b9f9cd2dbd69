/*
 * Wraps the list of exam terms returned together in one response.
 */
package com.ixlavia.easyexam.data.bean

data class ExamDataBean(
        val examList:List<ExamBean>?
)

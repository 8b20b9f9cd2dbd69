/*
 * Carries a single nullable operation-type string, with no other fields or behaviour.
 */
package com.ixlavia.easyexam.data.bean

data class JPushBean(
    val operType: String?
)

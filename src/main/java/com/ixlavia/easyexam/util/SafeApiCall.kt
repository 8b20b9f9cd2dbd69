package com.ixlavia.easyexam.util

import com.ixlavia.easyexam.data.bean.base.ResultData

/**
 * Runs a request; any exception it throws (no network, time-out, unreadable reply) comes back as
 * ResultData.Error carrying the exception and its message.
 */
suspend fun <T> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> {
    return try {
        call()
    } catch (e: Exception) {
        ResultData.Error(e, e.message ?: e.toString())
    }
}

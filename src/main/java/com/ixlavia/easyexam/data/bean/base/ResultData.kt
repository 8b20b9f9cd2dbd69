/*
 * Models an operation's outcome as one of three cases: a typed payload, an exception with a
 * message, or an error message with a numeric code.
 */
package com.ixlavia.easyexam.data.bean.base

sealed class ResultData<out T> {

    data class Success<out T>(val data: T): ResultData<T>()

    data class Error(val exception: Exception, val message: String): ResultData<Nothing>()

    data class ErrorMessage(val msgCode: Int, val message: String): ResultData<Nothing>()

    override fun toString(): String {
        /**
         * An ErrorMessage prints only its message text, leaving out msgCode.
         */
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> "$message"
        }
    }
}

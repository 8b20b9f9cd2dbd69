/*
 * Models the same three-way outcome as ResultData, but a success must carry a Flow, and the error
 * cases have no numeric code.
 */
package com.ixlavia.easyexam.data.bean.base

import kotlinx.coroutines.flow.Flow

sealed class ResultDataFlow<out T: Flow<*>> {

    /**
     * Success is declared as ResultDataFlow<Flow<*>> whatever T is, so code holding the sealed
     * type sees only Flow<*>.
     */
    data class Success<out T: Flow<*>>(val data: T): ResultDataFlow<Flow<*>>()

    data class Error(val exception: Exception): ResultDataFlow<Nothing>()

    /**
     * Unlike ResultData.ErrorMessage, this carries only text, with no code.
     */
    data class ErrorMessage(val message: String): ResultDataFlow<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> "$message"
        }
    }
}

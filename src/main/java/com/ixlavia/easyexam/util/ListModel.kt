package com.ixlavia.easyexam.util

/**
 * One state of a request as the screens observe it. The repositories name the same things in
 * several ways; each group below maps to one value the screens read:
 * showLoading <- isLoading / isRefresh / Refreshing (the second positional argument is isLoading),
 * showSuccess <- data (the first positional argument),
 * showEnd <- isSuccess / success / loadFinish / updateSuccess,
 * showError <- msg / message / isShowMsg / loadError,
 * errorCode <- errorCode / msgCode / code.
 */
class ListModel<T>(
    data: T? = null,
    isLoading: Boolean = false,
    isRefresh: Boolean = false,
    Refreshing: Boolean = false,
    isSuccess: Boolean = false,
    success: Boolean = false,
    loadFinish: Boolean = false,
    updateSuccess: Boolean = false,
    msg: String? = null,
    message: String? = null,
    isShowMsg: String? = null,
    loadError: String? = null,
    msgCode: Int? = null,
    code: Int? = null,
    errorCode: Int? = null
) {
    val showLoading: Boolean = isLoading || isRefresh || Refreshing
    val showSuccess: T? = data
    val showEnd: Boolean = isSuccess || success || loadFinish || updateSuccess
    val showError: String? = msg ?: message ?: isShowMsg ?: loadError
    val errorCode: Int? = errorCode ?: msgCode ?: code
}

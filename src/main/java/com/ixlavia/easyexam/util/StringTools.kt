package com.ixlavia.easyexam.util

object StringTools {

    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    /**
     * A random string of letters and digits, used as a device id when no MAC address is known.
     */
    fun getRandomString(length: Int = 16): String {
        return (1..length).map { CHARS.random() }.joinToString("")
    }
}

package com.ixlavia.easyexam.ext

import android.view.View

/**
 * A click listener that ignores further clicks for time milliseconds after one it has handled.
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= time) {
            lastClick = now
            block(this)
        }
    }
}

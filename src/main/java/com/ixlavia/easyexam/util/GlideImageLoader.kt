package com.ixlavia.easyexam.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads an image address (or anything Glide accepts) into an ImageView.
 */
class GlideImageLoader {

    fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}

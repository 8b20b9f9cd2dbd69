package com.ixlavia.easyexam.app

import com.blankj.utilcode.util.Utils

object Constants {
    // 使用条款、隐私政策、免责声明页面
    const val use = "https://api-host.example/app/page/use.html"
    const val privacy = "https://api-host.example/app/page/privacy.html"
    const val disclaimer = "https://api-host.example/app/page/disclaimer.html"

    // 版本升级时的应用编码
    const val appCode = "easyexam"

    /**
     * RSA public key (Base64 X.509) for the ids sent to the server; only the server holds the
     * private half.
     */
    const val key =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDPxxDUBUeUPRivuCCQ3ElbGKONS604JT+5Opii1wWVgqh/8MQpTg6VvsGC4fm9fMuCalzLmQXzhlGcHqI/FXWXZ1Flyr6TyRExU5qW5uooOC5NsN+fIBfJtvDhMn+0tBBkaXEoyLlhbZyFjHRPpurLEr0NXQoP0hd3RGAX0zM3XwIDAQAB"

    /**
     * The app's own files folder, read each time so it is valid once the app has started.
     */
    val appRootPath: String
        get() = Utils.getApp().getExternalFilesDir(null)?.absolutePath
            ?: Utils.getApp().filesDir.absolutePath
}

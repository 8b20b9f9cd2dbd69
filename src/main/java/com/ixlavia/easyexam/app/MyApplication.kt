package com.ixlavia.easyexam.app

import android.app.Application
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.Utils
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Sets up what the rest of the app reads from anywhere: the application context (the Room
 * database and the capture SDK), utilcode, Koin with appModule, and the push service.
 */
class MyApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        // No library manifest is merged, so utilcode is started here.
        Utils.init(this)
        startKoin {
            androidContext(this@MyApplication)
            modules(appModule)
        }
        JPushInterface.init(this)
    }
}

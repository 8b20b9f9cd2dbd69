/*
 * Builds Retrofit service implementations over an OkHttp client that has two interceptors and
 * connect and read timeouts of TIME_OUT seconds. Each call to getService creates a new
 * OkHttpClient and a new Retrofit instance against HostUrl, so repeated calls produce separate
 * clients.
 */
package com.ixlavia.easyexam.data.api

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import timber.log.Timber

/**
 * 网络异步请求
 */
abstract class BaseRetrofitClient {

    // Logs url, duration and body; the body is consumed by reading it, so the response is rebuilt with a copy
    private val mLoggingInterceptor = Interceptor { chain ->
        val request = chain.request()
        // The nanosecond timestamps around proceed give the round-trip time, and dividing by 1e6
        // turns, for example, 25,000,000 ns into 25.0 ms.
        val t1 = System.nanoTime()
        val originalResponse = chain.proceed(chain.request())
        val t2 = System.nanoTime()

        val contentType = originalResponse.body?.contentType()
        // string() reads the whole body into memory; a null body stays null in the rebuilt
        // response.
        val body = originalResponse.body?.string()
        Timber.tag("EasyExam").d("request url:${request.url}\ntime:${(t2 - t1) / 1e6}" + "\nbody:$body\n")
        originalResponse.newBuilder()
                .body(body?.toResponseBody(contentType))
                .build()
    }

    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // Added first, HttpLoggingInterceptor wraps the custom interceptor, so it sees the rebuilt
        // response.
        builder.addInterceptor(httpLoggingInterceptor)
                .addInterceptor(mLoggingInterceptor)
                .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        return builder.build()
    }

    fun <S> getService(serviceClass: Class<S>): S {
        // Scalars is registered before Gson, so it converts String and primitive types, and every
        // other type falls through to Gson.
        return Retrofit.Builder()
                .client(getClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(HostUrl)
                .build()
                .create(serviceClass)
    }


       companion object {
           private const val TIME_OUT = 15
        }
}

/*
 * Lazily creates the ApiService once per instance, on first access.
 */
package com.ixlavia.easyexam.data.api

class RetrofitClient : BaseRetrofitClient() {

    val service: ApiService by lazy {
        getService(ApiService::class.java)
    }

}

/*
 * Shows the pre-exam coaching web page for the current user in an embedded smtt WebView. initView
 * configures the view and waits for UserCase's user id, loading the page only once a non-empty id
 * arrives. Link clicks never navigate in place: http and https targets open in CustomWebActivity,
 * and other URLs are consumed. Network images stay blocked until progress reaches 100, and the
 * view is destroyed together with the fragment's view.
 */
package com.ixlavia.easyexam.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import androidx.lifecycle.Observer
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ui.CustomWebActivity
import com.ixlavia.easyexam.ui.base.BaseFragment
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_pre_exam.*

class HomePreExamFragment : BaseFragment(){
    override fun setLayoutResId(): Int = R.layout.fragment_pre_exam


    override fun initView() {
        initWebView()
    }

    override fun onDestroyView() {
        // Released before super.onDestroyView; the ?. skips the call when the synthetic view
        // reference is null.
        webView?.destroy()
        super.onDestroyView()
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView(){
        webView.webViewClient = CustomerWebClient()
        webView.webChromeClient = CustomerWebChromeClient()
        // Returning true consumes long presses, so the web view's default long-press handling does
        // not run.
        webView.setOnLongClickListener { true }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Stays on until CustomerWebChromeClient.onProgressChanged reports progress 100.
        webView.settings.blockNetworkImage = true
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        // The id is LiveData bound to this fragment's lifecycle; a null or empty id leaves the
        // page unloaded, and each later non-empty id reloads it.
        UserCase().getUserId().observe(this, Observer {
            if (it.isNullOrEmpty())return@Observer
            webView.loadUrl("http://portal.example/api/weixin/index.html#/pre-exam-coach?USER_ID=$it&visitFrom=app")
        })
    }

    /**
     * 是否需要特殊处理该次url加载
     */
    private fun shouldInterceptUrl(url: String?) : Boolean {
        // True only for a null or empty URL, which is then handed to the default handling.
        return url.isNullOrEmpty()
    }

    /**
     * 判断该URL是否是正常的
     */
    private fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty())return false
        return url.startsWith("http://") || url.startsWith("https://")
    }

    inner class CustomerWebClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * For example, an https link opens CustomWebActivity and a tel: link passes neither check;
         * both return true, so the web view itself loads neither.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (shouldInterceptUrl(url))return super.shouldOverrideUrlLoading(view, url)
            if(isValidUrl(url)){
                CustomWebActivity.startActivity(requireContext(),url!!)
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request becomes the string "null" here, which is neither empty nor http(s),
            // so it is consumed without opening anything.
            if (shouldInterceptUrl(request?.url.toString()))return super.shouldOverrideUrlLoading(view, request)
            if(isValidUrl(request?.url.toString())){
                CustomWebActivity.startActivity(requireContext(),request?.url.toString())
            }
            return true
        }
    }

    inner class CustomerWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // At 100 the page has finished loading, so the images blocked in initWebView are
            // fetched now.
            if (newProgress == 100){
                webView.settings.blockNetworkImage = false
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

        }
    }

    override fun initData() {
    }

}

/*
 * Loads a web training portal in a Tencent X5 WebView and signs the user in by putting their user
 * number, AES-encrypted with AESCipher and URL-encoded, into the page address. initView sets up
 * the WebView and subscribes to the stored user number, and each non-empty value loads the portal
 * again. Network images stay blocked until a page reports full progress. Link clicks never
 * navigate inside this WebView: http and https links open in CustomWebActivity, other non-empty
 * links are swallowed, and only empty ones go to the default handling.
 */
package com.ixlavia.easyexam.ui.fragment

import android.graphics.Bitmap
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.data.db.UserCase
import com.ixlavia.easyexam.ui.CustomWebActivity
import com.ixlavia.easyexam.ui.base.BaseFragment
import com.ixlavia.easyexam.util.AESCipher
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_home_train.*
import java.net.URLEncoder

class HomeTrainFragment : BaseFragment() {
    override fun setLayoutResId(): Int = R.layout.fragment_home_train

    override fun initView() {
        initWebView()
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        // The WebView is destroyed while the view is still there, before the fragment's own
        // teardown runs.
        webView?.destroy()
        super.onDestroyView()
    }


    private fun initWebView() {
        webView.webViewClient = CustomerWebClient()
        webView.webChromeClient = CustomerWebChromeClient()
        //屏蔽长按事件
        webView.setOnLongClickListener { true }

        webView.settings.apply {
            //是否使用缓存
            cacheMode = WebSettings.LOAD_DEFAULT
            //开启JavaScript支持
            javaScriptEnabled = true
            //是否开启DOM存储
            domStorageEnabled = true
            //允许文件访问
            allowFileAccess = true
            //将图片调整到适合webview大小
            useWideViewPort = true
            //缩放到适合屏幕大小
            loadWithOverviewMode = true
            defaultTextEncodingName = "UTF-8"
            // Images are blocked here and unblocked by CustomerWebChromeClient once progress
            // reaches 100, so the page text lays out before any images download.
            blockNetworkImage = true
            // File access stays on, but pages loaded from file URLs may not read other files or
            // reach other origins.
            setAllowFileAccessFromFileURLs(false)
            setAllowUniversalAccessFromFileURLs(false)

        }

        // The observer lasts as long as the fragment, so every later non-empty user number reloads
        // the portal, while a null or empty value leaves the current page as it is.
        UserCase().getUserNo().observe(this, {
            if (it.isNullOrEmpty()) return@observe
            // The encrypted text is URL-encoded so that reserved characters in it cannot break the
            // studentNo query parameter.
            val url = "https://exam-portal.example/#/pages/sso?studentNo=" + URLEncoder.encode(
                AESCipher.encryptData(
                    it,
                    "YOUR_AES_KEY"
                ), "UTF-8"
            )
            webView.loadUrl(url)
        })

    }

    /**
     * 返回true拦截，否则不拦截
     */
    private fun shouldInterceptUrl(url: String?) = url.isNullOrEmpty()

    /**
     * 返回true则交给Activity处理，false不处理
     */
    private fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return url.startsWith("http://") || url.startsWith("https://")
    }

    /**
     * 集成WebChromeClient
     */
    inner class CustomerWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // This lifts the block set in initWebView and never sets it again, so later pages in
            // this WebView load their images at once.
            if (newProgress == 100) webView.settings.blockNetworkImage = false
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    /**
     * 集成WebViewClient
     */
    inner class CustomerWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * Returning true keeps the WebView on its current page in every case except a null or
         * empty url.
         */
        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            //如果拦截return super.shouldOverrideUrlLoading(webView, url)
            if (shouldInterceptUrl(url)) return super.shouldOverrideUrlLoading(webView, url)
            //判断url是否可被处理,根据返回值决定是否交给Activity处理
            if (isValidUrl(url)) CustomWebActivity.startActivity(requireContext(), url!!)
            return true
        }

        override fun shouldOverrideUrlLoading(
            webView: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            //如果拦截return super.shouldOverrideUrlLoading(webView, url)
            if (shouldInterceptUrl(request?.url.toString())) return super.shouldOverrideUrlLoading(
                webView,
                request
            )
            //判断url是否可被处理,根据返回值决定是否交给Activity处理
            if (isValidUrl(request?.url.toString())) {
                CustomWebActivity.startActivity(requireContext(), request?.url.toString())
            }
            return true
        }
    }
}

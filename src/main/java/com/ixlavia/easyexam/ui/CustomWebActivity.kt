/*
 * Shows a web page whose address arrives as the "URL" extra written by the companion's
 * startActivity. initView reads that address and wires the title bar, then initWebView sets up the
 * web view and loads the address. The chrome client later copies the page title into the title bar
 * and unblocks images once loading reaches 100. The back key and the title bar both step back
 * through web history before closing.
 */
package com.ixlavia.easyexam.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.base.BaseActivity
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_custom_web.*

class CustomWebActivity : BaseActivity() {
    companion object {
        /**
         * The address is stored under the same "URL" key that initView reads, so launches that go
         * through here always carry it.
         */
        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, CustomWebActivity::class.java)
            val bundle = Bundle()
            bundle.putString("URL", url)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }


    private var mUrl: String? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_custom_web
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        // mUrl stays null when the activity was started without that extra.
        mUrl = bundle?.getString("URL")
        // The title bar's left button behaves like the back key: step back in web history first,
        // and close the screen only when there is none.
        titleBar.setListener({ v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })
        initWebView()
    }

    override fun onDestroy() {
        // The web view is destroyed before the base class tears down the activity.
        webView.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Both branches return true, so the base back handling never runs.
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
                return true
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }

    // Runs once from initView, after mUrl is set; images start blocked so the page's text appears
    // first.
    private fun initWebView() {
        webView.webViewClient = CustomerWebClient()
        webView.webChromeClient = CustomerWebChromeClient()
        // Consuming every long press stops the web view's own long-press handling from running.
        webView.setOnLongClickListener { true }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true   // 是否可访问本地文件，默认值 true
        // 启用该选项webview就支持viewport的<meta>标签, 默认值false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // 编码
        webView.settings.defaultTextEncodingName = "UTF-8"
        // 优先不加载图片
        webView.settings.blockNetworkImage = true
        // 不允许通过file url加载的Javascript访问其他本地文件及资源
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.loadUrl(mUrl)
    }

    inner class CustomerWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

        }
    }

    inner class CustomerWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Progress values below 100 change nothing; at 100 the block set in initWebView is
            // lifted and the page's images are fetched.
            if (newProgress == 100) {
                webView.settings.blockNetworkImage = false
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A null or empty title keeps whatever text the title bar already shows.
            if (!title.isNullOrEmpty()) {
                titleBar.centerTextView.text = title
            }
        }
    }
}

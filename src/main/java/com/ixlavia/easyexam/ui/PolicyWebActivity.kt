/*
 * Shows the web page whose address arrives in the "URL" extra, with buttons to accept or decline
 * it. Accepting stores "Policy" as true in shared preferences, posts true on the "AgreeState" bus
 * channel and closes this screen. Declining closes every activity. The title bar's left button and
 * the hardware back key both step back through web history first, and close the screen only when
 * there is none. The chrome client copies page titles into the title bar and lifts the image block
 * once loading reaches 100.
 */
package com.ixlavia.easyexam.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.base.BaseActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_policy_web.*

class PolicyWebActivity : BaseActivity() {
    
    // Read from the "URL" extra in initView before initWebView loads it; stays null if the extra
    // is missing.
    private var mUrl: String? = null
    
    override fun setLayoutId(): Int {
        return R.layout.activity_policy_web
    }
    
    override fun initView(savedInstanceState: Bundle?) {
        mUrl = intent.extras?.getString("URL")
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                // Only the left button is handled. Any other title bar action is ignored.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                }
            }
        })
        // Must run after mUrl is assigned, because initWebView loads mUrl as its last step.
        initWebView()
        tvDisagree.setOnClickListener {
            // Finishes every activity in the stack, not just this one, so declining leaves no
            // screen of the app open.
            ActivityUtils.finishAllActivities()
        }
        tvAgree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is stored before "AgreeState" is posted, so a listener reacting to the
                // post can already read it back.
                SPUtils.getInstance().put("Policy", true)
                LiveEventBus.get<Boolean>("AgreeState").post(true)
                finish()
            }
        })
    }
    
    override fun initData() {
    }
    
    override fun onDestroy() {
        // The WebView is released here, before the base class finishes its own teardown.
        webView.destroy()
        super.onDestroy()
    }
    
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here and never reaches the default handling; all other keys go
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    
    // Both overrides only call super, so page loading behaves as with a plain WebViewClient.
    inner class CustomerWebClient : WebViewClient() {
        
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }
        
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
        
    }
    
    inner class CustomerWebChromeClient : WebChromeClient() {
        
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A null or empty title leaves the title bar text as it was.
            if (!title.isNullOrEmpty()) {
                titleBar.centerTextView.text = title
            }
        }
        
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Network images stay blocked until the page has fully loaded
            if (newProgress == 100) {
                webView.settings.blockNetworkImage = false
            }
        }
        
    }
    
    private fun initWebView() {
        webView.webViewClient = CustomerWebClient()
        webView.webChromeClient = CustomerWebChromeClient()
        // Returning true consumes every long press on the page.
        webView.setOnLongClickListener {
            true
        }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Starts blocked; onProgressChanged clears it at 100, so images are fetched only after the
        // rest of the page has loaded.
        webView.settings.blockNetworkImage = true
        // File access stays on for the WebView itself, but pages loaded from file URLs cannot read
        // other files or other origins.
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.loadUrl(mUrl)
    }
    
    companion object {
        /**
         * The key "URL" must match the one read in initView.
         */
        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, PolicyWebActivity::class.java)
            val bundle = Bundle()
            bundle.putString("URL", url)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }
    
}

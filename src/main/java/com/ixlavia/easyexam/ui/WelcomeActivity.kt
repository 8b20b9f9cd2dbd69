package com.ixlavia.easyexam.ui

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.base.BaseActivity
import com.gyf.immersionbar.ImmersionBar

class WelcomeActivity : BaseActivity() {

    override fun setLayoutId() = R.layout.activity_welcome

    override fun initView(savedInstanceState: Bundle?) {
        // When the app is already running underneath, this extra launch closes at once instead of
        // showing the splash again.
        if (!isTaskRoot) {
            finish()
            return;
        }
        ImmersionBar.with(this)
            .transparentStatusBar()
            .init();
        goMain()
    }

    override fun initData() {

    }

    private fun goMain() {
        // Shows the splash for 3000 ms, then opens the main screen (with the guide above it until
        // "Guide" is stored) and removes itself from the back stack.
        ThreadUtils.runOnUiThreadDelayed({
            // Left before its time was up (back): the app stays closed.
            if (isDestroyed) return@runOnUiThreadDelayed
            ActivityUtils.startActivity(MainActivity::class.java)
            if (!isGuide()) ActivityUtils.startActivity(GuidingActivity::class.java)
            finish()
        }, 3000)
    }

    private fun isGuide(): Boolean {
        return SPUtils.getInstance().getBoolean("Guide")
    }
}

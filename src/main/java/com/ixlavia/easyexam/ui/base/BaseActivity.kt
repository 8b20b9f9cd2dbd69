package com.ixlavia.easyexam.ui.base

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import com.blankj.utilcode.util.SizeUtils

/**
 * Base of every screen. onCreate sets the layout from setLayoutId(), then calls
 * initView(savedInstanceState) and initData(), in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var mProgressDialog: AppCompatDialog? = null
    private var mProgressText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A plain progress dialog with msg beside the spinner; Back closes it, a touch outside does
     * not.
     */
    fun showProgressDialog(msg: String?) {
        if (isFinishing) return
        val dialog = mProgressDialog ?: AppCompatDialog(this).also {
            val padding = SizeUtils.dp2px(20f)
            val text = TextView(this).apply { setPadding(padding, 0, 0, 0) }
            val content = LinearLayout(this).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(ProgressBar(context))
                addView(text)
            }
            it.setContentView(content)
            it.setCanceledOnTouchOutside(false)
            mProgressText = text
            mProgressDialog = it
        }
        mProgressText?.text = msg
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissProgressDialog() {
        mProgressDialog?.let { if (it.isShowing) it.dismiss() }
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }
}

package com.ixlavia.easyexam.ui.base

import android.os.Bundle
import com.ixlavia.easyexam.vm.base.BaseViewModel

/**
 * A screen with a view model. mViewModel comes from initVM() on first use, so it is ready in
 * initView; onCreate runs BaseActivity's steps (layout, initView, initData) and then
 * startObserve().
 */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    val mViewModel: VM by lazy { initVM()!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startObserve()
    }

    abstract fun initVM(): VM?

    abstract fun startObserve()
}

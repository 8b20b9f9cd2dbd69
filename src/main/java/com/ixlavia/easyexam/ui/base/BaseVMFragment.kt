package com.ixlavia.easyexam.ui.base

import android.os.Bundle
import android.view.View
import com.ixlavia.easyexam.vm.base.BaseViewModel

/**
 * A fragment with a view model. mViewModel comes from initVM() on first use; after
 * BaseFragment's steps (initView, initData) startObserve() is called.
 */
abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {

    val mViewModel: VM by lazy { initVM()!! }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startObserve()
    }

    abstract fun initVM(): VM?

    abstract fun startObserve()
}

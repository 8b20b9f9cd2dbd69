/*
 * Shows a login prompt for users who are not logged in; the login button opens IdSelectionActivity
 * through ActivityUtils, and the page loads no data.
 */
package com.ixlavia.easyexam.ui.fragment

import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.IdSelectionActivity
import com.ixlavia.easyexam.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_exam_not_login.*

class ExamNotLoginFragment : BaseFragment(){
    override fun setLayoutResId(): Int = R.layout.fragment_exam_not_login

    override fun initView() {
        btLogin.setOnClickListener {
            ActivityUtils.startActivity(IdSelectionActivity::class.java)
        }
    }

    override fun initData() {
    }

}

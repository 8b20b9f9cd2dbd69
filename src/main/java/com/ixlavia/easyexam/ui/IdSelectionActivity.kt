/*
 * Lets the user pick a role: tapping the student or teacher row opens the matching login screen,
 * and the title bar's left button closes this one.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.base.BaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_id_selection.*

class IdSelectionActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_id_selection
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Only the left title-bar button is handled; any other title-bar action does nothing here.
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        rlStudentLogin.setOnClickListener {
            ActivityUtils.startActivity(StudentLoginActivity::class.java)
        }

        rlTeacherLogin.setOnClickListener {
            ActivityUtils.startActivity(TeacherLoginActivity::class.java)
        }
    }

    override fun initData() {

    }

}

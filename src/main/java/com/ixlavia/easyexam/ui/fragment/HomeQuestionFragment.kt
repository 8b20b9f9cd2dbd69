/*
 * Switches between ExamNotLoginFragment and HomeTrainFragment according to loginState. initView
 * loads both into flContainer, picking index 1 when logged in and 0 otherwise, matching the
 * insertion order of fragmentMapOf. Later LoginState bus events only set mLoginStateChange. The
 * next onResume reads loginState again, shows the matching child and clears the flag, so no swap
 * happens while the tab is not resumed.
 */
package com.ixlavia.easyexam.ui.fragment

import androidx.lifecycle.Observer
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ext.loadFragments
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.showHideFragment
import com.ixlavia.easyexam.ui.base.BaseFragment
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 题库页面
 */
class HomeQuestionFragment : BaseFragment(){
    override fun setLayoutResId(): Int  = R.layout.fragment_home_question

    //是否登录状态改变
    private var mLoginStateChange = false

    companion object {
        const val FRAGMENT_HOME_TRAIN = "fragment_home_train"
        const val FRAGMENT_NOT_LOGIN = "fragment_not_login"
    }

    private val fragmentMapOf =
        mapOf(FRAGMENT_NOT_LOGIN to ExamNotLoginFragment(),FRAGMENT_HOME_TRAIN to HomeTrainFragment())

    override fun initView() {
        if (loginState){
            loadFragments(this, R.id.flContainer, 1, *fragmentMapOf.values.toTypedArray())
        }else{
            loadFragments(this, R.id.flContainer, 0, *fragmentMapOf.values.toTypedArray())
        }
    }

    override fun initData() {
        //监听登录状态变化
        LiveEventBus.get<Any>("LoginState").observe(this, Observer {
            mLoginStateChange = true
        })
    }

    override fun onResume() {
        super.onResume()
        if (mLoginStateChange){
            if (loginState){
                showHideFragment(this, fragmentMapOf.getValue(FRAGMENT_HOME_TRAIN))
            }else{
                showHideFragment(this, fragmentMapOf.getValue(FRAGMENT_NOT_LOGIN))
            }
            // Cleared so that later resumes without a new event leave the shown child alone.
            mLoginStateChange = false
        }

    }

}

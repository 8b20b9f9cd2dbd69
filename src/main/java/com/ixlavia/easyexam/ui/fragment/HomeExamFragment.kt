/*
 * Chooses the exam tab's content from loginState and loginType: a not-logged-in page,
 * MyExamFragment or InvigilateListFragment. initView loads all three children into flContainer and
 * selects one by its index in fragmentMapOf's values. A LoginState bus event only sets
 * mLoginStateChange. onResume then reads loginState and loginType again, shows the matching child
 * and clears the flag.
 */
package com.ixlavia.easyexam.ui.fragment

import androidx.lifecycle.Observer
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ext.loadFragments
import com.ixlavia.easyexam.ext.loginState
import com.ixlavia.easyexam.ext.loginType
import com.ixlavia.easyexam.ext.showHideFragment
import com.ixlavia.easyexam.ui.base.BaseFragment
import com.jeremyliao.liveeventbus.LiveEventBus

class HomeExamFragment : BaseFragment(){
    override fun setLayoutResId(): Int = R.layout.fragment_home_exam

    //是否登录状态改变
    private var mLoginStateChange = false

    companion object {
        const val FRAGMENT_MY_EXAM = "fragment_my_exam"
        const val FRAGMENT_INVIGILATE_LIST = "fragment_invigilate_list"
        const val FRAGMENT_NOT_LOGIN = "fragment_not_login"
    }

    /**
     * The values follow insertion order: index 0 is ExamNotLoginFragment, 1 is MyExamFragment and
     * 2 is InvigilateListFragment.
     */
    private val fragmentMapOf =
        mapOf(FRAGMENT_NOT_LOGIN to ExamNotLoginFragment(),FRAGMENT_MY_EXAM to MyExamFragment(), FRAGMENT_INVIGILATE_LIST to InvigilateListFragment())

    override fun initView() {
        if (loginState){
            // loginType 1 selects index 1 and 2 selects index 2; any other logged-in type skips
            // loadFragments, so no child is loaded.
            if (loginType == 1){
                loadFragments(this, R.id.flContainer, 1, *fragmentMapOf.values.toTypedArray())
            }else if (loginType == 2){
                loadFragments(this, R.id.flContainer, 2, *fragmentMapOf.values.toTypedArray())
            }
        }else{
            loadFragments(this, R.id.flContainer, 0, *fragmentMapOf.values.toTypedArray())
        }
    }

    override fun onResume() {
        super.onResume()
        if (mLoginStateChange){
            // A logged-in user whose loginType is neither 1 nor 2 keeps the current child, but the
            // flag is still cleared below.
            if (loginState){
                if (loginType == 1){
                    showHideFragment(this, fragmentMapOf.getValue(FRAGMENT_MY_EXAM))
                }else if (loginType == 2){
                    showHideFragment(this, fragmentMapOf.getValue(FRAGMENT_INVIGILATE_LIST))
                }
            }else{
                showHideFragment(this, fragmentMapOf.getValue(FRAGMENT_NOT_LOGIN))
            }
            mLoginStateChange = false
        }

    }


    override fun initData() {
        //监听登录状态变化
        LiveEventBus.get<Any>("LoginState").observe(this, Observer {
            mLoginStateChange = true
        })
    }

}

/*
 * Home tab whose guide entry opens CustomWebActivity on a web viewer page, passing the guide
 * document's address as that page's furl query parameter.
 */
package com.ixlavia.easyexam.ui.fragment

import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.ui.CustomWebActivity
import com.ixlavia.easyexam.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_home_page.*

class HomePageFragment : BaseFragment(){
    override fun setLayoutResId(): Int = R.layout.fragment_home_page

    override fun initView() {
        llWelcome.setOnClickListener {
        }

        llGuide.setOnClickListener {
            CustomWebActivity.startActivity(requireContext(),"http://viewer.example/?furl=http://video.example/resourse/examjkczscV1.pdf")
        }
    }

    override fun initData() {
    }

}

/*
 * Shows a four-page onboarding pager built from inflated layouts, with a row of dot indicators and
 * a join button that appears only on the last page. initView inflates the pages into mViewList and
 * gives them to GuidingAdapter. It then registers a page-change listener and only afterwards
 * builds one indicator ImageView per page into mImageViewArray and viewGroup, so the listener
 * relies on that list being filled before any scroll callback arrives. Tapping the join button
 * stores the "Guide" flag through SPUtils, opens IdSelectionActivity and closes this screen.
 */
package com.ixlavia.easyexam.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.ixlavia.easyexam.R
import com.ixlavia.easyexam.adapter.GuidingAdapter
import com.ixlavia.easyexam.ui.base.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_guiding.*

class GuidingActivity : BaseActivity() {
    // Page views in display order; its last index decides when the join button is shown.
    private var mViewList: MutableList<View> = mutableListOf()
    // Indicator dots, one per page, indexed the same way as mViewList.
    private var mImageViewArray: MutableList<ImageView> = mutableListOf()
    override fun setLayoutId(): Int {
        return R.layout.activity_guiding
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this@GuidingActivity).transparentStatusBar().init()
        val inflater: LayoutInflater = layoutInflater
        val view1 = inflater.inflate(R.layout.layout_guiding_1, null)
        val view2 = inflater.inflate(R.layout.layout_guiding_2, null)
        val view3 = inflater.inflate(R.layout.layout_guiding_3, null)
        val view4 = inflater.inflate(R.layout.layout_guiding_4, null)
        mViewList.add(view1)
        mViewList.add(view2)
        mViewList.add(view3)
        mViewList.add(view4)
        //给ViewPager设置适配器
        viewPager.adapter = GuidingAdapter(mViewList)
        //当ViewPager中页面的状态发生改变时调用
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Runs on every scroll frame, with position being the leftmost page on screen. It
            // highlights that page's dot, dims the other three and shows btnJoin only when
            // position is the last index, for example 3 with four pages.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                for (i in 0..3) {
                    mImageViewArray[position].setBackgroundResource(R.drawable.shape_guiding_elect)
                    if (i != position) {
                        mImageViewArray[i].setBackgroundResource(R.drawable.shape_guiding_invert_selection)
                    }
                }
                if (position == mViewList.size - 1) {
                    btnJoin.visibility = View.VISIBLE
                } else {
                    btnJoin.visibility = View.GONE
                }
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Builds the four dots as 20×20 pixel views with a 30-pixel left margin; the first starts
        // highlighted to match the pager's initial page.
        for (i in 0..3) {
            val imageView = ImageView(this)
            val layoutParams = LinearLayout.LayoutParams(20, 20)
            layoutParams.setMargins(30, 0, 0, 0)
            imageView.layoutParams = layoutParams
            mImageViewArray.add(imageView)
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_guiding_elect)
            } else {
                imageView.setBackgroundResource(R.drawable.shape_guiding_invert_selection)
            }
            viewGroup.addView(mImageViewArray[i])
        }

        btnJoin.setOnClickListener {
            // Persists the "Guide" key as true before leaving, then opens the role screen and
            // finishes so this screen is not returned to.
            SPUtils.getInstance().put("Guide", true)
            ActivityUtils.startActivity(IdSelectionActivity::class.java)
            finish()
        }
    }

    override fun initData() {
    }
}

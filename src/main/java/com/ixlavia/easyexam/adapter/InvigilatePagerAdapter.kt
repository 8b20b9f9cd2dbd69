/*
 * Serves a caller-supplied list of fragments to a ViewPager2, one page per list entry.
 */
package com.ixlavia.easyexam.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Fragment ViewPager适配器
 */
class InvigilatePagerAdapter(fragmentActivity: FragmentActivity, private val mFragments: List<Fragment>) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return mFragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Hands back the stored instance for this position instead of building a new fragment.
        return mFragments[position]
    }

}

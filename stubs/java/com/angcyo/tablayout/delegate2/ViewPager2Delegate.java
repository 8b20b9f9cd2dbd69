// Stand-in for the DslTabLayout library: binds a ViewPager2 to a DslTabLayout; a page change
// selects the tab and a tab tap sets the page.
package com.angcyo.tablayout.delegate2;

import androidx.viewpager2.widget.ViewPager2;

import com.angcyo.tablayout.DslTabLayout;

public class ViewPager2Delegate {

    private final ViewPager2 viewPager;
    private final DslTabLayout tabLayout;
    private final ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            ViewPager2Delegate.this.onPageSelected(position);
        }
    };

    public ViewPager2Delegate(ViewPager2 viewPager, DslTabLayout tabLayout) {
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        viewPager.registerOnPageChangeCallback(callback);
    }

    /** The pager shows page position: select its tab. */
    public void onPageSelected(int position) {
        tabLayout.setCurrentItem(position);
    }

    /** A tab moved from fromIndex to toIndex: show that page. */
    public void onSetCurrentItem(int fromIndex, int toIndex) {
        if (viewPager.getCurrentItem() != toIndex) {
            viewPager.setCurrentItem(toIndex);
        }
    }

    /** Stops following the pager (another delegate took over the tab layout). */
    public void detach() {
        viewPager.unregisterOnPageChangeCallback(callback);
    }
}

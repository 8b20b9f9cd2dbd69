// Stand-in for the DslTabLayout library: a row of tabs, the layout's own child views. Tapping a
// tab selects it and moves the bound ViewPager2 (through ViewPager2Delegate); a page change there
// selects the matching tab. Written from the app's callers.
package com.angcyo.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.angcyo.tablayout.delegate2.ViewPager2Delegate;

public class DslTabLayout extends LinearLayout {

    private ViewPager2Delegate delegate;
    private int currentIndex = -1;

    public DslTabLayout(Context context) {
        this(context, null);
    }

    public DslTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(v -> {
            int to = indexOfChild(v);
            int from = currentIndex;
            setCurrentItem(to);
            if (delegate != null) {
                delegate.onSetCurrentItem(from, to);
            }
        });
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.width = 0;
        lp.weight = 1f;
        setCurrentItem(currentIndex < 0 ? 0 : currentIndex);
    }

    public void setupViewPager(ViewPager2Delegate viewPagerDelegate) {
        if (delegate != null && delegate != viewPagerDelegate) {
            delegate.detach();
        }
        delegate = viewPagerDelegate;
    }

    /** Marks the tab at index as selected (the others as not), without moving the pager. */
    public void setCurrentItem(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == index);
            tab.setAlpha(i == index ? 1f : 0.5f);
        }
    }
}

/*
 * Feeds a ViewPager from a fixed list of ready-made views. A page is added to the pager's
 * container when it is needed and removed when the pager drops it, and the view itself serves as
 * the page key.
 */
package com.company.project.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器: one page per view it is given.
 */
public class GuidePageAdapter extends PagerAdapter {

    private final List<View> mViewList;

    public GuidePageAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view itself as the page's key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // The same view object is reused each time, so destroyItem must have removed it first,
        // because a view can have only one parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

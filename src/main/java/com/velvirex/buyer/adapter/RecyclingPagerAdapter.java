/*
 * Keeps page views removed from a ViewPager in a scrap list and hands one back to getView when a
 * new page is created.
 */
package com.velvirex.buyer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面 View 的 PagerAdapter：移出的页面 View 先存起来，下一页通过 getView 的 convertView 复用，
 * 子类只需像 ListAdapter 一样实现 getView。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Detached page views waiting for reuse, taken last in, first out.
     */
    private List<View> scrapViews = new ArrayList<View>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = null;
        if (!scrapViews.isEmpty()) {
            // Taking from the end keeps the removal constant-time in an ArrayList.
            convertView = scrapViews.remove(scrapViews.size() - 1);
        }
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Any scrapped view can come back for any position, so getView must rebind all of its
        // contents.
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return view == object;
    }

    /**
     * 取得 position 页的 View，convertView 不为 null 时是可复用的旧页面
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}

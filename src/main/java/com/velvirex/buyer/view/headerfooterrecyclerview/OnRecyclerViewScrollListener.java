/*
 * Turns RecyclerView scroll deltas into callbacks. onMoved gets every delta, and onScrollUp or
 * onScrollDown follow the sign of dy. onBottom fires once when a forward scroll shows the last
 * item. isAtBottom and lastItemCount persist between calls, so onBottom does not repeat while the
 * list stays at the end. It can fire again once the user leaves the end or the item count changes,
 * for example after more items load.
 */
package com.velvirex.buyer.view.headerfooterrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView 滚动监听：每次滚动回调 onMoved，按方向回调 onScrollUp（内容上移）/onScrollDown，
 * 向后滑（竖向列表向下、横向列表向右）到最后一个条目露出时回调一次 onBottom（加载更多）。
 */
public abstract class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * 已经在底部回调过 onBottom，离开底部或条目数变了才会再回调
     */
    private boolean isAtBottom = false;
    /**
     * -1 cannot match a real count, so the first call always records the count and clears
     * isAtBottom.
     */
    private int lastItemCount = -1;

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public abstract void onBottom();

    public abstract void onMoved(int distanceX, int distanceY);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onMoved(dx, dy);
        if (dy > 0) {
            // A positive dy is reported as onScrollUp and a negative one as onScrollDown; a zero
            // dy reports neither.
            onScrollUp();
        } else if (dy < 0) {
            onScrollDown();
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With no layout manager yet there is nothing to measure, so only the movement callbacks
        // run.
        if (layoutManager == null) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // A new count re-arms onBottom: at 20 items with item 19 visible it fires once, and after
        // loading to 40 it can fire again.
        if (itemCount != lastItemCount) {
            lastItemCount = itemCount;
            isAtBottom = false;
        }
        // The itemCount > 0 guard matters because an empty list gives NO_POSITION (-1), and -1 >=
        // 0 - 1 would otherwise count as reaching the end.
        boolean lastVisible = itemCount > 0 && getLastVisibleItemPosition(layoutManager) >= itemCount - 1;
        if (!lastVisible) {
            isAtBottom = false;
        } else if ((dy > 0 || dx > 0) && !isAtBottom) {
            isAtBottom = true;
            onBottom();
        }
    }

    /**
     * Layout managers other than the linear and staggered ones return NO_POSITION, so onBottom
     * never fires for them.
     */
    private int getLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last visible position; the largest one decides. An empty
            // array leaves NO_POSITION.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position > max) {
                    max = position;
                }
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }
}

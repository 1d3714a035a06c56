/*
 * Wraps an IRecyclerViewIntermediary in a RecyclerView adapter that adds header views before its
 * items and footer views after them. Positions map as headers, then items shifted by the header
 * count, then footers. Each header and footer gets its own view type, created as an empty
 * FrameLayout and filled with the real View at bind time. Full-width placement comes from the grid
 * span lookup installed in the constructor and from setFullSpan in onCreateViewHolder.
 */
package com.velvirex.buyer.view.headerfooterrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 带表头和表尾的 RecyclerView 适配器。表头、表尾占满整行（GridLayoutManager 用 SpanSizeLookup，
 * StaggeredGridLayoutManager 用 setFullSpan），中间的条目交给 IRecyclerViewIntermediary，
 * 传给它的位置已减去表头数。条目自己的点击回报的是适配器位置，调用方自行减去表头数。
 */
public class RecyclerViewHeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 表头、表尾的 viewType：每个 View 一个，避开条目自己的类型
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    /**
     * The footer range starts 100000 above the header range, so header i has type MIN_VALUE + i
     * and footer j has type MIN_VALUE + 100000 + j.
     */
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 100000;

    private RecyclerView.LayoutManager mLayoutManager;
    private IRecyclerViewIntermediary mIntermediary;
    /**
     * Header and footer lists only grow here; each View appears at most once.
     */
    private List<View> mHeaders = new ArrayList<View>();
    private List<View> mFooters = new ArrayList<View>();

    public RecyclerViewHeaderFooterAdapter(RecyclerView.LayoutManager layoutManager, IRecyclerViewIntermediary intermediary) {
        mLayoutManager = layoutManager;
        mIntermediary = intermediary;
        // Only a GridLayoutManager gets a span lookup; staggered grids get full span through
        // layout params instead.
        if (mLayoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers take all spans. An item implementing IGridItem chooses
                    // its own span, and any other item takes 1.
                    if (isHeaderPosition(position) || isFooterPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    // The position is shifted by the header count before asking the intermediary,
                    // just as in binding.
                    Object item = mIntermediary.getItem(position - mHeaders.size());
                    if (item instanceof IGridItem) {
                        return ((IGridItem) item).getGridSpan();
                    }
                    return 1;
                }
            });
        }
    }

    public void addHeader(View header) {
        // Adding the same View again is ignored. A new header goes at the end of the header block,
        // at position size - 1.
        if (!mHeaders.contains(header)) {
            mHeaders.add(header);
            notifyItemInserted(mHeaders.size() - 1);
        }
    }

    public void addFooter(View footer) {
        if (!mFooters.contains(footer)) {
            mFooters.add(footer);
            // After adding, the new footer is the last adapter position, so getItemCount() - 1 is
            // where it was inserted.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        // With 2 headers, 10 items and 1 footer the count is 13: positions 0-1 are headers, 2-11
        // are items 0-9 and 12 is the footer.
        return mHeaders.size() + mIntermediary.getItemCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // Each header position gets its own type, so a recycled holder is only ever reused for
            // the same header.
            return TYPE_HEADER_BASE + position;
        }
        if (isFooterPosition(position)) {
            // Footer types are numbered from the first footer, so in the 2+10+1 example position
            // 12 gets TYPE_FOOTER_BASE + 0.
            return TYPE_FOOTER_BASE + position - mHeaders.size() - mIntermediary.getItemCount();
        }
        // Any other type comes from the intermediary, which must avoid the two reserved ranges.
        return mIntermediary.getItemViewType(position - mHeaders.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type ranges are checked against the current list sizes, so only types for headers
        // and footers that exist are treated as containers.
        if (isHeaderType(viewType) || isFooterType(viewType)) {
            // 表头、表尾放进一个占满整行（横向列表是整列）的容器，绑定时再把 View 放进去
            FrameLayout container = new FrameLayout(parent.getContext());
            // A vertical list gets full-width, wrap-height containers; a horizontal one gets
            // wrap-width, full-height ones.
            int width = isHorizontal() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = isHorizontal() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(width, height);
                // setFullSpan makes a staggered grid give the container a whole row across all
                // spans.
                params.setFullSpan(true);
                container.setLayoutParams(params);
            } else {
                container.setLayoutParams(new RecyclerView.LayoutParams(width, height));
            }
            return new HeaderFooterViewHolder(container);
        }
        return mIntermediary.getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            // Header positions index mHeaders directly because headers start at position 0.
            bindHeaderFooter((HeaderFooterViewHolder) holder, mHeaders.get(position));
        } else if (isFooterPosition(position)) {
            // Footer positions are shifted by both the header and the item counts to index
            // mFooters.
            bindHeaderFooter((HeaderFooterViewHolder) holder, mFooters.get(position - mHeaders.size() - mIntermediary.getItemCount()));
        } else {
            // The intermediary receives its own index, without headers; 2 headers and adapter
            // position 5 give item 3.
            mIntermediary.populateViewHolder(holder, position - mHeaders.size());
        }
    }

    /**
     * 同一个表头 View 会被加到新建的适配器里，先从原来的容器中取下
     */
    private void bindHeaderFooter(HeaderFooterViewHolder holder, View view) {
        // A View can have only one parent, so it is moved into this holder's container at bind
        // time.
        FrameLayout container = (FrameLayout) holder.itemView;
        // Binding again to the container that already holds the View does nothing, which avoids
        // re-adding it on every rebind.
        if (view.getParent() == container) {
            return;
        }
        // Clears whatever the recycled container held before.
        container.removeAllViews();
        // Detaches the View from any other parent, such as a container from an earlier binding, or
        // addView would throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Uses the same orientation rule as the container, so the View fills the row (or column)
        // it sits in.
        int width = isHorizontal() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = isHorizontal() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.addView(view, new FrameLayout.LayoutParams(width, height));
    }

    private boolean isHorizontal() {
        // GridLayoutManager extends LinearLayoutManager, so grids are covered by this branch as
        // well.
        if (mLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) mLayoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        }
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) mLayoutManager).getOrientation() == StaggeredGridLayoutManager.HORIZONTAL;
        }
        // Any other layout manager is treated as vertical.
        return false;
    }

    private boolean isHeaderPosition(int position) {
        return position < mHeaders.size();
    }

    private boolean isFooterPosition(int position) {
        // Any position past the items counts as a footer; positions come from the adapter, so none
        // lie past getItemCount.
        return position >= mHeaders.size() + mIntermediary.getItemCount();
    }

    private boolean isHeaderType(int viewType) {
        return viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaders.size();
    }

    private boolean isFooterType(int viewType) {
        return viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + mFooters.size();
    }

    private static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}

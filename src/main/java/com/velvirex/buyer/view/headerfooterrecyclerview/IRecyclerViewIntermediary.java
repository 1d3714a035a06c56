/*
 * The contract an adapter delegates to: item count, item and view type by position, then creating
 * and binding view holders for those types.
 */
package com.velvirex.buyer.view.headerfooterrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 适配器配合类
 */
public interface IRecyclerViewIntermediary {

    int getItemViewType(int position);

    int getItemCount();

    Object getItem(int position);

    RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    void populateViewHolder(RecyclerView.ViewHolder holder, int position);
}

/*
 * Binds a list of SellerReply records to rows of a ListView-style widget. getView inflates a row
 * only when no recycled view is offered, caches its child views in a ViewHolder stored as the
 * row's tag, then fills the number, relative time, product name, formatted price and description
 * on every call. An unread marker shows only when the read status is exactly 0, and an order label
 * shows when the reply is an order. The reply's image URLs go to a new DetailImageAdapter inside a
 * nested grid. The adapter keeps the caller's list reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.util.ContentFormatUtil;

import java.util.List;

import la.velvirex.baibulibrary.util.DateUtil;
import la.velvirex.baibulibrary.view.ListGridView;

/**
 *报价记录
 */
public class DemandReplyListAdapter2 extends BaseAdapter {
    private Context context;
    private List<SellerReply> items;

    public DemandReplyListAdapter2(Context context, List<SellerReply> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SellerReply sellerReply = items.get(position);
        final ViewHolder holder;
        // A null convertView means there is no recycled row. Inflating with the parent but
        // attachToRoot false gives the row the parent's layout params without adding it to the
        // parent.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_demand_reply_list2, parent, false);
            holder.listGridView = (ListGridView) convertView.findViewById(R.id.imageListGridview);
            holder.tvReplyNum = (TextView)convertView.findViewById(R.id.reply_num);
            holder.tvReplyTimeline = (TextView)convertView.findViewById(R.id.tv_timeline);
            holder.tvReplyHuoHao = (TextView)convertView.findViewById(R.id.tv_huohao);
            holder.tvReplyPrice = (TextView)convertView.findViewById(R.id.tv_price);
            holder.tvReplyDescribe = (TextView)convertView.findViewById(R.id.tv_describe);
            holder.readStatus = (ImageView)convertView.findViewById(R.id.reply_read_status);
            holder.tvIsOrder = (TextView)convertView.findViewById(R.id.tv_is_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call because a recycled holder still shows the previous
        // row's data.
        holder.tvReplyNum.setText("编号：" + sellerReply.getId());
        holder.tvReplyTimeline.setText(DateUtil.getCompareTime(sellerReply.getCreateTime()));
        holder.tvReplyHuoHao.setText("货号：" + sellerReply.getProductName());
        holder.tvReplyPrice.setText("价格：" + ContentFormatUtil.formatPrice(sellerReply.getPrice()));
        holder.tvReplyDescribe.setText("描述：" + sellerReply.getDesc());

        // The status is boxed, so it is null-checked before the comparison unboxes it; unboxing
        // null would throw NullPointerException. Null and every non-zero value hide the marker.
        Integer readStatus = sellerReply.getReadStatus();
        if (readStatus != null && readStatus == 0) {
            holder.readStatus.setVisibility(View.VISIBLE);
        } else {
            holder.readStatus.setVisibility(View.GONE);
        }

        boolean isOrder = sellerReply.isOrder();
        holder.tvIsOrder.setVisibility(isOrder ? View.VISIBLE : View.GONE);

        final List<String> imageUrls = sellerReply.getUrls();

        holder.listGridView.setOnTouchInvalidPositionListener(new ListGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                return false;
            }

        });

        // A fresh image adapter is built on each bind, so a recycled grid shows this reply's URLs
        // and not those of the row it last displayed.
        DetailImageAdapter adapter = new DetailImageAdapter(context, imageUrls);

        holder.listGridView.setAdapter(adapter);
        return convertView;
    }

    /**
     * Holds the findViewById results so recycled rows skip the view lookups.
     */
    public final class ViewHolder {
        public ListGridView listGridView;
        public TextView tvReplyNum;
        public TextView tvReplyTimeline;
        public TextView tvReplyHuoHao;
        public TextView tvReplyPrice;
        public TextView tvReplyDescribe;
        public ImageView readStatus;
        public TextView tvIsOrder;
    }

}

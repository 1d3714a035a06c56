/*
 * Adapts a list of DemandOrder to rows showing a first image, the order id, keyword, quantity
 * description, status name and a relative creation time. It reuses the colour-card order row
 * layout. A ViewHolder stored in the view tag lets recycled rows skip the view lookups. The caller
 * owns the list, and it is read again on every getView call.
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
import com.velvirex.buyer.entity.DemandOrder;
import com.velvirex.buyer.util.PictureLoader;

import java.util.List;

import la.velvirex.baibulibrary.util.DateUtil;

/**
 * 我的订单（求购成交的订单）列表，行内容与首页的订单卡片一致
 */
public class DemandOrderListAdapter extends BaseAdapter {

    private Context context;
    private List<DemandOrder> items;

    public DemandOrderListAdapter(Context context, List<DemandOrder> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated and their views cached in the holder; recycled rows read the
        // holder back from the tag.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // 与色卡订单列表相同的行
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_color_card_all_list_item, parent, false);
            holder.imageIv = (ImageView) convertView.findViewById(R.id.item_image_iv);
            holder.firstTv = (TextView) convertView.findViewById(R.id.first_txt);
            holder.secondTv = (TextView) convertView.findViewById(R.id.second_txt);
            holder.thirdTv = (TextView) convertView.findViewById(R.id.third_txt);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_txt);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DemandOrder demandOrder = items.get(position);
        // ProductGridListAdapter.getFirstImage picks the image from the order's URLs, the same
        // helper the product lists use.
        PictureLoader.load(context, holder.imageIv, ProductGridListAdapter.getFirstImage(demandOrder.getUrls()));
        // Each label is a fixed Chinese prefix joined to the raw value, so a null field shows as
        // the text "null".
        holder.firstTv.setText("编号：" + demandOrder.getOrderId());
        holder.secondTv.setText("标签：" + demandOrder.getDemandKeyword());
        holder.thirdTv.setText("采购量：" + demandOrder.getOrderDesc());
        holder.statusTv.setText(demandOrder.getStatusName());
        // DateUtil.getCompareTime turns the creation time into the time text shown on the row.
        holder.timeTv.setText(DateUtil.getCompareTime(demandOrder.getCreateTime()));
        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView imageIv;
        TextView firstTv;
        TextView secondTv;
        TextView thirdTv;
        TextView statusTv;
        TextView timeTv;
    }
}

/*
 * Lists CardOrder entries. Each row shows a thumbnail taken from the order's reply images, the
 * order id, the number of colour cards, the post status name and a relative creation time. Rows
 * recycle a ViewHolder held in the view tag, and every field is set on each bind.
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
import com.velvirex.buyer.entity.CardOrder;
import com.velvirex.buyer.util.PictureLoader;

import java.util.List;

import la.velvirex.baibulibrary.util.DateUtil;

public class ColorCardListAdapter extends BaseAdapter {
	/**
	 * Held by reference; getCount and getView always read its current contents.
	 */
	private List<CardOrder> items;
	private Context context;

	/**
	 * 色卡
	 * @param context
	 * @param items
	 */
	public ColorCardListAdapter(Context context, List<CardOrder> items) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardOrder cardOrder = items.get(position);
		ViewHolder holder = null;
		// Inflation and view lookups happen only when no recycled row is offered.
		if (convertView == null) {
			holder = new ViewHolder();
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

		List<String> imgUrls = cardOrder.getReplyImage();
		// ProductGridListAdapter.getFirstImage chooses the thumbnail URL from the reply image
		// list.
		String imgUrl = ProductGridListAdapter.getFirstImage(imgUrls);
		PictureLoader.load(context, holder.imageIv, imgUrl);

		holder.firstTv.setText("编号：" + cardOrder.getOrderId());
		// INVISIBLE rather than GONE keeps the middle line's space, so the other lines stay in
		// place.
		holder.secondTv.setVisibility(View.INVISIBLE);
		// A total of 5 shows as "一共5款色卡".
		holder.thirdTv.setText("一共" + cardOrder.getCardTotal() + "款色卡");
		// The colour is set on every bind, so a recycled row shows the normal text colour.
		holder.thirdTv.setTextColor(context.getResources().getColor(R.color.text_color_normal));
		holder.statusTv.setText(cardOrder.getPostStatusName());
		// DateUtil.getCompareTime turns the creation time into the text shown on the row.
		holder.timeTv.setText(DateUtil.getCompareTime(cardOrder.getCreateTime()));
		return convertView;
	}

	public final class ViewHolder {
		public ImageView imageIv;
		public TextView firstTv;
		public TextView secondTv;
		public TextView thirdTv;
		public TextView statusTv;
		public TextView timeTv;
	}
}

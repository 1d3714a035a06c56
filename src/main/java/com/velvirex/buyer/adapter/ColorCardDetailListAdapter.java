/*
 * Lists CartReply entries read-only. Each row shows the reply number and a nested grid of the
 * reply's images through DetailImageAdapter. Rows recycle a ViewHolder kept in the view tag.
 * Inflation also looks up the timeline, item number, price, description and read-status views, but
 * getView fills only the number and the image grid.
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
import com.velvirex.buyer.entity.CartReply;

import java.util.List;

import la.velvirex.baibulibrary.view.ListGridView;

/**
 * 色卡回复list Adapter
 */
public class ColorCardDetailListAdapter extends BaseAdapter {

	private List<CartReply> items;
	private Context context;

	public ColorCardDetailListAdapter(Context context, List<CartReply> items) {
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
	public long getItemId(final int position) {
		// Ids are list positions and shift when items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CartReply cartReply = items.get(position);
		ViewHolder holder = null;
		// View lookups run only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_color_cord_detail_list, parent, false);

			holder.listGridView = (ListGridView) convertView.findViewById(R.id.imageListGridview);
			holder.tvReplyNum = (TextView) convertView.findViewById(R.id.reply_num);
			holder.tvReplyTimeline = (TextView) convertView.findViewById(R.id.tv_timeline);
			holder.tvReplyHuoHao = (TextView) convertView.findViewById(R.id.tv_huohao);
			holder.tvReplyPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvReplyDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.readStatus = (ImageView) convertView.findViewById(R.id.reply_read_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reply id 12 shows as "编号：12".
		holder.tvReplyNum.setText("编号：" + cartReply.getReplyId());


		List<String> imageUrls = cartReply.getReplyUrls();

		holder.listGridView.setOnTouchInvalidPositionListener(new ListGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				// 点击子条目也需要响应整个条目的事件
				return false;
			}
		});
		// A new image adapter is built on every bind, so a recycled row never shows an earlier
		// reply's images.
		DetailImageAdapter adapter = new DetailImageAdapter(context, imageUrls);
		holder.listGridView.setAdapter(adapter);
		return convertView;
	}

	public final class ViewHolder {
		public ListGridView listGridView;
		public TextView tvReplyNum;
		public TextView tvReplyTimeline;
		public TextView tvReplyHuoHao;
		public TextView tvReplyPrice;
		public TextView tvReplyDescribe;
		public TextView tvIsOrder;
		public ImageView readStatus;
	}
}

/*
 * Lists ColorCardReply items. Each row shows the reply number, a nested grid of reply images
 * through DetailImageAdapter, a check box and a delete button. The checked state lives on the
 * ColorCardReply itself: a tap flips it and then calls itemClick so the owner can react. The
 * delete button passes the row position to itemDelete. All listeners are set again in every
 * getView, so a recycled row always acts on its current item.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.CartReply;
import com.velvirex.buyer.entity.ColorCardReply;

import java.util.List;

import la.velvirex.baibulibrary.view.ListGridView;

/**
 * 色卡回复list Adapter
 */
public class ColorCardCartListAdapter extends BaseAdapter {

	private List<ColorCardReply> items;
	private Context context;
	/**
	 * Called on every check and delete tap without a null check, so callers must pass a non-null
	 * listener.
	 */
	private onReplyCheckListener mReplyListener;

	public ColorCardCartListAdapter(Context context, List<ColorCardReply> items, onReplyCheckListener listener) {
		this.context = context;
		this.items = items;
		mReplyListener = listener;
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
		// Ids are list positions, so an item's id changes when earlier items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ColorCardReply colorCardReply = items.get(position);
		ViewHolder holder = null;
		// Inflation and view lookups happen only for a new row; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_color_card_list, parent, false);

			holder.listGridView = (ListGridView) convertView.findViewById(R.id.imageListGridview);
			holder.tvReplyNum = (TextView) convertView.findViewById(R.id.reply_num);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.reply_choose_checkbox);
			holder.deleteBtn = (TextView) convertView.findViewById(R.id.delete_cards_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CartReply cartReply = colorCardReply.getReply();
		holder.tvReplyNum.setText("编号：" + cartReply.getReplyId());
		List<String> imageUrls = cartReply.getReplyUrls();

		holder.listGridView.setOnTouchInvalidPositionListener(new ListGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				// 点击子条目也需要响应整个条目的事件
				return false;
			}
		});
		// A fresh DetailImageAdapter is built on every bind, so a recycled row shows only this
		// reply's images.
		DetailImageAdapter adapter = new DetailImageAdapter(context, imageUrls);
		holder.listGridView.setAdapter(adapter);

		boolean isChcecked = colorCardReply.isChecked();
		// The box is set from the model, so it shows the right state after recycling.
		holder.checkBox.setChecked(isChcecked);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new value is taken from the model rather than the box, so the ColorCardReply
				// stays the single holder of the checked state.
				colorCardReply.setChecked(!colorCardReply.isChecked());
				mReplyListener.itemClick();
			}
		});
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the position captured when this row was last bound.
				mReplyListener.itemDelete(position);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ListGridView listGridView;
		public TextView tvReplyNum;
		public TextView tvReplyTimeline;
		public TextView tvReplyHuoHao;
		public TextView tvReplyPrice;
		public TextView tvReplyDescribe;

		public CheckBox checkBox;

		public TextView deleteBtn;
		public ImageView readStatus;
	}

	public interface onReplyCheckListener {
		void itemClick();

		void itemDelete(int position);
	}
}

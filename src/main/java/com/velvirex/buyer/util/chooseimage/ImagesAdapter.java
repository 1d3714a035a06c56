/*
 * Binds each ImagesModel to a grid cell: it reuses cells through a ViewHolder, redraws the check
 * box from the model's status, and loads the thumbnail with PictureLoader. A tap on the check box
 * reports the TextView and its position to the listener. The adapter never changes status itself,
 * so a new check state shows only after the model is updated and the cell is bound again.
 */
package com.velvirex.buyer.util.chooseimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.util.PictureLoader;

import java.util.List;

/**
 * 选图网格：本地缩略图加右上角的勾选框。点勾选框交给 IOnItemCheckedListener，
 * 点图片其余部分由 GridView 的 onItemClick 处理（预览）。
 */
public class ImagesAdapter extends ArrayAdapter<ImagesModel> {

    /**
     * The background used on the check box only while an item is checked.
     */
    private static final int CHECKED_COLOR = 0x7F33B5E5;

    private Context mContext;
    private IOnItemCheckedListener mListener;

    public interface IOnItemCheckedListener {
        void onCheckedClick(TextView v, int position);
    }

    public ImagesAdapter(Context context, int resource, List<ImagesModel> objects, IOnItemCheckedListener listener) {
        super(context, resource, objects);
        mContext = context;
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new cell is inflated only when no recycled view is offered; its child views are looked
        // up once and kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chooseimage_grid_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.choose_image_iv);
            holder.checkTv = (TextView) convertView.findViewById(R.id.choose_image_check_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImagesModel model = getItem(position);
        // 复用的条目可能还是上一张图的勾选状态，每次都按 status 重设
        if (model.status) {
            holder.checkTv.setBackgroundColor(CHECKED_COLOR);
            holder.checkTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_checked, 0, 0, 0);
        } else {
            holder.checkTv.setBackgroundResource(0);
            holder.checkTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_checked_not, 0, 0, 0);
        }
        // A new listener is attached on every bind, so a recycled cell reports its current
        // position rather than the one it was created for.
        holder.checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; check-box taps are then ignored.
                if (mListener != null) {
                    mListener.onCheckedClick((TextView) v, position);
                }
            }
        });

        PictureLoader.load(mContext, holder.imageView, model.url);
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView checkTv;
    }
}

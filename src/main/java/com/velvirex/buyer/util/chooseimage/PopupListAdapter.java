/*
 * Lists photo albums in a popup. Each row shows the album's latest image as a thumbnail and the
 * album name; when isShowPath is set, it also shows the folder taken from that image's path, and
 * it shows a check mark on the row at selectItem. Rows are recycled through a ViewHolder and
 * filled anew on every getView call.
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
 * 相册列表（弹出窗口）：每行是相册最新一张图的缩略图、相册名，当前相册打勾。
 */
public class PopupListAdapter extends ArrayAdapter<ImagesEntry> {

    private Context mContext;
    /**
     * 是否在相册名下显示相册所在目录
     */
    private boolean isShowPath;
    /**
     * -1 means no album is selected, since no row has position -1 and so no check mark shows.
     */
    private int selectItem = -1;

    public PopupListAdapter(Context context, int resource, List<ImagesEntry> objects, boolean isShowPath) {
        super(context, resource, objects);
        mContext = context;
        this.isShowPath = isShowPath;
    }

    /**
     * 设置当前选中的相册位置
     */
    public void setSelectItem(int selectItem) {
        // Only stores the position; the check mark moves once the list redraws its rows.
        this.selectItem = selectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chooseimage_catalog_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.catalog_image_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.catalog_name_tv);
            holder.pathTv = (TextView) convertView.findViewById(R.id.catalog_path_tv);
            holder.selectedIv = (ImageView) convertView.findViewById(R.id.catalog_selected_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImagesEntry entry = getItem(position);
        holder.nameTv.setText(entry.bucketName);
        // A null bucketUrl hides the path line instead of failing in substring.
        if (isShowPath && entry.bucketUrl != null) {
            // Keeps everything up to and including the last "/": "/sdcard/DCIM/Camera/a.jpg"
            // becomes "/sdcard/DCIM/Camera/". A path with no "/" gives lastIndexOf -1, so the
            // substring is empty.
            holder.pathTv.setText(entry.bucketUrl.substring(0, entry.bucketUrl.lastIndexOf("/") + 1));
            holder.pathTv.setVisibility(View.VISIBLE);
        } else {
            holder.pathTv.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the check mark's space, so row layouts do not shift
        // when the selection moves.
        holder.selectedIv.setVisibility(position == selectItem ? View.VISIBLE : View.INVISIBLE);
        PictureLoader.load(mContext, holder.imageView, entry.bucketUrl);
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView nameTv;
        TextView pathTv;
        ImageView selectedIv;
    }
}

/*
 * Adapts a list of image URLs to a grid of thumbnails loaded through PictureLoader. A null list
 * counts as empty, and each reused cell keeps its ImageView in the view tag.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.util.PictureLoader;

import java.util.List;

/**
 * 图片缩略图网格，点击由调用方的 onItemClick 处理（一般是打开大图）
 */
public class DetailImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount then reports zero, so the grid never asks for a view or an item.
     */
    private List<String> imageUrls;

    /**
     * @param imageUrls 图片地址，可以为 null（不显示任何图片）
     */
    public DetailImageAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // The ImageView itself serves as the tag, since it is the only child each cell
            // updates.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_detail_image_item, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.detail_image_iv);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        // Every bind loads the URL into the view again, replacing whatever a recycled cell showed
        // before.
        PictureLoader.load(context, imageView, imageUrls.get(position));
        return convertView;
    }
}

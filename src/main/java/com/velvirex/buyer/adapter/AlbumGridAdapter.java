/*
 * Adapts a list of AddAlbum items for a grid. Items whose type is AddAlbum.TYPE_PLUS show a fixed
 * "add" icon, and the rest show the image at getImgPath() through PictureLoader. Cells are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.AddAlbum;
import com.velvirex.buyer.util.PictureLoader;

import java.util.List;

/**
 * 图片列表展示控件
 */
public class AlbumGridAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The caller's list is held by reference, so changes to it show after the adapter is notified.
     */
    private List<AddAlbum> mList;

    public AlbumGridAdapter(Context context, List<AddAlbum> list) {
        mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated and its ImageView cached only when no recycled view is offered;
        // otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_image_grid_item, null, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddAlbum addAlbum = mList.get(position);
        // Both branches set the image, so a recycled cell never keeps the picture of its previous
        // item.
        if (AddAlbum.TYPE_PLUS == addAlbum.type) {
            holder.image.setImageResource(R.drawable.icon_image_add);
        } else {
            String imageUrl = addAlbum.getImgPath();
            PictureLoader.load(mContext, holder.image,imageUrl);
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView image;
        String filePath;
    }
}

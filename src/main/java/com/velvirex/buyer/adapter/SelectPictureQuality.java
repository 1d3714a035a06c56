/*
 * Lists three fixed picture quality levels, each with a title and a description read by position
 * from two parallel arrays. The count comes from the first array, so both arrays must keep the
 * same length and order.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvirex.buyer.R;

public class SelectPictureQuality extends BaseAdapter {

    private Context mContext;

    private String[] mPictureLevel = new String[]{
            "标准质量（约120K）",
            "中等质量（约250K）",
            "高等质量（约600K）"

    };
    /**
     * Description for the entry in mPictureLevel at the same index.
     */
    private String[] mPictureLevelInfo = new String[]{
            "适用于印花、粗点纹路的",
            "适用于纹路细腻的",
            "适用于纹路非常细致的"

    };

    public SelectPictureQuality(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mPictureLevel.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0 and getItem returns null, so callers tell the choice apart by
        // position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row only gets new text; a new row is inflated without a parent.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.adapter_select_picture_quality_list, null);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(mPictureLevel[position]);
        ((TextView) convertView.findViewById(R.id.desc)).setText(mPictureLevelInfo[position]);
        return convertView;
    }
}

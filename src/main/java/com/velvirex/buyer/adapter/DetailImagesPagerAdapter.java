/*
 * Supplies image pages to a recycling pager from a list of image URLs. In infinite-loop mode
 * getCount reports Integer.MAX_VALUE, and getPosition folds each page index back into the list
 * with a modulo. Each page loads the URL with a size suffix appended, using the larger size only
 * on Wi-Fi. Tapping a page opens BrowserImagesActivity with the whole list and the real index.
 * setInfiniteLoop returns the adapter so it can be chained after construction.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvirex.buyer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;
import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.CheckNetUtil;

public class DetailImagesPagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<String> imageIdList;

    private int size;
    private boolean isInfiniteLoop;


    public DetailImagesPagerAdapter(Context context, List<String> imageIdList) {
        this.context = context;
        this.imageIdList = imageIdList;
        // The size is captured once here and used only by getPosition, while getCount reads the
        // live list size.
        this.size = this.imageIdList.size();
        this.isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return (this.isInfiniteLoop) ? Integer.MAX_VALUE : this.imageIdList.size();
    }

    /**
     * get actual position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // Example: with 3 images and looping on, pager position 7 gives 7 % 3 = 1, the second
        // image. With looping off, the position is used unchanged.
        return (this.isInfiniteLoop) ? position % (this.size) : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.detail_pager_image_item, null);
            holder.imageView = (SimpleDraweeView) view.findViewById(R.id.pager_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 点击显示大图
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrowserImagesActivity.class);
                // putStringArrayListExtra needs an ArrayList, so the list passed to the
                // constructor must really be one, or this cast throws ClassCastException when the
                // page is tapped.
                intent.putStringArrayListExtra("urls_intent_key", (ArrayList) imageIdList);
                intent.putExtra("position_intent_key", getPosition(position));
                context.startActivity(intent);
            }
        });

        String imageUrl = imageIdList.get(getPosition(position));
        // Starts from the small suffix and switches to the large one only when the device is on
        // Wi-Fi.
        String imageEnd = YPaiImageSize.SMALL_IMAGE_SIZE_100_95;
        if (CheckNetUtil.isNetWorkWifi(context)) {
            imageEnd = YPaiImageSize.BIG_IMAGE_SIZE_500;
        }
        // URLs on this host get the suffix lowercased after an "@"; any other URL gets the suffix
        // appended exactly as it is.
        if (imageUrl.startsWith("http://img.shop.example")) {
            imageUrl = imageUrl.concat("@" + imageEnd.toLowerCase());
        } else {
            imageUrl = imageUrl.concat(imageEnd);
        }
        Uri uri = Uri.parse(imageUrl);
        holder.imageView.setImageURI(uri);

        return view;
    }

    public boolean isInfiniteLoop() {
        return this.isInfiniteLoop;
    }

    public DetailImagesPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        SimpleDraweeView imageView;
    }
}

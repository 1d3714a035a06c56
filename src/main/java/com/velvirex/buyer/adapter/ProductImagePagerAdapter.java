/*
 * Pages through a product's image URLs in a ViewPager and loads each one with the 500-size,
 * quality-95 suffix. Tapping a page opens BrowserImagesActivity with the whole URL list and the
 * tapped index, so the browser can start at that image. Pages are built in instantiateItem and
 * removed in destroyItem, and the page view serves as its own key.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvirex.buyer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;
import la.velvirex.baibulibrary.config.YPaiImageSize;

public class ProductImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> imageIdList;

    public ProductImagePagerAdapter(Context context, List<String> imageIdList) {
        this.context = context;
        this.imageIdList = imageIdList;
    }

    @Override
    public int getCount() {
        return imageIdList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.detail_pager_image_item, null);
        final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.pager_image);

        // The raw URL stays in the list and only the displayed copy gets the size suffix, so the
        // browser receives the URLs without the suffix.
        String imageUrl = imageIdList.get(position);
        Uri uri = Uri.parse(getImageUrl(imageUrl));
        imageView.setImageURI(uri);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrowserImagesActivity.class);
                // The cast requires the list given to the constructor to be an ArrayList; any
                // other List type throws ClassCastException on tap.
                intent.putStringArrayListExtra("urls_intent_key", (ArrayList<String>) imageIdList);
                // position is final so the listener can capture it; it is the index at the time
                // the page was built.
                intent.putExtra("position_intent_key", position);
                context.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * For the store's image host the suffix goes after "@" in lower case; other URLs get it
     * appended directly.
     */
    private String getImageUrl(String imageUrl) {
        String imageEnd = YPaiImageSize.IMAGE_SIZE_500_QUALITY_95;
        if (imageUrl.startsWith("http://img.fabric-store.example")) {
            imageUrl = imageUrl.concat("@" + imageEnd.toLowerCase());
        } else {
            imageUrl = imageUrl.concat(imageEnd);
        }
        return imageUrl;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    private static class ViewHolder {
        ImageView imageView;
    }

}

/*
 * Shows recommendation banners in a ViewPager, one page per Banner, with image size chosen by
 * network type. A tap reports the page position through UmengUtil.countBanner and then opens
 * WebViewActivity with the banner link and description as extras. Pages are created and removed in
 * the usual PagerAdapter pairing, with the page view returned as its key object.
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
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.entity.Banner;
import com.velvirex.buyer.util.UmengUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.CheckNetUtil;

public class RecommendPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Banner> imageIdList;

    public RecommendPagerAdapter(Context context, List<Banner> imageIdList) {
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

        // Link and title are read here and captured by the click listener, so a page keeps opening
        // the values it was built with.
        final String bannerUrl = imageIdList.get(position).getUrl();
        final String bannerTitle = imageIdList.get(position).getDesc();
        String imageUrl = imageIdList.get(position).getImg();

        // On Wi-Fi the suffix is dropped so the image loads at full size; on other networks the
        // 500 size suffix is used.
        String imageEnd = YPaiImageSize.BIG_IMAGE_SIZE_500;
        if (CheckNetUtil.isNetWorkWifi(context)) {
            imageEnd = "";
        }
        // For the store's image host the suffix follows "@" in lower case, which on Wi-Fi leaves a
        // trailing "@". Other hosts get the suffix appended as is.
        if (imageUrl.startsWith("http://img.fabric-store.example")) {
            imageUrl = imageUrl.concat("@" + imageEnd.toLowerCase());
        } else {
            imageUrl = imageUrl.concat(imageEnd);
        }
        Uri uri = Uri.parse(imageUrl);
        imageView.setImageURI(uri);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counting runs before startActivity, so the tap is reported whatever happens when
                // the activity starts.
                UmengUtil.countBanner(context, position);

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url_intent_key", bannerUrl);
                intent.putExtra("title_intent_key", bannerTitle);
                context.startActivity(intent);
            }
        });
        // Adding the view to the container and returning it lets isViewFromObject and destroyItem
        // find the page again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private static class ViewHolder {
        ImageView imageView;
    }

}

/*
 * Feeds a ViewPager with one page per Banner in the given list. Each page shows the banner image,
 * sized by network type, and a tap opens WebViewActivity with the banner's link and description.
 * The ViewPager calls instantiateItem to build and attach a page and destroyItem to detach it.
 * isViewFromObject can match them by identity because the page view itself is returned as the key
 * object.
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
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.CheckNetUtil;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Banner> imageIdList;

    public ImagePagerAdapter(Context context, List<Banner> imageIdList) {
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
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so layout params from the item layout's root are not applied;
        // the container adds the view itself further down.
        View view = LayoutInflater.from(context).inflate(R.layout.detail_pager_image_item, null);
        final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.pager_image);
        final String bannerUrl = imageIdList.get(position).getUrl();
        final String bannerTitle = imageIdList.get(position).getDesc();
        String imageUrl = imageIdList.get(position).getImg();
        // On Wi-Fi the suffix is emptied so the full-size image is requested; on other networks
        // the BIG_IMAGE_SIZE_500 suffix is appended.
        String imageEnd = YPaiImageSize.BIG_IMAGE_SIZE_500;
        if (CheckNetUtil.isNetWorkWifi(context)) {
            imageEnd = "";
        }
        // Images on the store's own image host take the suffix after an "@" in lower case, and any
        // other URL gets the suffix appended unchanged. On Wi-Fi the first case still adds a bare
        // "@", so ".../a.jpg" becomes ".../a.jpg@".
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
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url_intent_key", bannerUrl);
                intent.putExtra("title_intent_key", bannerTitle);
                context.startActivity(intent);
            }
        });
        // The view must be added to the container and then returned, since isViewFromObject
        // compares the returned object with the page view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned, so this detaches exactly that page.
        container.removeView((View) object);
    }

    private static class ViewHolder {
        ImageView imageView;
    }

}

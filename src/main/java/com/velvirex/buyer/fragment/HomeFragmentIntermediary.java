/*
 * Supplies a header/footer RecyclerView with the home product cards. It reports item counts and
 * items from the product list it was given, creates one card holder per item, and fills each card
 * with the product's keyword, browse count, first image and an image-count tip. The image height
 * comes from each product's own random height, which gives the staggered look. Clicks on a card go
 * to the listener passed to the constructor, along with the holder's position. Two static helpers
 * turn an image list into a single URL with a size and quality suffix chosen by the network type.
 */
package com.velvirex.buyer.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.util.Utils;
import com.velvirex.buyer.view.headerfooterrecyclerview.IRecyclerViewIntermediary;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.CheckNetUtil;

public class HomeFragmentIntermediary implements IRecyclerViewIntermediary {

    private Context mContext;
    private List<Product> productList;
    /**
     * Receives card clicks from every holder; when it is null, clicks are ignored.
     */
    private MyItemClickListener mListener;

    public HomeFragmentIntermediary(Context context, List<Product> productList, MyItemClickListener itemClickListener) {
        mContext = context;
        this.productList = productList;
        mListener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.list_home_product_item, null);
        return new HomeProductViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Cycles types 0 to 3, so position 5 gets type 1. getViewHolder ignores the type and
        // inflates the same layout for all of them.
        return position % 4;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HomeProductViewHolder holder = (HomeProductViewHolder) viewHolder;
        Product product=productList.get(position);
        String describe=product.getKeyWord();
        String browserNumber=product.getBrowseCount();
        holder.tv_describe.setText(describe);
        holder.tv_browser_number.setText("浏览量：" + browserNumber);

        // Width fills the parent, and the height is the product's random height converted from dp
        // to pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(mContext.getResources(), product.getImageRandomHeight()));
        holder.img_product_stagg_image.setLayoutParams(params);
        List<String> imageUrls = product.getUrls();
        // Uses the 200-size variant, so card images get the 200 size control at quality 95 on
        // Wi-Fi and 75 otherwise.
        String urlImage = getFirstImageUrlTest(mContext,imageUrls);
        Uri uri = Uri.parse(urlImage);
        holder.img_product_stagg_image.setImageURI(uri);
        // 只有一个图片是不显示多图提醒的View的，>1才显示
        if (imageUrls != null && imageUrls.size() > 1) {
            holder.tv_many_image_tip.setText(imageUrls.size() + "张图");
            holder.tv_many_image_tip.setVisibility(View.VISIBLE);
        } else {
            holder.tv_many_image_tip.setVisibility(View.GONE);
        }
    }


    /**
     * Falls back to a default placeholder URL when the list is null or empty, otherwise takes the
     * first entry. It then appends a size control that depends on whether the device is on Wi-Fi.
     */
    public static String getFirstImageUrlTest(Context context ,List<String> imgs){
        String imageUrl;

        if(imgs==null||imgs.size()==0){
            imageUrl="http://img.fabric-shop.example/default_no_demand_img.jpg";
        }else {
            imageUrl = imgs.get(0);
        }
        String control = YPaiImageSize.IMAGE_SIZE_200_QUALITY_75;
        if (CheckNetUtil.isNetWorkWifi(context)) {
            control = YPaiImageSize.IMAGE_SIZE_200_QUALITY_95;
        }
        // URLs on the shop's own image host get "@" and the lowercased control appended; any other
        // URL gets the control appended unchanged.
        if (imageUrl.startsWith("http://img.fabric-shop.example")) {
            imageUrl = imageUrl.concat("@" + control.toLowerCase());
        } else {
            imageUrl = imageUrl.concat(control);
        }

        return imageUrl;
    }

    /**
     * Same steps as getFirstImageUrlTest, but with a small 100 size at quality 95 off Wi-Fi and
     * the big 500 size on Wi-Fi.
     */
    public static String getFirstImageUrl(Context context ,List<String> imgs) {
        String imageUrl;

        if(imgs==null||imgs.size()==0){
            imageUrl="http://img.fabric-shop.example/default_no_demand_img.jpg";
        }else {
            imageUrl = imgs.get(0);
        }
        String control = YPaiImageSize.SMALL_IMAGE_SIZE_100_95;
        if (CheckNetUtil.isNetWorkWifi(context)) {
            control = YPaiImageSize.BIG_IMAGE_SIZE_500;
        }
        if (imageUrl.startsWith("http://img.fabric-shop.example")) {
            imageUrl = imageUrl.concat("@" + control.toLowerCase());
        } else {
            imageUrl = imageUrl.concat(control);
        }

        return imageUrl;
    }


    public interface MyItemClickListener {
        /**
         * Called with the clicked card view and the holder's position.
         */
        void onItemClick(View view, int postion);
    }

    /**
     * Home Fragment 中 RecyclerView 主页 “每日推荐” 适配器 ViewHolder 内部类
     */
    private class HomeProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView cardViewLayout;
        // 多图的提醒
        public TextView tv_many_image_tip;
        // 产品（供给）描述
        public TextView tv_describe;
        // 浏览量
        public TextView tv_browser_number;
        public SimpleDraweeView img_product_stagg_image;

        public HomeProductViewHolder(View itemView) {
            super(itemView);
            cardViewLayout = (CardView) itemView.findViewById(R.id.card_view_layout);
            tv_many_image_tip = (TextView) itemView.findViewById(R.id.many_image_tip_layout);
            tv_describe = (TextView) itemView.findViewById(R.id.tv_describe);
            tv_browser_number = (TextView) itemView.findViewById(R.id.tv_browser_num);
            img_product_stagg_image = (SimpleDraweeView) itemView.findViewById(R.id.demand_image);
            // Only the card view is wired, so taps elsewhere in the item do not reach the
            // listener.
            cardViewLayout.setOnClickListener(this);
        }

        // 继承了 View.OnClickListener 方法，用于本ViewHolder的子View监听器
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getPosition() is read at click time rather than at bind time, so the reported
                // position follows later list changes.
                mListener.onItemClick(v, getPosition());
            }
        }

    }

}

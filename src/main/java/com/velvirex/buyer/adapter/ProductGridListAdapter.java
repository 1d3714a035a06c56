/*
 * ListView/GridView adapter that shows products as cells with an image, a title and a formatted
 * price. getView reuses convertView through a ViewHolder kept as the view's tag, and each call
 * rebinds the text, image and touch handling for its position. Touching the image goes through
 * ImagesTouchListener with an Intent for ProductDetailActivity that carries the Product.
 * getFirstImage is static and picks the image URL from a product's URL list.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.other.ImagesTouchListener;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.PictureLoader;
import com.velvirex.buyer.util.StringUtils;

import java.util.List;

public class ProductGridListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Product> mList;

    //创建一个适配器
    public ProductGridListAdapter(Context context, List<Product> list) {
        this.context = context;
        // The inflater is fetched once here and reused by every getView call.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New cells are inflated and their child views looked up once. Reused cells get the holder
        // back from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_home_good_product_grid_list, parent, false);
            holder.iv = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            holder.productFirstTv = (TextView) convertView.findViewById(R.id.product_first_txt);
            holder.productSecondTv = (TextView) convertView.findViewById(R.id.product_second_txt);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //填充视图
        final Product product = mList.get(position);
        // A new Intent and touch listener are made on every bind. This replaces the ones left from
        // the position the reused view showed before.
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_detail_key", product);

        holder.iv.setOnTouchListener(new ImagesTouchListener(context, intent));

        String text;
        // The title uses the keyword first, then the name, and falls back to a fixed placeholder
        // text when both are empty.
        if (!StringUtils.isEmpty(product.getKeyWord())) {
            text = product.getKeyWord();
        } else {
            if (StringUtils.isEmpty(product.getName())) {
                text = "无";
            } else {
                text = product.getName();
            }
        }
        holder.productFirstTv.setText(text);
        // The price is formatted by ContentFormatUtil and prefixed with a yuan sign.
        holder.productSecondTv.setText("￥" + ContentFormatUtil.formatPrice(product.getPrice()));

        // PictureLoader receives the product's first URL, or getFirstImage's fallback when the
        // product has none.
        String imageUrl = getFirstImage(product.getUrls());
        PictureLoader.load(context, holder.iv, imageUrl, PictureLoader.PRODUCT_TYPE);

        return convertView;
    }


    public final class ViewHolder {
        public ImageView iv;
        public ImageView ivStatus;
        public TextView productFirstTv;
        public TextView productSecondTv;
    }

    /**
     * Returns the first URL, or "" when the list is null or empty, so callers need no null check;
     * for example [a, b] gives a.
     */
    public static String getFirstImage(List<String> imgUrls) {
        String imgUrl = "";
        if (imgUrls != null && imgUrls.size() > 0) {
            imgUrl = imgUrls.get(0);
        }
        return imgUrl;
    }

}

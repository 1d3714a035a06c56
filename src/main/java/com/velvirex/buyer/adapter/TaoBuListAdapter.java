/*
 * Adapts a caller-owned Product list to rows showing the first image, name, keyword and price.
 * Rows are recycled through a ViewHolder kept in the view tag. Each bind resets every field, so a
 * reused row shows nothing of its previous product.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.PictureLoader;
import com.velvirex.buyer.util.StringUtils;

import java.util.List;

/**
 * 淘布商品列表：首图、品名、关键字和价格，点击由 TaoBuFragment 处理
 */
public class TaoBuListAdapter extends BaseAdapter {

    private Context context;
    private List<Product> productList;

    public TaoBuListAdapter(Context context, List<Product> productList) {
        this.context = context;
        this.productList = productList;
    }

    @Override
    public int getCount() {
        // No null check here, so the list passed to the constructor must not be null.
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_tao_bu_list_item, parent, false);
            holder.imageIv = (ImageView) convertView.findViewById(R.id.product_image_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.product_name_txt);
            holder.keywordTv = (TextView) convertView.findViewById(R.id.product_keyword_txt);
            holder.priceTv = (TextView) convertView.findViewById(R.id.product_price_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product product = productList.get(position);
        // StringUtils.isEmpty decides both fields: an empty name shows the placeholder "无", while
        // an empty keyword shows blank text.
        holder.nameTv.setText(StringUtils.isEmpty(product.getName()) ? "无" : product.getName());
        holder.keywordTv.setText(StringUtils.isEmpty(product.getKeyWord()) ? "" : product.getKeyWord());
        // The price is formatted by ContentFormatUtil.formatPrice and prefixed with the yuan sign.
        holder.priceTv.setText("￥" + ContentFormatUtil.formatPrice(product.getPrice()));
        // Unlike the order and thumbnail adapters, this load passes PictureLoader.PRODUCT_TYPE
        // along with the first image from the product's URLs.
        PictureLoader.load(context, holder.imageIv, ProductGridListAdapter.getFirstImage(product.getUrls()), PictureLoader.PRODUCT_TYPE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageIv;
        TextView nameTv;
        TextView keywordTv;
        TextView priceTv;
    }
}

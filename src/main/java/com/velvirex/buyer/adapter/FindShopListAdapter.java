/*
 * Shows merchant rows with the name and an optional verification badge, the shop icon with a size
 * suffix, a level icon from the score capped at 5, an area name, and the main business scope. Area
 * names come from a JSON array of id and name objects. It is read once from preferences under
 * "shop_area" when the adapter is built, and showArea searches it for each row. phoneCallDialog
 * gathers the merchant's distinct numbers and shows them in a chooser dialog, where picking one
 * hands it to PhoneUtil.callDialog.
 */
package com.velvirex.buyer.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.LevelUtil;
import la.velvirex.baibulibrary.util.PhoneUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindShopListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Seller> items;
    /**
     * Stays null when the context is null or the preference is absent, and later preference
     * changes are not seen. In both null cases showArea falls back to the unknown-area text.
     */
    private String areaJson;

    public FindShopListAdapter(Context context, List<Seller> items) {
        this.mContext = context;
        this.items = items;

        if(mContext != null) {
            areaJson = PreferenceUtils.getPrefString(mContext, "shop_area", null);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_find_shop_demand_list, parent, false);
            holder.shopNameTv = (TextView) convertView.findViewById(R.id.shopName);
            holder.shopIconImage = (SimpleDraweeView) convertView.findViewById(R.id.seller_icon_image);
            holder.shopLevelTv = (ImageView) convertView.findViewById(R.id.shopLevel);
            holder.shopScope = (TextView) convertView.findViewById(R.id.shopScope);
            holder.shopProductTypeTv = (TextView) convertView.findViewById(R.id.shopProductType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Seller seller = items.get(position);
        // 给商户实名认证加勾
        holder.shopNameTv.setText(seller.getName());
        if(seller.isAuthen()) {
            // setCompoundDrawables draws only a drawable that has bounds, unlike the
            // WithIntrinsicBounds variant, so the bounds are set from its minimum size first.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_authen_sign);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.shopNameTv.setCompoundDrawables(null,null,drawable,null);
        } else {
            // Clearing the drawable on the else branch stops a recycled row from keeping the
            // previous merchant's badge.
            holder.shopNameTv.setCompoundDrawables(null,null,null,null);
        }

        String sellerIconUrl = seller.getShopImg();
        // A null icon URL is replaced before Uri.parse, which throws NullPointerException for
        // null. A non-null URL always gets the lowercase size suffix after "@".
        if(sellerIconUrl == null) {
            sellerIconUrl = "";
        } else {
            sellerIconUrl = sellerIconUrl.concat("@" + YPaiImageSize.IMAGE_SIZE_200_QUALITY_95.toLowerCase());
        }
        Uri uri = Uri.parse(sellerIconUrl);
        holder.shopIconImage.setImageURI(uri);

        int score = seller.getScore();
        // The score is capped before the level lookup. For example, 7 becomes 5, while 3 stays 3.
        holder.shopLevelTv.setImageResource(LevelUtil.getLevel(score > 5 ? 5 : score));
        holder.shopScope.setText(showArea(seller.getArea()));

        // 主营
        String scope = seller.getScope();
        if(!StringUtils.isEmpty(scope)) {
            holder.shopProductTypeTv.setText("主营：" + scope);
        } else {
            holder.shopProductTypeTv.setText("");
        }

        return convertView;
    }

    /**
     * Does a linear scan for the object whose id equals areaIndex and returns its name. For
     * example, with [{"id":2,"name":"X"}] and index 2 it returns "X". A null input, no match or
     * malformed JSON all return "未知区域".
     */
    private String showArea(Integer areaIndex) {
        String defaultArea = "未知区域";

        if(areaJson == null || areaIndex == null) {
            return defaultArea;
        }

        try {
            JSONArray areaArray = new JSONArray(areaJson);
            for(int i = 0 ; i < areaArray.length(); i++) {
                JSONObject area = areaArray.getJSONObject(i);
                int index = area.optInt("id");
                String name = area.optString("name");
                if(areaIndex == index) {
                    defaultArea = name;
                    break;
                }
            }
        } catch (Exception e) {
            return defaultArea;
        }

        return defaultArea;
    }

    /**
     * Builds the list of numbers to offer. If only one number is present it shows that one, and if
     * both are present and equal it shows one entry, otherwise both. If neither is present, a
     * toast is shown and no dialog opens.
     */
    private void phoneCallDialog(final Seller seller) {

        String mobile = seller.getMobile();
        String tel = seller.getTel();
        boolean mobileStatus = true;
        boolean telStatus = true;

        if(la.velvirex.baibulibrary.util.StringUtils.isEmpty(mobile)) {
            mobileStatus = false;
        }

        if(la.velvirex.baibulibrary.util.StringUtils.isEmpty(tel)) {
            telStatus = false;
        }

        if(!mobileStatus && !telStatus) {
            ToastUtil.showToastShort(mContext, "不好意思，该商户没预留电话号码");
        } else {

            List<String> mobiles = new ArrayList<>();
            if(mobileStatus && !telStatus) {
                mobiles.add(mobile);
            } else if(!mobileStatus && telStatus){
                mobiles.add(tel);
            } else if(mobile.equals(tel)) { // 如果手机跟电话一样
                mobiles.add(mobile);
            } else {
                mobiles.add(mobile);
                mobiles.add(tel);
            }

            String[] items = mobiles.toArray(new String[mobiles.size()]);

            shopTelDialog(items);
        }
    }

    /**
     * The clicked item index selects the entry in the same array shown in the dialog, and that
     * number is passed on to PhoneUtil.callDialog.
     */
    private void shopTelDialog(final String[] items) {
        AlertDialog dlg = new AlertDialog.Builder(mContext)
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        PhoneUtil.callDialog(mContext, items[item]);
                    }
                }).create();

        dlg.show();
    }

    /**
     * Caches the row's views; getView never looks up or assigns callBtn.
     */
    public final class ViewHolder {
        public TextView shopNameTv;
        public SimpleDraweeView shopIconImage;
        public ImageView shopLevelTv;
        public TextView shopProductTypeTv;
        public TextView shopScope;
        public TextView callBtn;
    }

}

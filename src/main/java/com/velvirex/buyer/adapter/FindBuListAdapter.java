/*
 * Renders the buyer's own demand list. Each row shows the id, the description or a placeholder,
 * relative time, how many merchants replied, a status icon, the rejection reason, a thumbnail of
 * the first image with a count badge, and modify, close and delete buttons. The Contants status
 * values choose the icon, whether the reason is shown and whether modify and close are visible.
 * Button taps do not change data here; they pass the row position to the EditDmenadListener
 * supplied by the host, which must be non-null.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.DateUtil;

public class FindBuListAdapter extends BaseAdapter {
    private Context context;
    private List<BuyerDemand> items;
    /**
     * Called directly from the button click handlers, with no null check.
     */
    private EditDmenadListener mEditDmenadListener;

    public FindBuListAdapter(Context context, List<BuyerDemand> items,  EditDmenadListener editDmenadListener) {
        this.context = context;
        this.items = items;
        this.mEditDmenadListener =editDmenadListener;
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
        final BuyerDemand buyerDemand = items.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_find_bu_demand_list, parent, false);
            holder.tv_number = (TextView)convertView.findViewById(R.id.tv_number);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_timeline);
            holder.tv_describe = (TextView)convertView.findViewById(R.id.tv_describe);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
            holder.tv_new_reply_num = (TextView)convertView.findViewById(R.id.tv_new_reply_tip);
            holder.tv_reply_num = (TextView)convertView.findViewById(R.id.tv_reply_num);
            holder.demandImageIv = (SimpleDraweeView)convertView.findViewById(R.id.demand_image);
            holder.demandImageNumberTv = (TextView)convertView.findViewById(R.id.many_image_tip_layout);
            holder.tv_auditor_desc = (TextView)convertView.findViewById(R.id.tv_auditor_desc);

            // 操作按钮
            holder.modifyBtn = (CardView) convertView.findViewById(R.id.modify_demand_btn);
            holder.closeBtn = (CardView) convertView.findViewById(R.id.close_demand_btn);
            holder.deleteBtn = (CardView) convertView.findViewById(R.id.delete_demand_btn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_number.setText("编号:" + buyerDemand.getId());
        // An empty description shows the "暂无描述" placeholder instead of a blank line.
        holder.tv_describe.setText(StringUtils.isEmpty(buyerDemand.getSampleDescribe()) ? "暂无描述" : buyerDemand.getSampleDescribe());
        holder.tv_time.setText(DateUtil.getCompareTime(buyerDemand.getCreateTime()));
        // For example, a reply count of 3 gives "3个商户接单".
        setReplyStatus(holder.tv_reply_num, buyerDemand.getReplyCount());

        int status = buyerDemand.getStatus();
        // Closed shows the finished icon, the no-push status shows the finding icon, and failed
        // review shows the rejected icon. Any other status also falls back to the finding icon.
        if(status == Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE) { // 作为 已关闭 显示

            holder.ivStatus.setImageResource(R.drawable.demand_finded_icon);

            // 如果已关闭 则都屏蔽
            holder.modifyBtn.setVisibility(View.GONE);
            holder.closeBtn.setVisibility(View.GONE);

        } else if(status == Contants.DEMAND_REPLY_PUSH_STATUS_NO) { // 作为 正在找显示
            holder.ivStatus.setImageResource(R.drawable.demand_finding_icon);

        } else if(status == Contants.DEMAND_REPLY_PUSH_STATUS_VERIFY_NO) { // 作为 审核未通过显示
            holder.ivStatus.setImageResource(R.drawable.demand_nopass_icon);

        } else {

            holder.ivStatus.setImageResource(R.drawable.demand_finding_icon);

        }

        // 审核未通过的原因
        String auditorDesc = buyerDemand.getAuditorDesc();
        // The reason shows only for failed review and is hidden otherwise, so a recycled row never
        // shows stale text.
        if(status == Contants.DEMAND_REPLY_PUSH_STATUS_VERIFY_NO) {
            holder.tv_auditor_desc.setVisibility(View.VISIBLE);
            holder.tv_auditor_desc.setText(auditorDesc);
        } else {
            holder.tv_auditor_desc.setVisibility(View.GONE);
        }

        // 图片显示
        List<String> imageUrls = buyerDemand.getUrls();
        // A null or empty list produces a default image URL instead of leaving the thumbnail
        // unset.
        String urlImage = getFirstImageUrl(context, imageUrls);

        if (urlImage != null) {
            Uri uri = Uri.parse(urlImage);
            holder.demandImageIv.setImageURI(uri);
        }

        // 图片数量
        if(imageUrls != null && imageUrls.size() > 1) {
            holder.demandImageNumberTv.setText(imageUrls.size() + "张图");
            holder.demandImageNumberTv.setVisibility(View.VISIBLE);
        } else {
            holder.demandImageNumberTv.setVisibility(View.GONE);
        }

        // 如果已关闭 则都屏蔽
        if(status == Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE) {
            holder.modifyBtn.setVisibility(View.GONE);
            holder.closeBtn.setVisibility(View.GONE);
        } else {
            holder.modifyBtn.setVisibility(View.VISIBLE);
            holder.closeBtn.setVisibility(View.VISIBLE);
        }

        // The listeners are reassigned on each bind so they capture this call's position.
        // Otherwise a recycled row's buttons would report the row it showed before.
        holder.modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditDmenadListener.modify(position);
            }
        });
        holder.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditDmenadListener.close(position);
            }
        });
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditDmenadListener.delete(position);
            }
        });


        return convertView;
    }

    /**
     * Takes the first URL, or the default image when the list is null or empty, and appends the
     * 200-size suffix. Host URLs get it lowercased after an "@"; others get it appended as is. A
     * null first element would throw at startsWith.
     */
    public String getFirstImageUrl(Context context, List<String> imgs) {

        String imageUrl;
        if(imgs == null || imgs.size() == 0) {
            imageUrl =  "http://img.shop.example/default_no_demand_img.jpg";
        } else {
            imageUrl = imgs.get(0);
        }
        String imageEnd = YPaiImageSize.IMAGE_SIZE_200_QUALITY_95;
        if(imageUrl.startsWith("http://img.shop.example")) {
            imageUrl = imageUrl.concat("@" + imageEnd.toLowerCase());
        } else {
            imageUrl = imageUrl.concat(imageEnd);
        }

        return imageUrl;
    }

    /**
     * Static so other screens can format a reply count. Example: 0 gives "暂无商户接单", and 4 gives
     * "4个商户接单".
     */
    public static void setReplyStatus(TextView replyStatus, int orderNum) {
        if(orderNum == 0) {
            replyStatus.setText("暂无商户接单");
        } else {
            replyStatus.setText(orderNum + "个商户接单");
        }
    }

    public final class ViewHolder {
        public TextView tv_number;
        public TextView tv_time;
        public TextView tv_describe;
        public ImageView ivStatus;
        public TextView tv_reply_num;
        public TextView tv_new_reply_num;
        public SimpleDraweeView demandImageIv;
        public TextView demandImageNumberTv;
        public TextView tv_auditor_desc;

        // 按钮
        public CardView modifyBtn;
        public CardView closeBtn;
        public CardView deleteBtn;
    }

    /**
     * Each callback receives the adapter position, which the host maps back to its own list.
     */
    public interface EditDmenadListener{
        void modify(int position);
        void close(int position);
        void delete(int position);
    }

}

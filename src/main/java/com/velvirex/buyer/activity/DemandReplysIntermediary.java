/*
 * Supplies the rows of a header/footer RecyclerView, one per seller reply to a demand. The count
 * and item lookup read the list passed to the constructor directly, and getViewHolder inflates a
 * single reply layout. populateViewHolder shows the reply's first image, a count tag when there is
 * more than one image, and a tag for replies that are orders. Taps on the image go back to the
 * caller through MyItemClickListener with the holder's position.
 */
package com.velvirex.buyer.activity;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.fragment.HomeFragmentIntermediary;
import com.velvirex.buyer.view.headerfooterrecyclerview.IRecyclerViewIntermediary;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DemandReplysIntermediary implements IRecyclerViewIntermediary {
    private Context mContext;

    /**
     * The caller's list is used by reference, so changes to it show up on the next count or bind.
     */
    private List<SellerReply> productList;

    private MyItemClickListener mListener;

    public interface MyItemClickListener {
        void onItemClick(View v, int postion);
    }

    public DemandReplysIntermediary(
            Context context, List<SellerReply> noteList, MyItemClickListener myItemClickListener) {
        mContext = context;
        productList = noteList;
        mListener = myItemClickListener;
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
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent drops the item root's layout_* attributes.
        View view = View.inflate(viewGroup.getContext(), R.layout.demand_replys_item, null);
        return new DemandReplyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Types cycle 0 to 3 by position; for example, position 6 gives type 2. getViewHolder
        // ignores viewType, so every type gets the same layout, and the split only separates
        // recycled holders into four pools.
        return position % 4;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DemandReplyViewHolder holder = (DemandReplyViewHolder) viewHolder;

        // The setup of the new layout
        SellerReply sellerReply = productList.get(position);

        List<String> imageUrls = sellerReply.getUrls();
        String urlImage = HomeFragmentIntermediary.getFirstImageUrl(mContext, imageUrls);
        Uri uri = Uri.parse(urlImage); //必须转换成Uri，才能加载和显示图片，否则不显示图片
        holder.demandReplyImageLayout.setImageURI(uri);
        // For example, 3 URLs show "3张图", while a null list or a single image hides the tag.
        // Holders are recycled, so both branches must set visibility explicitly.
        if (imageUrls != null && imageUrls.size() > 1) {
            holder.replyImageNumberTv.setText(imageUrls.size() + "张图");
            holder.replyImageNumberTv.setVisibility(View.VISIBLE);
        } else {
            holder.replyImageNumberTv.setVisibility(View.GONE);
        }

        // The order tag is likewise set on every bind, so a recycled holder never keeps the
        // previous reply's tag.
        if (sellerReply.isOrder()) {
            holder.addColorCardLayoutTv.setVisibility(View.VISIBLE);
        } else {
            holder.addColorCardLayoutTv.setVisibility(View.GONE);
        }
    }

    private class DemandReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView demandReplyImageLayout;
        public TextView replyImageNumberTv;
        public TextView addColorCardLayoutTv;

        public DemandReplyViewHolder(View itemView) {
            super(itemView);
            demandReplyImageLayout = (SimpleDraweeView) itemView.findViewById(R.id.reply_image);
            replyImageNumberTv = (TextView) itemView.findViewById(R.id.many_image_tip_layout);
            addColorCardLayoutTv = (TextView) itemView.findViewById(R.id.add_color_card_tip_layout);
            // Only the image is clickable, not the whole row.
            demandReplyImageLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps are ignored.
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }

    }
}

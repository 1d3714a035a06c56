/*
 * Supplies product gallery cards to a header/footer RecyclerView through
 * IRecyclerViewIntermediary, which asks it for counts, holders, view types and binding. Each card
 * shows the gallery name, an image, a product-count tip when there is more than one product, and a
 * lock icon and status text taken from the ProductGallery. A gallery with no image gets one of
 * three fixed placeholder images, chosen by its display value. Card taps go to the optional
 * ProductGalleryItemClickListener with the holder's current position.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.ProductGallery;
import com.velvirex.buyer.view.headerfooterrecyclerview.IRecyclerViewIntermediary;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;

public class ProductGalleryHolderAdapter implements IRecyclerViewIntermediary {

    private Context mContext;
    private List<ProductGallery> productGalleryList;
    private ProductGalleryItemClickListener mListener;

    public ProductGalleryHolderAdapter(Context context, List<ProductGallery> productGalleryList, ProductGalleryItemClickListener itemClickListener) {
        this.mContext = context;
        this.productGalleryList = productGalleryList;
        this.mListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return productGalleryList.size();
    }

    @Override
    public Object getItem(int position) {
        return productGalleryList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {
        // Inflated with no parent, so layout params from the item layout's root are not applied.
        View v = View.inflate(viewGroup.getContext(), R.layout.product_gallery_list_item, null);

        // The type argument is not read, so every position gets the same card layout.
        return new ProductGalleryViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Cycles 0, 1, 2, 3 by position, so position 6 gives 2. getViewHolder ignores the type, so
        // all four values build the same holder.
        return position % 4;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProductGalleryViewHolder holder = (ProductGalleryViewHolder) viewHolder;
        ProductGallery productGallery = productGalleryList.get(position);

        String galleryName = productGallery.getName();
        holder.tv_gallery_name.setText(galleryName);

        String galleryImageUrl = productGallery.getImg();
        // A gallery with its own image loads it with the 200-size, quality-95 suffix that
        // getImageUrl adds.
        if (galleryImageUrl != null) {
            Uri uri = Uri.parse(getImageUrl(galleryImageUrl));
            holder.img_product_stagg_image.setImageURI(uri);
        } else {
            // Without an image, display values 1 and 2 each select their own placeholder image,
            // and any other value selects a generic one.
            int albumStatus = productGallery.getDisplay();
            if (albumStatus == 1) {
                galleryImageUrl = "http://img.fabric-store.example/authen_gallery.jpg";
            } else if (albumStatus == 2) {
                galleryImageUrl = "http://img.fabric-store.example/pwd_gallery.jpg";
            } else {
                galleryImageUrl = "http://img.fabric-store.example/no_pic_bg.jpg";
            }
            if (galleryImageUrl != null) {
                Uri uri = Uri.parse(galleryImageUrl);
                holder.img_product_stagg_image.setImageURI(uri);
            }
        }

        int galleryProductNumber = productGallery.getCount();
        // The tip shows only for counts above 1, so 3 gives "3款产品". Counts of 0 or 1 hide it with
        // GONE so it takes no space. Both branches set visibility because holders are reused.
        if (galleryProductNumber > 1) {
            holder.tv_many_image_tip.setText(galleryProductNumber + "款产品");
            holder.tv_many_image_tip.setVisibility(View.VISIBLE);
        } else {
            holder.tv_many_image_tip.setVisibility(View.GONE);
        }

        // The lock icon resource and the status text come straight from ProductGallery, so the
        // entity decides how each status looks.
        holder.iv_gallery_lock.setImageResource(productGallery.getAlbumStatusLock());
        holder.tv_gallery_status.setText(productGallery.getAlbumStatusTxt());
    }

    /**
     * For the store's image host the suffix is lower-cased and placed after "@"; any other URL
     * gets it appended as is.
     */
    private String getImageUrl(String imageUrl) {
        String imageEnd = YPaiImageSize.IMAGE_SIZE_200_QUALITY_95;
        if (imageUrl.startsWith("http://img.fabric-store.example")) {
            imageUrl = imageUrl.concat("@" + imageEnd.toLowerCase());
        } else {
            imageUrl = imageUrl.concat(imageEnd);
        }
        return imageUrl;
    }

    public interface ProductGalleryItemClickListener {
        void onItemClick(View v, int position);
    }

     /**
      * Inner (non-static) so onClick can read the adapter's mListener.
      */
     private class ProductGalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardViewLayout;
        public TextView tv_many_image_tip;
        public TextView tv_gallery_name;
        public SimpleDraweeView img_product_stagg_image;
        public ImageView iv_gallery_lock;
        public TextView tv_gallery_status;

        public ProductGalleryViewHolder(View itemView) {
            super(itemView);
            cardViewLayout = (CardView) itemView.findViewById(R.id.card_view_layout);
            // Turning off corner-overlap prevention stops CardView from padding its content for
            // rounded corners on platforms where it cannot clip, so the image fills the card.
            cardViewLayout.setPreventCornerOverlap(false);
            tv_many_image_tip = (TextView) itemView.findViewById(R.id.many_image_tip_layout);
            tv_gallery_name = (TextView) itemView.findViewById(R.id.gallery_name);
            img_product_stagg_image = (SimpleDraweeView) itemView.findViewById(R.id.demand_image);
            iv_gallery_lock = (ImageView) itemView.findViewById(R.id.gallery_lock_image);
            tv_gallery_status = (TextView) itemView.findViewById(R.id.gallery_lock_status);

            // Only the card is clickable, and its listener is set once per holder rather than on
            // every bind.
            cardViewLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; when it is null, taps are ignored.
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }
}

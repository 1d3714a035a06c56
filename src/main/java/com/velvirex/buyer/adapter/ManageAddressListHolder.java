/*
 * RecyclerView adapter that lists contact addresses, showing each ContactMan's name, phone number
 * and address in a card with modify and delete buttons. Button clicks are not handled here. Each
 * holder forwards them, with its current position, to the OnItemClickListener passed to the
 * constructor, so that listener must not be null. The contact list is read on every bind and
 * count, and changes to it show once the adapter is notified.
 */
package com.velvirex.buyer.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.ContactMan;

import java.util.List;

public class ManageAddressListHolder extends RecyclerView.Adapter<ManageAddressListHolder.ViewHolder> {

    private List<ContactMan> mContactList;
    private OnItemClickListener mItemClickListener;

    public ManageAddressListHolder(List<ContactMan> contactList, OnItemClickListener itemClickListener) {
        this.mContactList = contactList;
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params without adding it; RecyclerView attaches it itself.
        View sView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.manage_address_list_item, parent, false);
        return new ViewHolder(sView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only text is bound here. The click listeners are set once in the holder constructor, so
        // a reused holder needs no rebinding of them.
        ContactMan contactMan = mContactList.get(position);
        holder.pName.setText(contactMan.getContactUser());
        holder.pPhone.setText(contactMan.getContactMobile());
        holder.pAddress.setText(contactMan.getContactAddress());
    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }


    /**
     * Callback for the two row buttons. position is the holder's position at click time, which the
     * receiver uses to find the ContactMan in its list.
     */
    public interface OnItemClickListener {
        void onModifyItemClick(View v, int position);

        void onDeleteItemClick(View view, int position);
    }


    /**
     * Non-static so its click listeners can reach the adapter's mItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView pName;
        TextView pPhone;
        TextView pAddress;
        CardView modifyBtn;
        CardView deleteBtn;

        public ViewHolder(View view) {
            super(view);

            pName = (TextView) view.findViewById(R.id.personal_name);
            pPhone = (TextView) view.findViewById(R.id.personal_phone_number);
            pAddress = (TextView) view.findViewById(R.id.personal_address);

            modifyBtn = (CardView) view.findViewById(R.id.address_modify_btn);
            deleteBtn = (CardView) view.findViewById(R.id.address_delete_btn);

            modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is read when the click happens rather than captured at bind
                    // time, so after inserts or removals the reported index follows the row's
                    // current place.
                    mItemClickListener.onModifyItemClick(v, getPosition());
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onDeleteItemClick(v, getPosition());
                }
            });
        }
    }
}

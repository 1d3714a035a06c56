/*
 * A RecyclerView adapter listing ContactMan entries by name, mobile number and address. Each
 * ViewHolder registers itself as its row's click listener and forwards the clicked view and
 * position to the OnItemClickListener given to the constructor.
 */
package com.velvirex.buyer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.ContactMan;

import java.util.List;

/**
 * 选择联系人清单
 */
public class ChooseAddressListHolder extends RecyclerView.Adapter<ChooseAddressListHolder.ViewHolder> {

    /**
     * Held by reference, so the count and bound rows follow the list's current contents.
     */
    private List<ContactMan> mContactList;

    private OnItemClickListener mItemClickListener;

    public ChooseAddressListHolder(List<ContactMan> contactList, OnItemClickListener itemClickListener) {
        this.mContactList = contactList;
        this.mItemClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView pName;
        TextView pPhone;
        TextView pAddress;

        public ViewHolder(View view) {
            super(view);
            pName = (TextView) view.findViewById(R.id.personal_name);
            pPhone = (TextView) view.findViewById(R.id.personal_phone_number);
            pAddress = (TextView) view.findViewById(R.id.personal_address);
            // The whole row, not only its text, responds to taps.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps do nothing.
            if (null != mItemClickListener) {
                // The position is read at tap time, so it still indexes the right ContactMan after
                // the holder has been recycled.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_address_list_item, parent, false);
        return new ChooseAddressListHolder.ViewHolder(sView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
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
     * Callback for row taps; position indexes the list given to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}

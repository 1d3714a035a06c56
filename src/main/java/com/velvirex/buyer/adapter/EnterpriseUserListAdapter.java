/*
 * Lists a company's accounts. Each row shows the account code and name, plus a one-character
 * badge. The badge marks the account as main, with the primary color, when its parent id is 0, and
 * as sub, with the secondary text color, otherwise.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.EnterpriseUser;

import java.util.List;

/**
 * 公司 员工 列表
 */
public class EnterpriseUserListAdapter extends BaseAdapter {
    private Context context;
    private List<EnterpriseUser> items;

    public EnterpriseUserListAdapter(Context context, List<EnterpriseUser> items) {
        this.context = context;
        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final EnterpriseUser enterpriseUser = items.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated only when no recycled view is offered, and its TextViews are
            // cached in a holder stored as the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_enterprise_user_list_item, parent, false);
            holder.accountCode = (TextView)convertView.findViewById(R.id.account_code_tv);
            holder.accountName = (TextView)convertView.findViewById(R.id.account_name_tv);
            holder.accountType = (TextView)convertView.findViewById(R.id.account_type_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.accountCode.setText(enterpriseUser.getCode());
        holder.accountName.setText(enterpriseUser.getName());
        // A parent id of 0 is treated as having no parent, which makes this the main account; any
        // other value makes it a sub account.
        boolean isMainAccount = enterpriseUser.getParentId() == 0 ? true : false;
        // Both branches set the text and the background, so a recycled badge never keeps the
        // previous row's state.
        if(isMainAccount) {
            holder.accountType.setText("主");
            holder.accountType.setBackgroundResource(R.color.app_primary_color);
        } else {
            holder.accountType.setText("副");
            holder.accountType.setBackgroundResource(R.color.text_sub);
        }
        return convertView;
    }

    /**
     * Caches the three TextViews of a row.
     */
    public final class ViewHolder {
        public TextView accountCode;
        public TextView accountName;
        public TextView accountType;
    }
}

/*
 * Adapts a caller-owned list of tag strings to a grid of cells, each with a delete button.
 * Deleting removes the entry from that same list, so the caller's data changes directly. The grid
 * is then redrawn and, when the host is AddTagsActivity, its tag count text is refreshed.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.AddTagsActivity;

import java.util.List;

/**
 * 编辑标签的网格：每个标签带一个删除按钮，删除直接改调用方的列表
 */
public class AddTagsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so this adapter and the caller both see every removal.
     */
    private List<String> tagsList;

    public AddTagsAdapter(Context context, List<String> tagsList) {
        this.context = context;
        this.tagsList = tagsList;
    }

    @Override
    public int getCount() {
        return tagsList.size();
    }

    @Override
    public Object getItem(int position) {
        return tagsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Cells are reused through the holder; only new cells are inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_add_tags_item, parent, false);
            holder.tagTv = (TextView) convertView.findViewById(R.id.tag_name_tv);
            holder.deleteTv = (TextView) convertView.findViewById(R.id.tag_delete_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tagTv.setText(tagsList.get(position));
        // The listener is replaced on every bind, so a recycled cell deletes its current position
        // rather than the one it was first created for.
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagsList.remove(position);
                notifyDataSetChanged();
                // 标签数变了，刷新 "(n/max)" 提示
                if (context instanceof AddTagsActivity) {
                    ((AddTagsActivity) context).displayTagsDescribe();
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tagTv;
        TextView deleteTv;
    }
}

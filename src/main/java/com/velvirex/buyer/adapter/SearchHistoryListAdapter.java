/*
 * Adapts the caller's SearchHistory list to one-line text rows. The list is held by reference, so
 * clearing it and calling notifyDataSetChanged empties the view.
 */
package com.velvirex.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.SearchHistory;

import java.util.List;

/**
 * 搜索历史列表，直接使用调用方的列表（清空后 notifyDataSetChanged 即可）
 */
public class SearchHistoryListAdapter extends BaseAdapter {

    private Context context;
    private List<SearchHistory> historyList;

    public SearchHistoryListAdapter(Context context, List<SearchHistory> historyList) {
        this.context = context;
        this.historyList = historyList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItem are never reached for it.
        return historyList == null ? 0 : historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView searchTv;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_history_item, parent, false);
            searchTv = (TextView) convertView.findViewById(R.id.search_txt);
            // The row's only TextView is stored as the tag for reuse.
            convertView.setTag(searchTv);
        } else {
            searchTv = (TextView) convertView.getTag();
        }
        // Only the entry's search text is shown.
        searchTv.setText(historyList.get(position).getSearchTxt());
        return convertView;
    }
}

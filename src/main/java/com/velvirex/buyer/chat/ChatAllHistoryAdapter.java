/*
 * Backs the conversation list. It keeps a reference to the caller's list and a filtered copy,
 * shownList, and reads counts and items from that copy. notifyDataSetChanged rebuilds the copy
 * from the caller's list using the current search text, so the caller must call it after changing
 * the list. The Filter only normalizes the search text in the background; publishResults stores it
 * and triggers the rebuild. Each row shows a notice title or nick, the unread count, and the last
 * message's "desc" attribute or text with its time.
 */
package com.velvirex.buyer.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.ACache;
import la.velvirex.baibulibrary.util.DateUtil;

/**
 * 会话列表的adapter：头像、昵称、最后一条消息、时间和未读数，可按用户名或昵称过滤
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

    /**
     * Passed to ChatNick for nick lookups and used for the ACache lookup in matches.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's list of every conversation; the caller changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<EMConversation> conversationList;
    /**
     * The conversations shown: those of conversationList that match the search text.
     */
    private List<EMConversation> shownList = new ArrayList<EMConversation>();
    /**
     * Starts empty, so every conversation shows until a filter publishes. It always holds trimmed,
     * lower-case text.
     */
    private String filterText = "";
    /**
     * Created on first use and reused afterwards.
     */
    private ConversationFilter conversationFilter;

    public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        inflater = LayoutInflater.from(context);
        conversationList = objects;
        // The copy starts with every conversation, which matches the empty filterText.
        shownList.addAll(objects);
    }

    @Override
    public int getCount() {
        // Counts come from the filtered copy, not from the list passed to super.
        return shownList.size();
    }

    @Override
    public EMConversation getItem(int position) {
        // Positions refer to shownList, so position 0 is the first matching conversation.
        return shownList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.chat_history_avatar);
            holder.unreadLabel = (TextView) convertView.findViewById(R.id.chat_history_unread);
            holder.name = (TextView) convertView.findViewById(R.id.chat_history_name);
            holder.time = (TextView) convertView.findViewById(R.id.chat_history_time);
            holder.message = (TextView) convertView.findViewById(R.id.chat_history_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EMConversation conversation = getItem(position);
        String username = conversation.getUserName();
        EMMessage lastMessage = conversation.getLastMessage();

        // A recycled row must not keep the previous contact's picture or name; ChatNick replaces
        // them for the names it knows.
        holder.avatar.setImageResource(R.drawable.default_pic);
        // A notice title on the last message takes the place of the user name as the name shown
        // before ChatNick runs.
        String noticeTitle = getAttribute(lastMessage, "title");
        holder.name.setText(noticeTitle != null ? noticeTitle : username);
        ChatNick.display(mContext, username, holder.avatar, holder.name);

        int unreadCount = conversation.getUnreadMsgCount();
        if (unreadCount > 0) {
            holder.unreadLabel.setText(String.valueOf(unreadCount));
            holder.unreadLabel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the badge keeps its space in the row layout.
            holder.unreadLabel.setVisibility(View.INVISIBLE);
        }

        if (lastMessage != null) {
            // A server notice shows its description; any other message its text.
            String desc = getAttribute(lastMessage, "desc");
            if (desc != null) {
                holder.message.setText(desc);
            } else {
                TextMessageBody body = lastMessage.getBody();
                holder.message.setText(body != null ? body.getMessage() : "");
            }
            holder.time.setText(DateUtil.getFormatDate(lastMessage.getMsgTime()));
        } else {
            // An empty conversation clears any text left over from a recycled row.
            holder.message.setText("");
            holder.time.setText("");
        }
        return convertView;
    }

    /**
     * The attribute's value, or null when the message is null or has no such attribute.
     */
    private static String getAttribute(EMMessage message, String key) {
        if (message == null) {
            return null;
        }
        try {
            // A missing key throws EaseMobException, which is turned into null.
            return message.getStringAttribute(key);
        } catch (EaseMobException e) {
            return null;
        }
    }

    /**
     * Takes the caller's list again, keeping the current search text.
     */
    @Override
    public void notifyDataSetChanged() {
        // Rebuilt from scratch each time, keeping the caller's order.
        shownList.clear();
        for (EMConversation conversation : conversationList) {
            if (matches(conversation, filterText)) {
                shownList.add(conversation);
            }
        }
        // Observers are told only after shownList is complete.
        super.notifyDataSetChanged();
    }

    /**
     * Empty text matches every conversation; otherwise the user name, the cached seller nick or
     * the notice title must contain it (ignoring case).
     */
    private boolean matches(EMConversation conversation, String text) {
        if (text.length() == 0) {
            return true;
        }
        String username = conversation.getUserName();
        // The search text is already lower-cased by performFiltering, so only the candidate is
        // lower-cased here. Example: a search for "Ab" becomes "ab", and the user name "XAB1"
        // becomes "xab1", which contains it.
        if (username != null && username.toLowerCase().contains(text)) {
            return true;
        }
        // The nick cached in ACache under the user name.
        String nick = username != null ? ACache.get(mContext).getAsString(username) : null;
        if (nick != null && nick.toLowerCase().contains(text)) {
            return true;
        }
        String title = getAttribute(conversation.getLastMessage(), "title");
        return title != null && title.toLowerCase().contains(text);
    }

    @Override
    public Filter getFilter() {
        if (conversationFilter == null) {
            conversationFilter = new ConversationFilter();
        }
        return conversationFilter;
    }

    /**
     * Only passes the search text on: the matching itself runs in notifyDataSetChanged on the UI
     * thread, where the caller changes the list.
     */
    private class ConversationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Runs on a worker thread. A null constraint becomes "". Example: "  Shop " becomes
            // "shop".
            results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, where the rebuild can safely read the caller's list.
            filterText = (String) results.values;
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView unreadLabel;
        TextView name;
        TextView time;
        TextView message;
    }
}

/*
 * Fragment that lists the buyer's chat conversations, newest first, with a search box that filters
 * the adapter. refresh clears and refills the same list that was handed to the adapter, taking the
 * SDK's non-empty conversations and putting the entries held in newConversationList on top.
 * refreshChatUser rebuilds newConversationList from a server call. That call deletes
 * conversations, adds placeholder conversations for new chat partners, and turns notices into
 * conversations whose last message carries title, desc and url attributes. A tapped row opens such
 * a notice in WebViewActivity, a group conversation as a group chat, and anything else as a single
 * chat.
 */
package com.velvirex.buyer.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.entity.Notice;
import com.velvirex.buyer.fragment.BaseFragment;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.LoginInfoUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.HuanxinApplication;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示所有聊天记录fragment
 */
public class ChatAllHistoryFragment extends BaseFragment {
    /**
     * Connection-error banner; tapping it signs out of chat and starts a fresh login.
     */
    public RelativeLayout errorItem;
    public TextView errorText;
    /**
     * Written in onHiddenChanged.
     */
    private boolean hidden;
    private ListView listView;
    private ChatAllHistoryAdapter adapter;
    private List<EMConversation> conversationList;
    private List<EMGroup> groups;
    /**
     * Server-supplied conversations for new chat partners and notices. They are shown above the
     * SDK conversations unless one with the same user name exists, and the list is emptied when
     * each chat-center request starts.
     */
    private List<EMConversation> newConversationList = new ArrayList<>();
    private EditText query;
    private ImageButton clearSearch;
    private InputMethodManager inputMethodManager;
    private View emptyView;
    /**
     * Notices from the latest successful chat-center response, rebuilt on each success.
     */
    private List<Notice> mNoticeList;
    /**
     * False while a chat-center request is in flight, so onHiddenChanged does not start another;
     * it starts true so the first showing can send a request.
     */
    private boolean isCompleteLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the saved state marks an account conflict, setup stops here and no views, adapter
        // or listeners are bound.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            return;
        }
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
        // The list built here is the same object passed to the adapter, which refresh later clears
        // and refills in place.
        conversationList = loadConversationsWithRecentChat();
        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        groups = EMGroupManager.getInstance().getAllGroups();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's conversation is read from the adapter, the object that the search box
                // filters.
                EMConversation conversation = adapter.getItem(position);
                String username = conversation.getUserName();

                if (username.equals(HuanxinApplication.getInstance().getUserName())) {
                    Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
                } else {
                    // Notice conversations built in refreshChatUser carry title and url attributes
                    // on their last message. When a title is found, the row opens WebViewActivity
                    // with it instead of a chat and returns.
                    EMMessage message=conversation.getLastMessage();
                    try {
                        String title=message.getStringAttribute("title");
                        if(title!=null){
                            String url=message.getStringAttribute("url");
                            Intent intent=new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title_intent_key",title);
                            intent.putExtra("url_intent_key",url);
                            startActivity(intent);
                            return;
                        }
                    } catch (EaseMobException e) {
                        // no notice attributes: open as a normal chat
                    }
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    EMContact emContact = null;
                    // The group list is fetched again on every tap, and a conversation whose user
                    // name equals a group id opens as a group chat.
                    groups = EMGroupManager.getInstance().getAllGroups();
                    for (EMGroup group : groups) {
                        if (group.getGroupId().equals(username)) {
                            emContact = group;
                            break;
                        }
                    }
                    if (emContact != null && emContact instanceof EMGroup) {
                        // it is group chat
                        intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                        intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
                    } else {
                        // it is single chat
                        intent.putExtra("userId", username);
                        // Single chats pass the marker string "lastProduct" under the last-product
                        // key instead of a Product object.
                        intent.putExtra("chat_last_product_item_key", "lastProduct");
                    }
                    startActivity(intent);
                }
            }
        });
        registerForContextMenu(listView);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard; returning false lets the list still
                // handle its own scrolling and clicks.
                hideSoftKeyboard();
                return false;
            }
        });
        // 搜索框
        query = (EditText) getView().findViewById(R.id.query);
        // 搜索框中清除button
        clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change refilters the adapter, and the clear button is visible only
                // while the box holds text.
                adapter.getFilter().filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with empty text, which resets the filter
                // and hides the clear button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });

        errorItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LoginInfoUtil.loginoutHuanXin();
                LoginInfoUtil.loginHuanXin(getActivity());
            }
        });
        initializeEmptyLayout();

    }

    void hideSoftKeyboard() {
        // Acts only when the window's soft input mode is not the hidden state and some view has
        // focus, because the focused view's window token is needed to hide the keyboard.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initializeEmptyLayout() {
        emptyView = getView().findViewById(R.id.view_empty_layout);
        TextView msg = (TextView) emptyView.findViewById(R.id.textViewMessage);
        msg.setText("聊天记录为空！\n您跟商户的聊天记录会出现在这里哦～");
        // The empty layout's button is hidden, so only the message shows.
        Button button = (Button) emptyView.findViewById(R.id.buttonEmpty);
        button.setVisibility(View.GONE);
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // The list is changed in place rather than replaced, so the adapter that holds it sees the
        // new rows after notifyDataSetChanged. emptyView shows when no rows remain.
        conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        adapter.notifyDataSetChanged();
        if (conversationList == null || conversationList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取所有会话
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // User names of the kept SDK conversations, used below to skip server entries that already
        // have a conversation.
        List<String> usernameList = new ArrayList<>();
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<EMConversation> list = new ArrayList<EMConversation>();
        if (conversations == null)
            return list;
        // 过滤掉messages size为0的conversation
        Iterator<EMConversation> iterator = conversations.values().iterator();
        while (iterator.hasNext()) {
            EMConversation conversation = iterator.next();
            // Conversations with no messages are dropped.
            if (conversation.getAllMessages().size() != 0) {
                list.add(conversation);
                usernameList.add(conversation.getUserName());
            }
        }
        // 排序
        sortConversationByLastChatTime(list);
        // Server entries are inserted at index 0 one by one after the sort, so they sit above all
        // SDK conversations in reverse order. For example, newConversationList [A, B] gives B, A,
        // then the sorted rest.
        Iterator<EMConversation> newConversationIterator = newConversationList.iterator();
        while (newConversationIterator.hasNext()) {
            EMConversation newConversation = newConversationIterator.next();
            String newConvUsername = newConversation.getUserName();
            // A server entry whose user name matches a kept SDK conversation is skipped, so the
            // real conversation is shown instead.
            if (!usernameList.contains(newConvUsername))
                list.add(0, newConversation);
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Sorts in descending order of last-message time. If con1's time is 100 and con2's is 200,
        // the result is 1 and con2 goes first. Equal times keep their order because
        // Collections.sort is stable.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Each time the fragment becomes visible the list is rebuilt, and a chat-center request
        // starts unless one is still running.
        if (!hidden) {
            refresh();
            if (isCompleteLoad) {
                refreshChatUser();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from the SDK and the current newConversationList but sends no server request.
        refresh();
    }


    private void refreshChatUser() {
        // Without a network no request is sent, and the server entries from the last request stay
        // as they were.
        if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
            return;
        }

        RequestParams params = new RequestParams();
        HttpClientUtil.post(getActivity(), "https://velvirex.example/api/invoke?v=4.1&exec=b.chatcenter", params, new MyAsyncHttpResponseHandler(getActivity(), null) {

            @Override
            public void onStart() {
                super.onStart();
                // Marks the load as running and empties the server entries before the response
                // arrives, so a refresh during the request shows only SDK conversations.
                isCompleteLoad = false;
                newConversationList.clear();


            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The async HTTP handler calls onFinish after both success and failure, so the
                // flag is reset and the list redrawn with whatever was collected.
                isCompleteLoad = true;
                refresh();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // Any exception ends processing silently and skips the later sections. One case is
                // a missing deleteUsers or addUsers array, for which optJSONArray returns null.
                try {
                    // getStatusCode reads the app-level result code from the body. Any other code
                    // leaves newConversationList empty, as onStart cleared it.
                    int resultCode = getStatusCode(responseBody);
                    if (resultCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                        String json = new String(responseBody);
                        JSONObject resultJson = new JSONObject(json);
                        JSONArray deleteUsers = resultJson.optJSONArray("deleteUsers");
                        for (int i = 0; i < deleteUsers.length(); i++) {

                            String deleteUser = deleteUsers.getString(i);
                            // Each name listed in deleteUsers has its SDK conversation deleted.
                            EMChatManager.getInstance().deleteConversation(deleteUser);
                        }
                        JSONArray addUsers = resultJson.optJSONArray("addUsers");
                        for (int i = 0; i < addUsers.length(); i++) {
                            JSONObject addUser = addUsers.optJSONObject(i);
                            String chatUser = addUser.optString("chatuser");
                            // Each added chat user becomes an in-memory conversation holding one
                            // empty outgoing text message, so it has a last message to show.
                            EMConversation emCon = new EMConversation(chatUser);
                            EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                            TextMessageBody body = new TextMessageBody("");
                            msg.addBody(body);
                            emCon.addMessage(msg);
                            newConversationList.add(emCon);
                        }

                        mNoticeList = new ArrayList<>();
                        DataParse<Notice> noticeParse = new DataParse<Notice>(Notice.class);
                        List<Notice> noticeList = noticeParse.getDatas(json, "notices");
                        if (noticeList != null) {
                            mNoticeList.addAll(noticeList);
                            List<EMConversation> list = new ArrayList<>();
                            for (int i = 0; i < noticeList.size(); i++) {
                                Notice notice = noticeList.get(i);
                                EMConversation emCon;
                                // With several notices, each conversation name gets its 1-based
                                // index appended: two notices titled N become N1 and N2. A single
                                // notice keeps its bare title.
                                if (noticeList.size() > 1) {
                                    emCon = new EMConversation(notice.getTitle() + (i+1));
                                } else {
                                    emCon = new EMConversation(notice.getTitle());
                                }
                                EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                TextMessageBody body = new TextMessageBody(notice.getDesc());
                                // These attributes are what the row click handler reads: a present
                                // title makes it open the url in WebViewActivity.
                                msg.setAttribute("title", notice.getTitle());
                                msg.setAttribute("desc", notice.getDesc());
                                msg.setAttribute("url", notice.getUrl());
                                msg.addBody(body);
                                emCon.addMessage(msg);
                                list.add(emCon);
                            }
                            newConversationList.addAll(list);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

    }

}

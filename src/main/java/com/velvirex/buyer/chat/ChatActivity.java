/*
 * Shows one text conversation from the Easemob chat manager with the user or group whose id comes
 * in the intent. onCreate reads the intent, builds the action bar and the message list, shows a
 * card for a product, reply or seller passed in, and records where the chat started only on first
 * creation. The adapter reads the messages live through the conversation field, so refreshMessages
 * swaps that field and notifies the list. It runs from onResume and after every successful send.
 * Sending builds a text EMMessage to toChatUsername; the card's send button sends the product's
 * link and leaves the input alone.
 */
package com.velvirex.buyer.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.ChatRelationDatabaseHelper;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.PictureLoader;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.io.Serializable;
import java.util.List;

import la.velvirex.baibulibrary.util.DateUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;

/**
 * 聊天页面：和一个用户（商户、客服）或一个群的文字聊天，上方可显示商品、回复或商户卡片
 */
public class ChatActivity extends TWActivity {

    /**
     * Values of the "chatType" extra; any value other than CHATTYPE_GROUP is handled as a single
     * chat.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    /**
     * A time line is shown above a message sent more than this long after the one before it.
     */
    private static final long TIME_LINE_INTERVAL = 5 * 60 * 1000;

    /**
     * Set once in initialize. It decides whether toChatUsername came from "groupId" or "userId",
     * which title the action bar shows, and whether recordContact does anything.
     */
    private int chatType;
    /**
     * The user (or group id) chatted with; also the name of the conversation.
     */
    private String toChatUsername;
    /**
     * The adapter reads this field on every call, so initialize must set it before initializeViews
     * creates the adapter. refreshMessages replaces it later.
     */
    private EMConversation conversation;
    /**
     * The current buyer's avatar URL from preferences; when it is null or empty, the user's own
     * rows show the bundled logo instead.
     */
    private String myIconUrl;

    private ListView listView;
    private MessageAdapter adapter;
    private EditText inputEt;
    /**
     * Made visible only by showCard, and clickable only when showProductCard adds the listener.
     */
    private View cardLayout;
    private ImageView cardImageIv;
    private TextView cardNameTv;
    private TextView cardPriceTv;
    /**
     * Shown and given a listener only by showProductCard, so a click on it reaches onClick only
     * when cardProduct is set.
     */
    private TextView cardSendTv;
    /**
     * The product of the card, when the card shows one.
     */
    private Product cardProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The order matters: initialize sets chatType, toChatUsername and conversation, which
        // initializeViews and the adapter use; initializeViews finds the card views that
        // initializeCard fills.
        initialize();
        initializeViews();
        initializeCard();
        // savedInstanceState is null only on the first creation, so a rotation or restore does not
        // record the contact channel a second time.
        if (savedInstanceState == null) {
            recordContact();
        }
    }

    private void initialize() {
        Intent intent = getIntent();
        // A missing extra defaults to a single chat.
        chatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
        if (chatType == CHATTYPE_GROUP) {
            toChatUsername = intent.getStringExtra("groupId");
        } else {
            toChatUsername = intent.getStringExtra("userId");
        }
        myIconUrl = PreferenceUtils.getPrefString(this, Contants.PRE_BUYER_ICON_CHAT, null);
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // Entering the chat marks the conversation as read.
        conversation.resetUnreadMsgCount();
    }

    private void initializeViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // A custom title view replaces the standard title; the up arrow it enables is handled in
        // onOptionsItemSelected.
        View titleView = LayoutInflater.from(this).inflate(R.layout.chat_action_bar_title, null);
        actionBar.setCustomView(titleView);
        ImageView titleAvatarIv = (ImageView) titleView.findViewById(R.id.chat_title_avatar);
        TextView titleTv = (TextView) titleView.findViewById(R.id.chat_title);
        if (chatType == CHATTYPE_GROUP) {
            // Groups get a fixed title and no nick lookup.
            titleTv.setText("群聊");
        } else {
            // The user name stays when ChatNick knows no nick for it.
            titleTv.setText(toChatUsername);
            ChatNick.display(this, toChatUsername, titleAvatarIv, titleTv);
        }

        listView = (ListView) findViewById(R.id.chat_message_list);
        inputEt = (EditText) findViewById(R.id.chat_input);
        // The activity handles send, card and card-send clicks in one place; onClick dispatches on
        // the view id.
        findViewById(R.id.chat_send_btn).setOnClickListener(this);
        cardLayout = findViewById(R.id.chat_card_layout);
        cardImageIv = (ImageView) findViewById(R.id.chat_card_image);
        cardNameTv = (TextView) findViewById(R.id.chat_card_name);
        cardPriceTv = (TextView) findViewById(R.id.chat_card_price);
        cardSendTv = (TextView) findViewById(R.id.chat_card_send);

        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // Scrolls to the newest message, at index count - 1.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * 显示进入聊天时带来的商品、回复或商户卡片
     */
    private void initializeCard() {
        Intent intent = getIntent();
        Serializable product = intent.getSerializableExtra("chat_product_item_key");
        // A Product, or the String "lastProduct" when opened from the chat list.
        Serializable lastProduct = intent.getSerializableExtra("chat_last_product_item_key");
        SellerReply sellerReply = (SellerReply) intent.getSerializableExtra("chat_product_reply_item_key");
        Seller seller = (Seller) intent.getSerializableExtra("chat_seller_item_key");

        // Priority: a product passed in, then the last chatted product, then a reply, then a
        // seller. Only the first two get the product card with its send button and click-through.
        // The "lastProduct" String fails the instanceof test, so it falls through to the reply and
        // seller checks.
        if (product instanceof Product) {
            showProductCard((Product) product);
        } else if (lastProduct instanceof Product) {
            showProductCard((Product) lastProduct);
        } else if (sellerReply != null) {
            // The first picture of the reply, or null when the reply has no pictures.
            String url = sellerReply.getUrls() != null && sellerReply.getUrls().size() > 0 ? sellerReply.getUrls().get(0) : null;
            showCard(url, sellerReply.getProductName(), "价格：" + ContentFormatUtil.formatPrice(sellerReply.getPrice()));
        } else if (seller != null) {
            // A seller card shows the shop address in the price slot.
            showCard(seller.getShopImg(), seller.getName(), seller.getAddress());
        }
    }

    private void showProductCard(Product product) {
        cardProduct = product;
        String url = product.getUrls() != null && product.getUrls().size() > 0 ? product.getUrls().get(0) : null;
        // The tag name comes first, then two spaces and the product name; trim drops the spaces
        // when there is no tag name. Example: keyWord null and name "A1" gives "  A1", which
        // becomes "A1"; keyWord "Cotton" and name null gives "Cotton".
        String name = product.getKeyWord() == null ? "" : product.getKeyWord();
        if (product.getName() != null) {
            name = name + "  " + product.getName();
        }
        showCard(url, name.trim(), "价格：" + ContentFormatUtil.formatPrice(product.getPrice()));
        // A click on the card opens the product detail page; the send button posts the product
        // link. Both go through onClick, which reads cardProduct.
        cardLayout.setOnClickListener(this);
        cardSendTv.setVisibility(View.VISIBLE);
        cardSendTv.setOnClickListener(this);
    }

    private void showCard(String imageUrl, String name, String price) {
        cardLayout.setVisibility(View.VISIBLE);
        PictureLoader.load(this, cardImageIv, imageUrl, PictureLoader.PRODUCT_TYPE);
        cardNameTv.setText(name);
        cardPriceTv.setText(price);
    }

    /**
     * 记录聊天的来源渠道：客服、商品、回复或聊天列表（带上次聊过的商品）
     */
    private void recordContact() {
        // Group chats record nothing.
        if (chatType == CHATTYPE_GROUP) {
            return;
        }
        Intent intent = getIntent();
        Serializable product = intent.getSerializableExtra("chat_product_item_key");
        Serializable lastProduct = intent.getSerializableExtra("chat_last_product_item_key");
        // The channel is chosen in this order: the customer-service account, a product passed in
        // (sent with its id), a reply passed in, then the chat list. The service and reply
        // channels send 0. With none of these extras, nothing is recorded.
        if (Contants.CHAT_KEFU_NAME.equals(toChatUsername)) {
            ChatIMContactRecord.record(this, ChatIMContactRecord.CHANNEL_CONTACT_SERVICE, 0);
        } else if (product instanceof Product) {
            ChatIMContactRecord.record(this, ChatIMContactRecord.CHANNEL_PRODUCT, ((Product) product).getId());
        } else if (intent.getSerializableExtra("chat_product_reply_item_key") != null) {
            ChatIMContactRecord.record(this, ChatIMContactRecord.CHANNEL_REPLY, 0);
        } else if (lastProduct != null) {
            // The product last chatted about with this user, -1 (not sent) when there is none.
            int pid = lastProduct instanceof Product ? ((Product) lastProduct).getId()
                    : ChatRelationDatabaseHelper.getProductIdByUsername(toChatUsername);
            ChatIMContactRecord.record(this, ChatIMContactRecord.CHANNEL_CHAT_LIST, pid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so messages that arrived while it was paused
        // appear.
        refreshMessages();
    }

    /**
     * Takes the conversation from the chat manager again (a new login reloads its conversations)
     * and shows its messages to the last one.
     */
    private void refreshMessages() {
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // The ListView asks for getCount again, and getCount reads conversation.getAllMessages
        // from the conversation just fetched.
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_send_btn:
                // The typed text is sent with fromInput set to true, so the box is cleared only
                // after the send succeeds.
                sendText(inputEt.getText().toString(), true);
                break;
            case R.id.chat_card_send:
                // Sends the product page link built from the card's product id; the input box is
                // left as it is.
                sendText(Contants.getProductUrl(cardProduct.getId()), false);
                break;
            case R.id.chat_card_layout:
                Intent intent = new Intent(this, ProductDetailActivity.class);
                // The whole Product goes along as a Serializable extra.
                intent.putExtra("product_detail_key", cardProduct);
                startActivity(intent);
                break;
        }
    }

    /**
     * 发送文字消息；fromInput 为 true 时发送成功后清空输入框
     */
    private void sendText(String content, final boolean fromInput) {
        // Text that is empty or only whitespace shows a toast and sends nothing; for example, "
        // " trims to length 0.
        if (content.trim().length() == 0) {
            ToastUtil.showToastShort(this, "请输入消息内容");
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        // The message is addressed to toChatUsername, the same id the conversation was fetched
        // with.
        message.setReceipt(toChatUsername);
        // The chat manager keeps the message and adds it to the conversation.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The input is cleared only after success, so a failed send keeps the text for
                // another try.
                if (fromInput) {
                    inputEt.setText("");
                }
                // Fetches the conversation again and scrolls, so the sent message shows at the
                // bottom.
                refreshMessages();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String error) {
                // On failure only a toast shows the error; the list is not refreshed.
                ToastUtil.showToastShort(ChatActivity.this, "发送失败：" + error);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the chat.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A message is the user's own unless it came from someone else.
     */
    private boolean isSent(EMMessage message) {
        // A message with no sender counts as the user's own; otherwise the sender must equal the
        // logged-in user.
        String from = message.getFrom();
        return from == null || from.equals(EMChatManager.getInstance().getCurrentUser());
    }

    /**
     * 消息列表：对方的消息在左，自己的在右
     */
    private class MessageAdapter extends BaseAdapter {

        /**
         * Reads through the conversation field on every call and keeps no copy, so swapping the
         * field in refreshMessages switches the list without a new adapter.
         */
        private List<EMMessage> messages() {
            return conversation.getAllMessages();
        }

        @Override
        public int getCount() {
            return messages().size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not stay fixed across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in a ViewHolder tag for
            // recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_chat_message, parent, false);
                holder = new ViewHolder();
                holder.timeTv = (TextView) convertView.findViewById(R.id.chat_msg_time);
                holder.leftLayout = convertView.findViewById(R.id.chat_left_layout);
                holder.leftAvatarIv = (ImageView) convertView.findViewById(R.id.chat_left_avatar);
                holder.leftTextTv = (TextView) convertView.findViewById(R.id.chat_left_text);
                holder.rightLayout = convertView.findViewById(R.id.chat_right_layout);
                holder.rightAvatarIv = (ImageView) convertView.findViewById(R.id.chat_right_avatar);
                holder.rightTextTv = (TextView) convertView.findViewById(R.id.chat_right_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EMMessage message = getItem(position);
            long time = message.getMsgTime();
            // A time line shows on the first row, or when the gap since the previous message is
            // strictly greater than TIME_LINE_INTERVAL. Messages exactly 300000 ms apart show no
            // line; 300001 ms apart, they do.
            if (position == 0 || time - getItem(position - 1).getMsgTime() > TIME_LINE_INTERVAL) {
                holder.timeTv.setText(DateUtil.getFormatDate(time));
                holder.timeTv.setVisibility(View.VISIBLE);
            } else {
                holder.timeTv.setVisibility(View.GONE);
            }

            TextMessageBody body = message.getBody();
            // A message with no body shows empty text.
            String text = body != null ? body.getMessage() : "";
            // Both sides are set on every bind because rows are recycled; the side not used is
            // hidden.
            if (isSent(message)) {
                holder.leftLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                new ChatTextViewAction(ChatActivity.this, holder.rightTextTv, text).setTextAndListener();
                if (myIconUrl != null && myIconUrl.length() > 0) {
                    PictureLoader.load(ChatActivity.this, holder.rightAvatarIv, myIconUrl);
                } else {
                    holder.rightAvatarIv.setImageResource(R.drawable.buyer_logo);
                }
            } else {
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftLayout.setVisibility(View.VISIBLE);
                new ChatTextViewAction(ChatActivity.this, holder.leftTextTv, text).setTextAndListener();
                // The default picture is set first, so a recycled row does not keep another
                // sender's avatar; ChatNick gets a null title view and may change only the avatar.
                holder.leftAvatarIv.setImageResource(R.drawable.default_pic);
                ChatNick.display(ChatActivity.this, message.getFrom(), holder.leftAvatarIv, null);
            }
            return convertView;
        }
    }

    /**
     * Holds the child views of one recycled message row.
     */
    private static class ViewHolder {
        TextView timeTv;
        View leftLayout;
        ImageView leftAvatarIv;
        TextView leftTextTv;
        View rightLayout;
        ImageView rightAvatarIv;
        TextView rightTextTv;
    }
}

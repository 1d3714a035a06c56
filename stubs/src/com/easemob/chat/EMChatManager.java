/*
 * Stand-in for the Easemob chat SDK: the chat manager, kept on the device, no chat server.
 * login accepts any non-empty user name and password and records the user (kept in the
 * stand-in's own preferences, so the login survives a restart, as the SDK's auto-login does).
 * The conversations of the logged-in user live in memory; sent messages are kept in the
 * stand-in's own SQLite database (easemob_chat.db) and read back by loadAllConversations.
 * Nothing is ever received. The manager belongs to the running HuanxinApplication and starts
 * afresh when another one is created.
 */
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.HuanxinApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class EMChatManager {

    private static final int ERROR_INVALID_ARGUMENT = 1;
    private static final int ERROR_NOT_LOGGED_IN = 2;

    private static EMChatManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final MessageDbHelper dbHelper;
    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private boolean conversationsLoaded;
    private String currentUser;
    private EMChatOptions chatOptions = new EMChatOptions();

    private EMChatManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("easemob_chat_standin", Context.MODE_PRIVATE);
        this.dbHelper = new MessageDbHelper(context);
        this.currentUser = prefs.getString("current_user", null);
    }

    /**
     * Throws IllegalStateException until a HuanxinApplication has run onCreate. When another such
     * application becomes current, it makes a fresh manager, which reads the logged-in user from
     * its preferences and reloads conversations from the database on first use. The SDK's own
     * getInstance does not depend on the demo's application class.
     */
    public static synchronized EMChatManager getInstance() {
        HuanxinApplication app = HuanxinApplication.getInstance();
        if (app == null) {
            throw new IllegalStateException("HuanxinApplication has not been created");
        }
        if (instance == null || instance.context != app) {
            instance = new EMChatManager(app);
        }
        return instance;
    }

    /** Any non-empty user name and password log in; the callback is called before returning. */
    public synchronized void login(String username, String password, EMCallBack callback) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            callback.onError(ERROR_INVALID_ARGUMENT, "用户名或密码为空");
            return;
        }
        if (!username.equals(currentUser)) {
            conversations.clear();
            conversationsLoaded = false;
        }
        currentUser = username;
        prefs.edit().putString("current_user", username).commit();
        callback.onSuccess();
    }

    public synchronized void logout() {
        currentUser = null;
        prefs.edit().remove("current_user").commit();
        conversations.clear();
        conversationsLoaded = false;
    }

    /** The logged-in user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns true once the nick is written to this manager's preferences under "nick_" plus the
     * user name; unlike the SDK's call, no server is told of the new nick.
     */
    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        prefs.edit().putString("nick_" + currentUser, nick).commit();
        return true;
    }

    public synchronized EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public synchronized void setChatOptions(EMChatOptions options) {
        this.chatOptions = options;
    }

    /** Reads the stored conversations of the logged-in user again. */
    public synchronized void loadAllConversations() {
        conversations.clear();
        conversationsLoaded = true;
        if (currentUser == null) {
            return;
        }
        Cursor cursor = dbHelper.getReadableDatabase().query("message", null, "owner=?",
                new String[]{currentUser}, null, null, "msgtime ASC, _id ASC");
        try {
            while (cursor.moveToNext()) {
                EMMessage message = new EMMessage(EMMessage.Type.valueOf(
                        cursor.getString(cursor.getColumnIndex("type"))));
                message.msgId = cursor.getString(cursor.getColumnIndex("msgid"));
                message.from = cursor.getString(cursor.getColumnIndex("sender"));
                message.to = cursor.getString(cursor.getColumnIndex("receiver"));
                message.msgTime = cursor.getLong(cursor.getColumnIndex("msgtime"));
                message.body = new TextMessageBody(cursor.getString(cursor.getColumnIndex("body")));
                JSONObject attrs = new JSONObject(cursor.getString(cursor.getColumnIndex("attrs")));
                Iterator<String> keys = attrs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    message.attributes.put(key, attrs.isNull(key) ? null : attrs.getString(key));
                }
                String name = cursor.getString(cursor.getColumnIndex("conversation"));
                EMConversation conversation = conversations.get(name);
                if (conversation == null) {
                    conversation = new EMConversation(name);
                    conversations.put(name, conversation);
                }
                conversation.addMessage(message);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }

    /** The conversations of the logged-in user (empty when nobody is logged in), keyed by user name. */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        ensureLoaded();
        return conversations;
    }

    /** The conversation with this user; an empty one is made when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        ensureLoaded();
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Removes the conversation with this user and its stored messages. */
    public synchronized boolean deleteConversation(String username) {
        ensureLoaded();
        boolean existed = conversations.remove(username) != null;
        if (currentUser != null) {
            dbHelper.getWritableDatabase().delete("message", "owner=? AND conversation=?",
                    new String[]{currentUser, username});
        }
        return existed;
    }

    /**
     * "Sends" a message of the logged-in user to its receiver: it is stored on the device and
     * added to the conversation with the receiver when not there yet. The callback is called
     * before returning; it may be null.
     */
    public synchronized void sendMessage(EMMessage message, EMCallBack callback) {
        if (currentUser == null) {
            if (callback != null) {
                callback.onError(ERROR_NOT_LOGGED_IN, "未登录聊天服务器");
            }
            return;
        }
        if (message.to == null || message.to.length() == 0) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_ARGUMENT, "消息没有接收者");
            }
            return;
        }
        message.from = currentUser;
        JSONObject attrs = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : message.attributes.entrySet()) {
                attrs.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put("owner", currentUser);
        values.put("conversation", message.to);
        values.put("msgid", message.msgId);
        values.put("type", message.type.name());
        values.put("sender", message.from);
        values.put("receiver", message.to);
        values.put("body", message.body == null ? "" : message.body.getMessage());
        values.put("attrs", attrs.toString());
        values.put("msgtime", message.msgTime);
        dbHelper.getWritableDatabase().insertOrThrow("message", null, values);

        EMConversation conversation = getConversation(message.to);
        if (!conversation.getAllMessages().contains(message)) {
            conversation.addMessage(message);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void ensureLoaded() {
        if (!conversationsLoaded) {
            loadAllConversations();
        }
    }

    private static class MessageDbHelper extends SQLiteOpenHelper {

        MessageDbHelper(Context context) {
            super(context, "easemob_chat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT NOT NULL,"
                    + " conversation TEXT NOT NULL, msgid TEXT, type TEXT NOT NULL, sender TEXT,"
                    + " receiver TEXT, body TEXT, attrs TEXT NOT NULL, msgtime INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the marketplace server: the calls for the chat centre and push binding. What it
 * keeps per account: the push client id ({@code cid}, {@code did}), the chat entries opened
 * ({@code imContactLog}) and the chat users it wants removed from the device
 * ({@code chatDeleteUsers}, set by the marketplace, none at first).
 */
class ChatCalls {

    private final Market market;

    ChatCalls(Market market) {
        this.market = market;
    }

    /**
     * The chat tab's server part: the sellers the buyer contacted (calls logged by b.contact, and
     * sellers that replied to the buyer's demands) as placeholders, the chat users to remove, and
     * the notices of the data file.
     */
    JsonObject chatcenter(Market.Call call) {
        JsonArray deleteUsers = Market.accountList(call.account, "chatDeleteUsers");
        Set<String> users = new LinkedHashSet<>();
        for (JsonObject contact : Market.list(Market.accountList(call.account, "contactLog"))) {
            String user = contactedUser(contact);
            if (user != null) {
                users.add(user);
            }
        }
        for (JsonObject reply : Market.own(market.replies, call.account)) {
            users.add(chatUser(reply, reply.get("sellerId").getAsString()));
        }
        JsonArray addUsers = new JsonArray();
        for (String user : users) {
            if (!deleteUsers.contains(new JsonPrimitive(user))) {
                JsonObject add = new JsonObject();
                add.addProperty("chatuser", user);
                addUsers.add(add);
            }
        }
        JsonObject result = Market.ok();
        result.add("addUsers", addUsers);
        result.add("deleteUsers", deleteUsers);
        result.add("notices", market.data.has("notices") ? market.data.get("notices") : new JsonArray());
        return result;
    }

    /** The seller's chat user of a logged call: by product (ch 3), reply (ch 4) or seller (ch 5). */
    private String contactedUser(JsonObject contact) {
        String channel = contact.has("ch") ? contact.get("ch").getAsString() : "";
        if ("3".equals(channel) && contact.has("pid")) {
            JsonObject product = market.product(contact.get("pid").getAsString());
            return product == null ? null : chatUser(product, product.get("sellerId").getAsString());
        }
        if ("4".equals(channel) && contact.has("rpid")) {
            for (JsonObject reply : market.replies) {
                if (reply.get("id").getAsString().equals(contact.get("rpid").getAsString())) {
                    return chatUser(reply, reply.get("sellerId").getAsString());
                }
            }
            return null;
        }
        if ("5".equals(channel) && contact.has("contactSellerId")
                && market.seller(contact.get("contactSellerId").getAsString()) != null) {
            return "seller_" + contact.get("contactSellerId").getAsString();
        }
        return null;
    }

    /** The item's chat{chatuser}, else the seller's default chat user. */
    private static String chatUser(JsonObject item, String sellerId) {
        JsonElement chat = item.get("chat");
        if (chat != null && chat.isJsonObject() && chat.getAsJsonObject().has("chatuser")) {
            return chat.getAsJsonObject().get("chatuser").getAsString();
        }
        return "seller_" + sellerId;
    }

    /**
     * Binds this device's push client id to the buyer; a device belongs to one buyer at a time.
     * The app binds when its main tabs open, after a login; an open call: a device without a valid
     * login is answered without a binding.
     */
    JsonObject bind(Market.Call call) {
        String cid = call.get("cid");
        if (cid == null || cid.trim().isEmpty()) {
            return Market.status(0, "cid 不能为空");
        }
        if (call.account == null) {
            return Market.ok();
        }
        for (JsonObject account : market.accounts.values()) {
            if (account.has("cid") && account.get("cid").getAsString().equals(cid)) {
                account.remove("cid");
                account.remove("did");
            }
        }
        call.account.addProperty("cid", cid);
        call.account.addProperty("did", call.get("did") == null ? "" : call.get("did"));
        return Market.ok();
    }

    /** Which entry opened a chat (ch) and about which product (pid, when sent), logged on the account. */
    JsonObject addIMContactSubject(Market.Call call) {
        JsonObject record = new JsonObject();
        record.addProperty("ch", call.get("ch"));
        if (call.get("pid") != null) {
            record.addProperty("pid", call.get("pid"));
        }
        Market.accountList(call.account, "imContactLog").add(record);
        return Market.ok();
    }
}

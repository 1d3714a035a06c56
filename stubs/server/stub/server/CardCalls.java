package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the marketplace server: the calls for the colour-card folder, colour-card orders, the address book and demand orders. */
class CardCalls {

    /** The key the app decrypts mobile numbers with (la.velvirex.baibulibrary.util.CryptUtil). */
    private static final String MOBILE_KEY = "YOUR_AES_KEY_16B";

    /** A colour-card order's shipping steps, by postStatus. */
    private static final String[] POST_STATUS_NAMES = {"已索取", "等待邮寄", "已邮寄", "已完成"};

    private final Market market;

    CardCalls(Market market) {
        this.market = market;
    }

    // ---- colour-card folder ----

    /** The replies in the buyer's folder, newest first, each as {reply{replyId, replyUrls}}. */
    JsonObject listCardCart(Market.Call call) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement id : Market.cart(call.account)) {
            JsonObject reply = reply(id.getAsString());
            if (reply != null) {
                JsonObject card = new JsonObject();
                card.add("reply", cartReply(reply));
                cards.add(0, card);
            }
        }
        JsonObject result = Market.ok();
        result.add("cards", Market.page(cards, call, result));
        return result;
    }

    /** Takes one reply out of the folder; answers the folder's count. */
    JsonObject deleteCardCart(Market.Call call) {
        JsonArray cart = Market.cart(call.account);
        int at = indexOf(cart, String.valueOf(call.get("rpid")).trim());
        if (at < 0) {
            return Market.status(0, "该色卡已不在色卡夹中");
        }
        cart.remove(at);
        JsonObject result = Market.status(1, "删除成功");
        result.addProperty("cartTotal", cart.size());
        return result;
    }

    // ---- colour-card orders ----

    /**
     * Orders the chosen cards of the folder to one address: they leave the folder and make one
     * order number, with one order a demand (postStatus 0); answers the folder's count.
     */
    JsonObject addCardOrder(Market.Call call) {
        String user = text(call, "postUser");
        String mobile = text(call, "postMobile");
        String address = text(call, "postAddress");
        if (user.isEmpty() || mobile.isEmpty() || address.isEmpty()) {
            return Market.status(0, "请填写完整的收货信息");
        }
        JsonArray cart = Market.cart(call.account);
        Map<Integer, JsonArray> byDemand = new LinkedHashMap<>();
        for (String id : call.all("rpid")) {
            JsonObject reply = reply(id.trim());
            if (reply == null || indexOf(cart, id.trim()) < 0) {
                return Market.status(0, "所选色卡已不在色卡夹中，请刷新");
            }
            int demand = demandOf(reply);
            if (!byDemand.containsKey(demand)) {
                byDemand.put(demand, new JsonArray());
            }
            byDemand.get(demand).add(reply.get("id"));
        }
        if (byDemand.isEmpty()) {
            return Market.status(0, "请选择色卡");
        }
        String orderId = "CO" + market.nextId++;
        for (Map.Entry<Integer, JsonArray> entry : byDemand.entrySet()) {
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("buyer", call.account.get("id").getAsInt());
            order.addProperty("buyerDemandId", entry.getKey());
            order.add("replies", entry.getValue());
            order.addProperty("postUser", user);
            order.addProperty("postMobile", mobile);
            order.addProperty("postAddress", address);
            order.addProperty("postStatus", 0);
            order.addProperty("createTime", System.currentTimeMillis());
            market.cardOrders.add(order);
            for (JsonElement id : entry.getValue()) {
                cart.remove(indexOf(cart, id.getAsString()));
            }
        }
        JsonObject result = Market.status(1, "索取成功，请等待商家邮寄色卡");
        result.addProperty("cartTotal", cart.size());
        return result;
    }

    /** The buyer's colour-card orders, newest first. */
    JsonObject listCardOrder(Market.Call call) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : Market.own(market.cardOrders, call.account)) {
            JsonArray replies = order.getAsJsonArray("replies");
            JsonObject first = reply(replies.get(0).getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("orderId", order.get("orderId").getAsString());
            item.addProperty("buyerDemandId", order.get("buyerDemandId").getAsInt());
            item.addProperty("cardTotal", replies.size());
            item.addProperty("createTime", order.get("createTime").getAsLong());
            item.addProperty("postStatus", postStatus(order));
            item.addProperty("postStatusName", POST_STATUS_NAMES[postStatus(order)]);
            item.addProperty("replyId", replies.get(0).getAsInt());
            item.add("replyImage", first == null ? new JsonArray() : first.get("urls"));
            orders.add(item);
        }
        JsonObject result = Market.ok();
        result.add("cards", Market.page(orders, call, result));
        return result;
    }

    /** One order's cards (flat {replyId, replyUrls}) and its shipping: post{postUser, postMobile, postAddress, postStatus}. */
    JsonObject detailCardOrder(Market.Call call) {
        JsonObject order = null;
        for (JsonObject item : Market.own(market.cardOrders, call.account)) {
            if (item.get("orderId").getAsString().equals(text(call, "orderId"))
                    && String.valueOf(item.get("buyerDemandId").getAsInt()).equals(text(call, "bdid"))) {
                order = item;
            }
        }
        if (order == null) {
            return Market.status(0, "色卡订单不存在");
        }
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement id : order.getAsJsonArray("replies")) {
            JsonObject reply = reply(id.getAsString());
            if (reply != null) {
                cards.add(cartReply(reply));
            }
        }
        JsonObject post = new JsonObject();
        post.addProperty("postUser", order.get("postUser").getAsString());
        post.addProperty("postMobile", encrypt(order.get("postMobile").getAsString()));
        post.addProperty("postAddress", order.get("postAddress").getAsString());
        post.addProperty("postStatus", postStatus(order));
        JsonObject result = Market.ok();
        result.add("cards", Market.page(cards, call, result));
        result.add("post", post);
        return result;
    }

    // ---- address book ----

    /** The buyer's addresses, newest first (not paged). */
    JsonObject listContact(Market.Call call) {
        JsonArray contacts = new JsonArray();
        for (JsonObject contact : Market.own(market.contacts, call.account)) {
            contacts.add(answer(contact));
        }
        JsonObject result = Market.ok();
        result.add("contactList", contacts);
        return result;
    }

    JsonObject addContact(Market.Call call) {
        JsonObject refused = refuseEmpty(call);
        if (refused != null) {
            return refused;
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("id", market.nextId++);
        contact.addProperty("buyer", call.account.get("id").getAsInt());
        fill(contact, call);
        market.contacts.add(contact);
        JsonObject result = Market.status(1, "新增成功");
        result.add("contact", answer(contact));
        return result;
    }

    JsonObject updateContact(Market.Call call) {
        JsonObject contact = ownContact(call);
        if (contact == null) {
            return Market.status(0, "收货地址不存在");
        }
        JsonObject refused = refuseEmpty(call);
        if (refused != null) {
            return refused;
        }
        fill(contact, call);
        JsonObject result = Market.status(1, "修改成功");
        result.add("contact", answer(contact));
        return result;
    }

    JsonObject deleteContact(Market.Call call) {
        JsonObject contact = ownContact(call);
        if (contact == null) {
            return Market.status(0, "收货地址不存在");
        }
        market.contacts.remove(contact);
        return Market.status(1, "删除成功");
    }

    // ---- demand orders (from the data file) ----

    /** The buyer's demand orders, newest first. */
    JsonObject listDemandOrder(Market.Call call) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : Market.own(Market.list(market.data.getAsJsonArray("demandOrders")), call.account)) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"orderId", "demandKeyword", "orderDesc", "statusName", "createTime", "urls"}) {
                item.add(key, order.get(key));
            }
            orders.add(item);
        }
        JsonObject result = Market.ok();
        result.add("orders", Market.page(orders, call, result));
        return result;
    }

    /** One demand order: its state, the demand, the seller (from the data file's sellers) and the buyer's address. */
    JsonObject detailDemandOrder(Market.Call call) {
        JsonObject order = null;
        for (JsonObject item : Market.own(Market.list(market.data.getAsJsonArray("demandOrders")), call.account)) {
            if (item.get("orderId").getAsString().equals(text(call, "orderId"))) {
                order = item;
            }
        }
        if (order == null) {
            return Market.status(0, "订单不存在");
        }
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"orderId", "status", "statusName", "createTime", "updateTime",
                "buyerDemandId", "buyerDemandTime", "buyerDemandDesc", "postUser", "postAddress"}) {
            detail.add(key, order.get(key));
        }
        detail.add("buyerDemandUrls", order.get("urls"));
        detail.addProperty("postMobile", encrypt(order.get("postMobile").getAsString()));
        JsonObject seller = market.seller(order.get("sellerId").getAsString());
        detail.addProperty("sellerName", seller.get("name").getAsString());
        detail.addProperty("sellerMobile", encrypt(seller.get("mobile").getAsString()));
        detail.addProperty("sellerAddress", seller.get("address").getAsString());
        JsonObject result = Market.ok();
        result.add("demandOrder", detail);
        return result;
    }

    // ---- helpers ----

    private JsonObject reply(String id) {
        for (JsonObject reply : market.replies) {
            if (reply.get("id").getAsString().equals(id)) {
                return reply;
            }
        }
        return null;
    }

    private static JsonObject cartReply(JsonObject reply) {
        JsonObject card = new JsonObject();
        card.addProperty("replyId", reply.get("id").getAsInt());
        card.add("replyUrls", reply.has("urls") ? reply.get("urls") : new JsonArray());
        return card;
    }

    /** The demand a reply answers. */
    private static int demandOf(JsonObject reply) {
        return reply.get("demandId").getAsInt();
    }

    private static int postStatus(JsonObject order) {
        return Math.max(0, Math.min(3, order.get("postStatus").getAsInt()));
    }

    private JsonObject ownContact(Market.Call call) {
        for (JsonObject contact : Market.own(market.contacts, call.account)) {
            if (contact.get("id").getAsString().equals(text(call, "contactId"))) {
                return contact;
            }
        }
        return null;
    }

    private static JsonObject refuseEmpty(Market.Call call) {
        if (text(call, "contactUser").isEmpty() || text(call, "contactMobile").isEmpty()
                || text(call, "contactAddress").isEmpty()) {
            return Market.status(0, "请填写完整的收货信息");
        }
        return null;
    }

    private static void fill(JsonObject contact, Market.Call call) {
        contact.addProperty("contactUser", text(call, "contactUser"));
        contact.addProperty("contactMobile", text(call, "contactMobile"));
        contact.addProperty("contactAddress", text(call, "contactAddress"));
    }

    /** A contact as the app reads it: the mobile number encrypted. */
    private static JsonObject answer(JsonObject contact) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", contact.get("id").getAsInt());
        answer.addProperty("contactUser", contact.get("contactUser").getAsString());
        answer.addProperty("contactMobile", encrypt(contact.get("contactMobile").getAsString()));
        answer.addProperty("contactAddress", contact.get("contactAddress").getAsString());
        return answer;
    }

    /** A mobile number as the app's CryptUtil decrypts it: AES with the app's key, Base64 without line breaks. */
    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MOBILE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int indexOf(JsonArray array, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Market.Call call, String key) {
        return call.get(key) == null ? "" : call.get(key).trim();
    }
}

package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the marketplace server: the calls for buy demands, their images and the sellers' replies. */
class DemandCalls {

    /** Demand states the app sends or shows: 0 finding, 6 closed, 7 deleted (only sent). */
    private static final int FINDING = 0;
    private static final int CLOSED = 6;
    private static final int DELETED = 7;

    private final Market market;

    DemandCalls(Market market) {
        this.market = market;
    }

    // ---- buyer side ----

    /** A new demand: description, quantity, phone, photos (and the old form's type, keyword, tags). */
    JsonObject addDemand(Market.Call call) {
        String mobile = text(call, "m");
        String desc = text(call, "desc");
        List<byte[]> files = files(call);
        if (files.isEmpty() && desc.isEmpty()) {
            return Market.status(0, "请添加样布或描述");
        }
        if (mobile.isEmpty()) {
            return Market.status(0, "联系电话不能为空");
        }
        JsonObject demand = new JsonObject();
        demand.addProperty("id", market.nextId++);
        demand.addProperty("buyer", call.account.get("id").getAsInt());
        demand.addProperty("status", FINDING);
        demand.addProperty("createTime", System.currentTimeMillis());
        demand.addProperty("replyCount", 0);
        demand.addProperty("modify", true);
        JsonArray urls = new JsonArray();
        for (byte[] file : files) {
            urls.add(new JsonPrimitive(market.storeImage(file)));
        }
        demand.add("urls", urls);
        fill(demand, call);
        market.demands.add(demand);
        JsonObject result = Market.status(1, "发布成功");
        result.add("buyerDemand", demand);
        return result;
    }

    /** The buyer's demands, newest first (closed and rejected ones too), with the colour-card count. */
    JsonObject listDemands(Market.Call call) {
        JsonObject result = Market.ok();
        result.add("buyerDemands", Market.page(Market.own(market.demands, call.account), call, result));
        result.addProperty("cartTotal", Market.cart(call.account).size());
        return result;
    }

    /** Closes (s=6) or deletes (s=7) an own demand; a delete answers the newest demand left. */
    JsonObject updateDemandStatus(Market.Call call) {
        JsonObject demand = ownDemand(call);
        int status = call.getInt("s", -1);
        if (demand == null) {
            return Market.status(0, "需求不存在");
        }
        JsonObject result;
        if (status == CLOSED) {
            demand.addProperty("status", CLOSED);
            result = Market.status(1, "需求已关闭");
            result.add("buyerDemand", demand);
        } else if (status == DELETED) {
            market.demands.remove(demand);
            result = Market.status(1, "需求已删除");
            JsonObject latest = Market.latest(Market.own(market.demands, call.account));
            if (latest != null) {
                result.add("buyerDemand", latest);
            }
        } else {
            result = Market.status(0, "不支持的状态");
        }
        return result;
    }

    /** Changes an open demand: kept image URLs ({@code kf}, ";"-separated) plus new photos, and the fields. */
    JsonObject updateDemand(Market.Call call) {
        JsonObject demand = ownDemand(call);
        if (demand == null) {
            return Market.status(0, "需求不存在");
        }
        if (demand.get("status").getAsInt() == CLOSED || !demand.get("modify").getAsBoolean()) {
            return Market.status(0, "该需求不能再修改");
        }
        if (text(call, "m").isEmpty()) {
            return Market.status(0, "联系电话不能为空");
        }
        JsonArray urls = new JsonArray();
        for (String url : text(call, "kf").split(";")) {
            if (contains(demand.getAsJsonArray("urls"), url.trim())) {
                urls.add(new JsonPrimitive(url.trim()));
            }
        }
        for (byte[] file : files(call)) {
            urls.add(new JsonPrimitive(market.storeImage(file)));
        }
        demand.add("urls", urls);
        fill(demand, call);
        JsonObject result = Market.status(1, "修改成功");
        result.add("buyerDemand", demand);
        return result;
    }

    /** The sellers' replies to an own demand, newest first, each marked when it is in the colour-card folder. */
    JsonObject listReplies(Market.Call call) {
        JsonObject demand = ownDemand(call);
        if (demand == null) {
            return Market.status(0, "需求不存在");
        }
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject reply : market.replies) {
            if (reply.get("demandId").getAsInt() == demand.get("id").getAsInt()) {
                JsonObject copy = Market.copy(reply);
                copy.addProperty("order", contains(Market.cart(call.account), reply.get("id").getAsString()));
                replies.add(0, copy);
            }
        }
        JsonObject result = Market.ok();
        result.add("sellerReplies", Market.page(replies, call, result));
        return result;
    }

    /** Marks a reply to the buyer's demand as read. */
    JsonObject replyRead(Market.Call call) {
        JsonObject reply = ownReply(call);
        if (reply == null) {
            return Market.status(0, "回复不存在");
        }
        reply.addProperty("readStatus", 1);
        return Market.ok();
    }

    /** Puts a reply into the buyer's colour-card folder, once; answers the folder's count. */
    JsonObject addCardCart(Market.Call call) {
        JsonObject reply = ownReply(call);
        if (reply == null) {
            return Market.status(0, "回复不存在");
        }
        JsonArray cart = Market.cart(call.account);
        if (contains(cart, reply.get("id").getAsString())) {
            return Market.status(0, "该回复已在色卡夹中");
        }
        cart.add(new JsonPrimitive(reply.get("id").getAsInt()));
        JsonObject result = Market.status(1, "已加入色卡夹");
        result.addProperty("cartTotal", cart.size());
        return result;
    }

    // ---- seller side ----

    /**
     * A seller's reply to an open demand (the parts util/FileUploadAsyncTask sends): the seller is
     * one of the data file's, named by {@code sellerName}; answers {@code status} and {@code msg}.
     */
    JsonObject addBuyerDemandReply(Market.Call call) {
        synchronized (market) {
            return sellerReply(call);
        }
    }

    private JsonObject sellerReply(Market.Call call) {
        JsonObject demand = null;
        for (JsonObject item : market.demands) {
            if (item.get("id").getAsString().equals(text(call, "buyerDemandId"))) {
                demand = item;
            }
        }
        JsonObject seller = null;
        for (JsonObject item : Market.list(market.data.getAsJsonArray("sellers"))) {
            if (item.get("name").getAsString().equals(text(call, "sellerName"))) {
                seller = item;
            }
        }
        JsonObject result = new JsonObject();
        if (demand == null || demand.get("status").getAsInt() == CLOSED) {
            result.addProperty("status", false);
            result.addProperty("msg", "需求不存在或已关闭");
            return result;
        }
        if (seller == null) {
            result.addProperty("status", false);
            result.addProperty("msg", "商户不存在");
            return result;
        }
        String sellerId = seller.get("id").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("id", market.nextId++);
        reply.addProperty("buyer", demand.get("buyer").getAsInt());
        reply.addProperty("demandId", demand.get("id").getAsInt());
        reply.addProperty("productName", text(call, "productName"));
        reply.addProperty("price", text(call, "productPrice"));
        reply.addProperty("desc", text(call, "desc"));
        reply.addProperty("sellerId", sellerId);
        reply.addProperty("sellerName", seller.get("name").getAsString());
        reply.addProperty("sellerAddr", text(call, "sellerAddress").isEmpty()
                ? seller.get("address").getAsString() : text(call, "sellerAddress"));
        reply.addProperty("sellerTel", text(call, "sellerTel").isEmpty()
                ? seller.get("mobile").getAsString() : text(call, "sellerTel"));
        reply.addProperty("workerId", call.getInt("workerId", 0));
        reply.addProperty("createTime", System.currentTimeMillis());
        reply.addProperty("readStatus", 0);
        reply.addProperty("replyFrom", 0);
        JsonArray urls = new JsonArray();
        for (byte[] file : call.files.containsKey("files") ? call.files.get("files") : new ArrayList<byte[]>()) {
            urls.add(new JsonPrimitive(market.storeImage(file)));
        }
        reply.add("urls", urls);
        JsonObject chat = new JsonObject();
        chat.addProperty("chatuser", "seller_" + sellerId);
        chat.addProperty("nickname", seller.get("name").getAsString());
        reply.add("chat", chat);
        market.replies.add(reply);
        demand.addProperty("replyCount", demand.get("replyCount").getAsInt() + 1);
        result.addProperty("status", true);
        result.addProperty("msg", "回复成功");
        return result;
    }

    // ---- helpers ----

    /**
     * The form's fields onto a demand; type, keyword and tags only from the forms that send them
     * (those send {@code kw} with their whole tag list, so an empty list clears the tags).
     */
    private static void fill(JsonObject demand, Market.Call call) {
        demand.addProperty("mobile", text(call, "m"));
        demand.addProperty("sampleDescribe", text(call, "desc"));
        demand.addProperty("needCount", text(call, "nc"));
        if (call.get("stid") != null) {
            demand.addProperty("sampleTypeId", call.getInt("stid", 1));
        }
        if (call.get("kw") != null) {
            demand.addProperty("keyWord", text(call, "kw"));
        }
        JsonArray tags = new JsonArray();
        for (String tag : call.all("tags")) {
            tags.add(new JsonPrimitive(tag));
        }
        if (tags.size() > 0 || call.get("kw") != null) {
            demand.add("tags", tags);
        }
    }

    private JsonObject ownDemand(Market.Call call) {
        for (JsonObject demand : Market.own(market.demands, call.account)) {
            if (demand.get("id").getAsString().equals(text(call, "bdid"))) {
                return demand;
            }
        }
        return null;
    }

    private JsonObject ownReply(Market.Call call) {
        for (JsonObject reply : Market.own(market.replies, call.account)) {
            if (reply.get("id").getAsString().equals(text(call, "rpid"))) {
                return reply;
            }
        }
        return null;
    }

    private static List<byte[]> files(Market.Call call) {
        return call.files.containsKey("fs") ? call.files.get("fs") : new ArrayList<byte[]>();
    }

    private static String text(Market.Call call, String key) {
        return call.get(key) == null ? "" : call.get(key).trim();
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}

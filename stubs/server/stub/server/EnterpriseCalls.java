package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the marketplace server: the calls for the My tab's account extras: avatar, followed tags, sub-accounts. */
class EnterpriseCalls {

    /** Followed words an account may keep, as the app allows. */
    private static final int MAX_FOLLOWS = 9;

    private final Market market;

    EnterpriseCalls(Market market) {
        this.market = market;
    }

    // ---- avatar ----

    /** Stores the uploaded avatar and keeps its URL on the account ({@code b.detail} reads it as buyer.photo). */
    JsonObject updatePhoto(Market.Call call) {
        List<byte[]> photos = call.files.get("buyerPhoto");
        if (photos == null || photos.isEmpty() || photos.get(0).length == 0) {
            return Market.status(0, "请选择头像图片");
        }
        String url = market.storeImage(photos.get(0));
        call.account.addProperty("photo", url);
        JsonObject result = Market.ok();
        result.addProperty("buyerPhoto", url);
        return result;
    }

    // ---- followed tags ----

    JsonObject listEnterpriseFollow(Market.Call call) {
        JsonObject result = Market.ok();
        result.add("follows", Market.follows(call.account));
        return result;
    }

    /** The repeated {@code tags} replace the account's followed words. */
    JsonObject addEnterpriseFollow(Market.Call call) {
        Set<String> tags = new LinkedHashSet<>();
        for (String tag : call.all("tags")) {
            if (tag.trim().length() > 0) {
                tags.add(tag.trim());
            }
        }
        if (tags.size() > MAX_FOLLOWS) {
            return Market.status(0, "最多关注" + MAX_FOLLOWS + "个面料标签");
        }
        JsonArray follows = new JsonArray();
        for (String tag : tags) {
            follows.add(new JsonPrimitive(tag));
        }
        call.account.add("follows", follows);
        return Market.ok();
    }

    // ---- sub-accounts ----

    /** The main account first (parentId 0), then its sub accounts, paged. */
    JsonObject listEnterpriseUser(Market.Call call) {
        if (!isMain(call.account)) {
            return notMain();
        }
        List<JsonObject> users = new ArrayList<>();
        users.add(user(call.account));
        for (JsonObject account : market.accounts.values()) {
            if (isSubOf(account, call.account)) {
                users.add(user(account));
            }
        }
        JsonObject result = Market.ok();
        result.add("enterpriseUsers", Market.page(users, call, result));
        return result;
    }

    /** A new account for phone {@code c} named {@code n}, under this main account. */
    JsonObject addEnterpriseUser(Market.Call call) {
        if (!isMain(call.account)) {
            return notMain();
        }
        String code = String.valueOf(call.get("c")).trim();
        String name = call.get("n") == null ? "" : call.get("n").trim();
        if (!code.matches("1\\d{10}")) {
            return Market.status(0, "请输入正确的手机号");
        }
        if (name.length() == 0) {
            return Market.status(0, "姓名不能为空");
        }
        if (market.accounts.containsKey(code)) {
            return Market.status(0, "该手机号已注册");
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", market.nextId++);
        account.addProperty("code", code);
        // no password yet: the user sets one with the SMS reset (b.findPwd)
        account.addProperty("pwd", UUID.randomUUID().toString());
        account.addProperty("name", name);
        account.addProperty("ownBusiness", "");
        account.addProperty("isEnterprise", true);
        account.addProperty("parent", call.account.get("id").getAsInt());
        market.accounts.put(code, account);
        JsonObject result = Market.status(1, "添加成功");
        result.add("enterpriseUser", user(account));
        return result;
    }

    /** Deletes sub account {@code buyer}; the main account and other enterprises' users stay. */
    JsonObject deleteEnterpriseUser(Market.Call call) {
        if (!isMain(call.account)) {
            return notMain();
        }
        JsonObject account = market.accountById(call.getInt("buyer", -1));
        if (account == call.account) {
            return Market.status(0, "主账号不能删除");
        }
        if (account == null || !isSubOf(account, call.account)) {
            return Market.status(0, "该账号不是您的企业用户");
        }
        market.accounts.remove(account.get("code").getAsString());
        return Market.status(1, "删除成功");
    }

    private static boolean isMain(JsonObject account) {
        return account.get("isEnterprise").getAsBoolean() && !account.has("parent");
    }

    private static boolean isSubOf(JsonObject account, JsonObject main) {
        return account.has("parent") && account.get("parent").getAsInt() == main.get("id").getAsInt();
    }

    private static JsonObject notMain() {
        return Market.status(0, "仅企业主账号可管理企业用户");
    }

    private static JsonObject user(JsonObject account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.get("id").getAsInt());
        user.addProperty("code", account.get("code").getAsString());
        user.addProperty("name", account.get("name").getAsString());
        user.addProperty("parentId", account.has("parent") ? account.get("parent").getAsInt() : 0);
        return user;
    }
}

package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the marketplace server: its state and its calls, one method a call, named as the
 * app names them after {@code exec=b.}. Seller-side data comes from the data file; what buyers do
 * (accounts, demands, favourites, colour cards, addresses, ...) is kept while it runs.
 */
public class Market {

    /** One request: its call name, host, form fields and uploaded files. */
    public static class Call {
        public String name;
        public String host;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, List<byte[]>> files = new LinkedHashMap<>();
        JsonObject account;

        public void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        public String get(String key) {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> all(String key) {
            List<String> values = params.get(key);
            return values == null ? new ArrayList<String>() : values;
        }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** A reply body with its content type. */
    public static class Reply {
        public final String contentType;
        public final byte[] body;

        Reply(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Calls answered without a login (the push binding binds no one without a valid login). */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "loginAccount", "registerSms", "registerAccount", "findPwdSms", "findPwd", "versionCheck", "bind"));

    public static final String IMAGE_HOST = "http://img.shop.example";

    public final JsonObject data;
    /** Accounts by phone number (code). */
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** Uploaded images by path. */
    final Map<String, byte[]> images = new LinkedHashMap<>();
    /** What buyers made: demands, seller replies, colour-card orders, addresses; newest last. */
    public final List<JsonObject> demands = new ArrayList<>();
    public final List<JsonObject> replies = new ArrayList<>();
    public final List<JsonObject> cardOrders = new ArrayList<>();
    public final List<JsonObject> contacts = new ArrayList<>();
    /** The SMS codes sent and not yet used, by purpose and phone ("register:138..."): code and send time. */
    final Map<String, JsonObject> smsCodes = new LinkedHashMap<>();
    int nextId = 1000;

    public Market(File dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            JsonObject copy = account.getAsJsonObject();
            accounts.put(copy.get("code").getAsString(), copy);
        }
    }

    /** The objects holding the calls, one method a call: this and one object per group of jobs. */
    private final List<Object> handlers = new ArrayList<>();

    /** Runs one call: checks the login where the call needs one, then the call's own method. */
    public synchronized Reply invoke(Call call) {
        for (Object handler : handlers()) {
            Method method;
            try {
                method = handler.getClass().getDeclaredMethod(call.name, Call.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            JsonObject account = accountById(call.getInt("bid", -1));
            boolean loggedIn = account != null && account.has("accessToken")
                    && account.get("accessToken").getAsString().equals(call.get("accessToken"))
                    && account.get("ticket").getAsString().equals(call.get("ticket"));
            if (!OPEN.contains(call.name)) {
                if (account == null || !account.has("accessToken")) {
                    return json(status(100, "请先登录"));
                }
                if (!loggedIn) {
                    return json(status(103, "您的账号已在其他设备登录，请重新登录"));
                }
            }
            // an open call still knows the caller when the login params are valid
            call.account = loggedIn ? account : null;
            try {
                method.setAccessible(true);
                return json((JsonObject) method.invoke(handler, call));
            } catch (InvocationTargetException | IllegalAccessException e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        }
        return json(status(0, "未知接口 b." + call.name));
    }

    private List<Object> handlers() {
        if (handlers.isEmpty()) {
            handlers.add(this);
            handlers.add(new AccountCalls(this));
            handlers.add(new DemandCalls(this));
            handlers.add(new ProductCalls(this));
            handlers.add(new SellerCalls(this));
            handlers.add(new CardCalls(this));
            handlers.add(new EnterpriseCalls(this));
            handlers.add(new ChatCalls(this));
        }
        return handlers;
    }

    /** The last SMS code sent to a phone and not yet used ({@code code}, {@code time}), as its owner reads it; null if none. */
    public synchronized JsonObject lastSms(String phone) {
        JsonObject sent = null;
        for (Map.Entry<String, JsonObject> entry : smsCodes.entrySet()) {
            if (entry.getKey().endsWith(":" + phone)) {
                sent = entry.getValue();
            }
        }
        return sent;
    }

    public JsonObject accountById(int id) {
        for (JsonObject account : accounts.values()) {
            if (account.get("id").getAsInt() == id) {
                return account;
            }
        }
        return null;
    }

    static JsonObject status(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("statusCode", code);
        result.addProperty("message", message);
        return result;
    }

    static JsonObject ok() {
        return status(1, "操作成功");
    }

    static Reply json(JsonObject body) {
        return new Reply("application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Page {@code pn} (from 1) of {@code ps} items, and the page count for {@code pageTurn}. */
    static JsonArray page(List<JsonObject> items, Call call, JsonObject result) {
        int size = Math.max(1, call.getInt("ps", 20));
        int number = Math.max(1, call.getInt("pn", 1));
        JsonArray page = new JsonArray();
        for (int i = (number - 1) * size; i < items.size() && i < number * size; i++) {
            page.add(items.get(i));
        }
        JsonObject turn = new JsonObject();
        turn.addProperty("pageCount", (items.size() + size - 1) / size);
        result.add("pageTurn", turn);
        return page;
    }

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }

    /** Stores an uploaded image and gives its URL (the app may append a size suffix). */
    String storeImage(byte[] content) {
        String path = "/u/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        images.put(path, content);
        return IMAGE_HOST + path;
    }

    /** Serves stored images (whatever size suffix follows), listed images, and the data file's pages and files. */
    public synchronized Reply file(String host, String path) {
        String plain = path.replaceAll("(\\.(jpg|jpeg|png))[!@].*$", "$1").replaceAll("[!@].*$", "");
        byte[] image = images.get(plain);
        if (image != null) {
            return new Reply("image/jpeg", image);
        }
        JsonObject pages = data.getAsJsonObject("pages");
        if (pages.has(host + plain)) {
            return new Reply("text/html;charset=utf-8", pages.get(host + plain).getAsString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject files = data.getAsJsonObject("files");
        if (files.has(host + plain)) {
            return new Reply("application/octet-stream", files.get(host + plain).getAsString().getBytes(StandardCharsets.UTF_8));
        }
        if (plain.matches(".*\\.(jpg|jpeg|png)$")) {
            return new Reply("image/png", placeholder(plain));
        }
        return null;
    }

    /** A listed image of the data file: one solid tile, its colour taken from its name. */
    private static byte[] placeholder(String path) {
        BufferedImage tile = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                tile.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(tile, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /** The items of one buyer (field "buyer" = the account's id), newest first. */
    static List<JsonObject> own(List<JsonObject> items, JsonObject account) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            if (item.has("buyer") && item.get("buyer").getAsInt() == account.get("id").getAsInt()) {
                result.add(0, item);
            }
        }
        return result;
    }

    /** Member verification: no "authenStatus" = never asked, "0" under review, "1" verified, "2" refused. */
    static boolean verified(JsonObject account) {
        return account.has("authenStatus") && "1".equals(account.get("authenStatus").getAsString());
    }

    static JsonObject copy(JsonObject item) {
        return new JsonParser().parse(item.toString()).getAsJsonObject();
    }

    static JsonObject latest(List<JsonObject> newestFirst) {
        return newestFirst.isEmpty() ? null : newestFirst.get(0);
    }

    /** An account's list kept in the account itself (follows, favourites, colour-card folder). */
    public static JsonArray accountList(JsonObject account, String name) {
        if (!account.has(name)) {
            account.add(name, new JsonArray());
        }
        return account.getAsJsonArray(name);
    }

    public static JsonArray follows(JsonObject account) {
        return accountList(account, "follows");
    }

    public static JsonArray cart(JsonObject account) {
        return accountList(account, "cart");
    }

    // ---- account ----

    JsonObject loginAccount(Call call) {
        JsonObject account = accounts.get(String.valueOf(call.get("c")).trim());
        if (account == null || account.has("disabled") && account.get("disabled").getAsBoolean()) {
            return status(102, "账号不存在或已停用");
        }
        if (!account.get("pwd").getAsString().equals(call.get("pwd"))) {
            return status(101, "密码错误");
        }
        account.addProperty("accessToken", UUID.randomUUID().toString());
        account.addProperty("ticket", UUID.randomUUID().toString());
        JsonObject result = status(1, "登录成功");
        result.addProperty("customeTel", data.get("customeTel").getAsString());
        result.addProperty("accessToken", account.get("accessToken").getAsString());
        result.addProperty("ticket", account.get("ticket").getAsString());
        JsonObject buyer = new JsonObject();
        buyer.addProperty("id", account.get("id").getAsInt());
        buyer.addProperty("code", account.get("code").getAsString());
        buyer.addProperty("name", account.get("name").getAsString());
        buyer.addProperty("ownBusiness", account.has("ownBusiness") ? account.get("ownBusiness").getAsString() : "");
        result.add("buyer", buyer);
        result.add("areas", data.get("areas"));
        result.add("permission", data.get("permission"));
        result.addProperty("chatUsers", data.get("chatUsers").getAsString());
        result.add("authenStatus", account.get("authenStatus"));
        result.addProperty("isEnterprise", account.get("isEnterprise").getAsBoolean());
        return result;
    }

    /** The buyer's own details: the My tab reads the whole reply, personal info reads buyer{}. */
    JsonObject detail(Call call) {
        JsonObject account = call.account;
        JsonObject result = ok();
        JsonObject buyer = new JsonObject();
        for (String key : new String[]{"name", "code", "buyerName", "buyerMob", "buyerQQ", "buyerWeixin",
                "factoryName", "factoryAddr", "factoryTel", "ownBusiness", "ownCustomerService", "photo"}) {
            buyer.addProperty(key, account.has(key) ? account.get(key).getAsString() : "");
        }
        result.add("buyer", buyer);
        result.add("authenStatus", account.get("authenStatus"));
        if (account.has("authenDesc")) {
            result.addProperty("authenDesc", account.get("authenDesc").getAsString());
        }
        result.addProperty("isEnterprise", account.get("isEnterprise").getAsBoolean());
        result.addProperty("isEnterpriseBuyer", account.has("parent"));
        JsonObject vip = new JsonObject();
        vip.addProperty("name", verified(account) ? "认证买家" : "普通买家");
        result.add("vip", vip);
        return result;
    }

    /** A call or contact made from the app, logged: type, channel and the product, reply or seller. */
    JsonObject contact(Call call) {
        JsonObject record = new JsonObject();
        for (String key : new String[]{"contactType", "ch", "pid", "rpid", "contactSellerId"}) {
            if (call.get(key) != null) {
                record.addProperty(key, call.get(key));
            }
        }
        accountList(call.account, "contactLog").add(record);
        return ok();
    }

    JsonObject product(String id) {
        for (JsonObject product : list(data.getAsJsonArray("products"))) {
            if (product.get("id").getAsString().equals(id)) {
                return product;
            }
        }
        return null;
    }

    JsonObject seller(String id) {
        for (JsonObject seller : list(data.getAsJsonArray("sellers"))) {
            if (seller.get("id").getAsString().equals(id)) {
                return seller;
            }
        }
        return null;
    }

    /** One product, for the web pages' bridge and product links in chat. */
    JsonObject productInfo(Call call) {
        JsonObject product = product(String.valueOf(call.get("pid")));
        if (product == null) {
            return status(0, "产品不存在");
        }
        JsonObject result = ok();
        result.add("product", product);
        return result;
    }

    /** A seller with a page of its galleries (each with its product count). */
    JsonObject sellerInfo(Call call) {
        JsonObject seller = seller(String.valueOf(call.get("sl")));
        if (seller == null) {
            return status(0, "商户不存在");
        }
        List<JsonObject> galleries = new ArrayList<>();
        for (JsonObject gallery : list(data.getAsJsonArray("galleries"))) {
            if (gallery.get("sellerId").getAsString().equals(seller.get("id").getAsString())) {
                JsonObject copy = copy(gallery);
                copy.remove("pwd");
                copy.addProperty("count", galleryProducts(gallery.get("id").getAsString()).size());
                galleries.add(copy);
            }
        }
        JsonObject result = ok();
        result.add("seller", seller);
        result.add("gallerys", page(galleries, call, result));
        return result;
    }

    List<JsonObject> galleryProducts(String galleryId) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : list(data.getAsJsonArray("products"))) {
            if (product.get("galleryId").getAsString().equals(galleryId)) {
                products.add(product);
            }
        }
        return products;
    }

    /** The buyer's member verification: its state, and the card once verified. */
    JsonObject detailAuthen(Call call) {
        JsonObject account = call.account;
        JsonObject result = ok();
        result.add("authenStatus", account.has("authenStatus") ? new JsonPrimitive(account.get("authenStatus").getAsInt()) : null);
        for (String key : new String[]{"authenDesc", "photoUrl", "idcardUrl", "businessUrl", "workerUrl"}) {
            if (account.has(key)) {
                result.addProperty(key, account.get(key).getAsString());
            }
        }
        if (verified(account)) {
            result.addProperty("vipName", "认证买家");
            result.addProperty("cardNo", "VIP" + (100000 + account.get("id").getAsInt()));
            result.addProperty("buyerName", account.has("buyerName") ? account.get("buyerName").getAsString() : account.get("name").getAsString());
            result.addProperty("buyerCompany", account.has("factoryName") ? account.get("factoryName").getAsString() : "");
        }
        return result;
    }

    // ---- home ----

    JsonObject index(Call call) {
        JsonObject result = ok();
        result.add("products", page(list(data.getAsJsonArray("products")), call, result));
        if (call.getInt("pn", 1) > 1) {
            return result;
        }
        result.add("banners", data.get("banners"));
        result.add("menus", data.get("menus"));
        result.add("activitys", data.get("activitys"));
        JsonArray shops = new JsonArray();
        for (JsonObject seller : list(data.getAsJsonArray("sellers"))) {
            if (shops.size() < 6) {
                shops.add(seller);
            }
        }
        result.add("shops", shops);
        result.add("followProductTags", follows(call.account));
        JsonObject demand = latest(own(demands, call.account));
        if (demand != null) {
            result.add("demand", demand);
        }
        JsonObject order = latest(own(list(data.getAsJsonArray("demandOrders")), call.account));
        if (order != null) {
            result.add("demandOrder", order);
        }
        result.addProperty("cartTotal", cart(call.account).size());
        return result;
    }

    // ---- seller side ----

    Reply addBuyerDemandReply(Call call) {
        return json(new DemandCalls(this).addBuyerDemandReply(call));
    }
}

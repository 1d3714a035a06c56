package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Stand-in for the marketplace server: the calls for sellers, galleries and member verification. */
class SellerCalls {

    /** orderBy codes of the find-shop sort (R.array.seller_sort from 3): the market's own order, popularity, reputation. */
    private static final int ORDER_SMART = 3;
    private static final int ORDER_POPULAR = 4;
    private static final int ORDER_REPUTATION = 5;

    /** The four photos of a member verification: the form field and the account field keeping its URL. */
    private static final String[] AUTHEN_PHOTOS = {"photo", "idcard", "business", "worker"};

    private final Market market;

    SellerCalls(Market market) {
        this.market = market;
    }

    // ---- find shops and shop search ----

    /**
     * A page of sellers, filtered by business district ({@code areaId}: an area, or a whole area
     * map; "" = all) and keyword ({@code kw}: in the shop's name, its main products or its
     * products' keywords), sorted by {@code orderBy}; page 1 also gives the filter choices.
     */
    JsonObject listSellers(Market.Call call) {
        String areaId = trimmed(call.get("areaId"));
        String keyword = trimmed(call.get("kw")).toLowerCase(Locale.ROOT);
        List<JsonObject> sellers = new ArrayList<>();
        for (JsonObject seller : Market.list(market.data.getAsJsonArray("sellers"))) {
            if (inArea(seller, areaId) && (keyword.isEmpty() || matches(seller, keyword))) {
                sellers.add(seller);
            }
        }
        int orderBy = call.getInt("orderBy", ORDER_SMART);
        if (orderBy == ORDER_POPULAR) {
            Collections.sort(sellers, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Integer.compare(popularity(b), popularity(a));
                }
            });
        } else if (orderBy == ORDER_REPUTATION) {
            Collections.sort(sellers, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Integer.compare(b.get("score").getAsInt(), a.get("score").getAsInt());
                }
            });
        }
        JsonObject result = Market.ok();
        result.add("sellers", Market.page(sellers, call, result));
        if (call.getInt("pn", 1) == 1) {
            result.add("keywords", market.data.get("keywords"));
            result.add("areaMap", market.data.get("areaMap"));
        }
        return result;
    }

    /**
     * An area id names one business district; the ids of the area maps (the "全部" of a map) name
     * all of the map's districts. An id that is both is taken as the district.
     */
    private boolean inArea(JsonObject seller, String areaId) {
        if (areaId.isEmpty()) {
            return true;
        }
        String area = seller.has("area") ? seller.get("area").getAsString() : "";
        List<JsonObject> maps = Market.list(market.data.getAsJsonArray("areaMap"));
        for (JsonObject map : maps) {
            for (JsonObject district : Market.list(map.getAsJsonArray("areas"))) {
                if (district.get("id").getAsString().equals(areaId)) {
                    return area.equals(areaId);
                }
            }
        }
        for (JsonObject map : maps) {
            if (map.get("id").getAsString().equals(areaId)) {
                for (JsonObject district : Market.list(map.getAsJsonArray("areas"))) {
                    if (district.get("id").getAsString().equals(area)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean matches(JsonObject seller, String keyword) {
        if (contains(seller, "name", keyword) || contains(seller, "scope", keyword)) {
            return true;
        }
        for (JsonObject product : sellerProducts(seller)) {
            if (contains(product, "keyWord", keyword) || contains(product, "name", keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonObject item, String field, String keyword) {
        return item.has(field) && item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(keyword);
    }

    /** How much buyers look at a shop: the views of its products. */
    private int popularity(JsonObject seller) {
        int views = 0;
        for (JsonObject product : sellerProducts(seller)) {
            try {
                views += Integer.parseInt(product.get("browseCount").getAsString().trim());
            } catch (RuntimeException e) {
                // a product without a view count adds none
            }
        }
        return views;
    }

    private List<JsonObject> sellerProducts(JsonObject seller) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : Market.list(market.data.getAsJsonArray("products"))) {
            if (product.has("sellerId") && product.get("sellerId").getAsString().equals(seller.get("id").getAsString())) {
                products.add(product);
            }
        }
        return products;
    }

    // ---- galleries ----

    /** The right password of a password gallery gives a new token, which replaces the account's old one. */
    JsonObject pwdGallery(Market.Call call) {
        JsonObject gallery = gallery(call.get("galleryId"));
        if (gallery == null || gallery.get("display").getAsInt() != 2) {
            return Market.status(0, "相册不存在");
        }
        if (!gallery.get("pwd").getAsString().equals(call.get("pwd"))) {
            return Market.status(0, "相册密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        galleryTokens(call.account).addProperty(gallery.get("id").getAsString(), token);
        JsonObject result = Market.ok();
        result.addProperty("authenToken", token);
        return result;
    }

    /**
     * A page of a gallery's products and the gallery itself. A password gallery needs the
     * account's latest token (301 otherwise); a verified-buyers gallery a verified account.
     */
    JsonObject listShopGalleryProduct(Market.Call call) {
        JsonObject gallery = gallery(call.get("galleryId"));
        if (gallery == null) {
            return Market.status(0, "相册不存在");
        }
        String id = gallery.get("id").getAsString();
        int display = gallery.get("display").getAsInt();
        if (display == 2) {
            JsonElement token = galleryTokens(call.account).get(id);
            if (token == null || !token.getAsString().equals(call.get("authToken"))) {
                return Market.status(301, "相册密码已失效，请重新输入");
            }
        } else if (display == 1 && !Market.verified(call.account)) {
            return Market.status(0, "该相册仅对认证买家开放");
        }
        List<JsonObject> products = market.galleryProducts(id);
        JsonObject shown = Market.copy(gallery);
        shown.remove("pwd");
        shown.addProperty("count", products.size());
        JsonObject result = Market.ok();
        result.add("products", Market.page(products, call, result));
        result.add("gallery", shown);
        return result;
    }

    private JsonObject gallery(String id) {
        for (JsonObject gallery : Market.list(market.data.getAsJsonArray("galleries"))) {
            if (gallery.get("id").getAsString().equals(id)) {
                return gallery;
            }
        }
        return null;
    }

    /** The gallery tokens given to one account, by gallery id. */
    private static JsonObject galleryTokens(JsonObject account) {
        if (!account.has("galleryTokens")) {
            account.add("galleryTokens", new JsonObject());
        }
        return account.getAsJsonObject("galleryTokens");
    }

    // ---- member verification ----

    /**
     * The four verification photos: those sent are stored (the others stay as sent before), and
     * the buyer goes under review. All four must be there.
     */
    JsonObject updateAuthen(Market.Call call) {
        JsonObject account = call.account;
        for (String photo : AUTHEN_PHOTOS) {
            if (!call.files.containsKey(photo) && !account.has(photo + "Url")) {
                return Market.status(0, "请上传完整的认证资料");
            }
        }
        for (String photo : AUTHEN_PHOTOS) {
            if (call.files.containsKey(photo)) {
                account.addProperty(photo + "Url", market.storeImage(call.files.get(photo).get(0)));
            }
        }
        account.addProperty("authenStatus", "0");
        account.remove("authenDesc");
        return Market.ok();
    }

    private static String trimmed(String value) {
        return value == null ? "" : value.trim();
    }
}

package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Stand-in for the marketplace server: the calls for products, favourites and search. */
class ProductCalls {

    private final Market market;

    ProductCalls(Market market) {
        this.market = market;
    }

    /**
     * A page of products: category {@code stid} (sampleTypeId, 1 面料, 2 辅料), words {@code kw}
     * (key word, name or a tag), sort {@code orderBy} (0 推荐, 1 newest first, 2 most viewed);
     * page 1 also gives the key words to filter by.
     */
    JsonObject listProducts(Market.Call call) {
        JsonObject result = Market.ok();
        result.add("products", Market.page(products(call.get("stid"), call.get("kw"), call.get("orderBy")), call, result));
        if (call.getInt("pn", 1) == 1) {
            result.add("keywords", market.data.get("keywords"));
        }
        return result;
    }

    List<JsonObject> products(String stid, String kw, String orderBy) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : Market.list(market.data.getAsJsonArray("products"))) {
            if (stid != null && !stid.trim().isEmpty()
                    && !stid.trim().equals(product.get("sampleTypeId").getAsString())) {
                continue;
            }
            if (kw != null && !kw.trim().isEmpty() && !matches(product, kw.trim())) {
                continue;
            }
            found.add(product);
        }
        if ("1".equals(orderBy)) {
            Collections.reverse(found);
        } else if ("2".equals(orderBy)) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Integer.compare(b.get("browseCount").getAsInt(), a.get("browseCount").getAsInt());
                }
            });
        }
        return found;
    }

    private static boolean matches(JsonObject product, String kw) {
        if (product.get("keyWord").getAsString().contains(kw) || product.get("name").getAsString().contains(kw)) {
            return true;
        }
        for (JsonElement tag : product.getAsJsonArray("tags")) {
            if (tag.getAsString().contains(kw)) {
                return true;
            }
        }
        return false;
    }

    /** A buyer opens a product: one more view, and whether it is among the buyer's favourites. */
    JsonObject browseProductInfo(Market.Call call) {
        JsonObject product = market.product(String.valueOf(call.get("pid")));
        if (product == null) {
            return Market.status(0, "产品不存在");
        }
        product.addProperty("browseCount", String.valueOf(product.get("browseCount").getAsInt() + 1));
        JsonObject result = Market.ok();
        result.addProperty("isFavorite", favorites(call.account).contains(product.get("id")) ? 1 : 0);
        return result;
    }

    /** Stars a product, or unstars it if it was starred; answers the new state. */
    JsonObject addFavorite(Market.Call call) {
        JsonObject product = market.product(String.valueOf(call.get("pid")));
        if (product == null) {
            return Market.status(0, "产品不存在");
        }
        JsonArray favorites = favorites(call.account);
        boolean starred = !favorites.remove(product.get("id"));
        if (starred) {
            favorites.add(product.get("id"));
        }
        JsonObject result = Market.status(1, starred ? "收藏成功" : "已取消收藏");
        result.addProperty("isFavorite", starred ? 1 : 0);
        return result;
    }

    /** The buyer's starred products, last starred first. */
    JsonObject listFavorites(Market.Call call) {
        List<JsonObject> starred = new ArrayList<>();
        for (JsonElement id : favorites(call.account)) {
            JsonObject product = market.product(id.getAsString());
            if (product != null) {
                starred.add(0, product);
            }
        }
        JsonObject result = Market.ok();
        result.add("products", Market.page(starred, call, result));
        return result;
    }

    /** The search tab: the first page of products and of sellers for the words. */
    JsonObject so(Market.Call call) {
        String kw = call.get("kw") == null ? "" : call.get("kw").trim();
        if (kw.isEmpty()) {
            return Market.status(0, "请输入关键词");
        }
        JsonObject result = Market.ok();
        Market.Call page = new Market.Call();
        page.add("pn", "1");
        page.add("ps", "20");
        result.add("productList", Market.page(products(null, kw, null), page, new JsonObject()));
        List<JsonObject> sellers = new ArrayList<>();
        for (JsonObject seller : Market.list(market.data.getAsJsonArray("sellers"))) {
            if (seller.get("name").getAsString().contains(kw) || seller.get("scope").getAsString().contains(kw)) {
                sellers.add(seller);
            }
        }
        result.add("sellerList", Market.page(sellers, page, new JsonObject()));
        return result;
    }

    private static JsonArray favorites(JsonObject account) {
        return Market.accountList(account, "favorites");
    }
}

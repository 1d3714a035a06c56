/*
 * Stores which product each chat partner is linked to, in the ChatRelation table through
 * ActiveAndroid queries, keyed by the partner's user name.
 */
package com.velvirex.buyer.util;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;
import com.velvirex.buyer.entity.ChatRelation;

import java.util.List;

public class ChatRelationDatabaseHelper {

    public static void addChatRelation(String toChatUserName, int productId) {

        From from = new Select().from(ChatRelation.class).where("toUserName=?", toChatUserName);
        List<ChatRelation> crList = from.execute();
        // Acts as an upsert. If rows for the name already exist, the productId of every such row
        // is overwritten; otherwise a new row is saved. Either way, the latest productId wins.
        if (crList != null && crList.size() > 0) {
            Set set = new Update(ChatRelation.class).set("productId=" + productId)
                    .where("toUserName=?", toChatUserName);
            Logger.i(set.toSql());
            set.execute();

        } else {
            ChatRelation chatRelation = new ChatRelation();
            chatRelation.setToUserName(toChatUserName);
            chatRelation.setProductId(productId);
            chatRelation.save();
        }
    }

    public static void deleteAllChatRelation() {
        From from = new Delete().from(ChatRelation.class);
        Logger.i(from.toSql());
        from.execute();
    }

    public static int getProductIdByUsername(String toChatUserName) {
        From from = new Select().from(ChatRelation.class).where("toUserName=?", toChatUserName);

        ChatRelation chatRelation = from.executeSingle();
        // Returns -1 when no relation is stored for that name; executeSingle takes the first
        // match.
        return chatRelation != null ? chatRelation.getProductId() : -1;
    }
}

/*
 * Keeps a de-duplicated list of demand-id strings in one preference entry as JSON, so reply push
 * notifications can be remembered until they are handled. saveReplysTESst merges a JSON array of
 * new ids into the stored list, getReplysTest reads it back, and deleteReplysTEST removes one id.
 * All three read and write the same "pre_push_reply" key, so a change to that key or its JSON
 * shape must be made in all of them.
 */
package com.velvirex.buyer.other;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import la.velvirex.baibulibrary.util.JsonUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;

/**
 * 收到推送通知的buyDemandId
 */

public class PushReplyUtil {

    public static void saveReplysTESst(Context context, String bdids) {
        // Any parse or storage failure is silently swallowed; the preference is written only as
        // the last step, so a failure before it leaves the stored value unchanged.
        try {
            String oldReply = PreferenceUtils.getPrefString(context, "pre_push_reply", null);
            List<String> newReply = JsonUtil.getList(bdids);
            // When nothing is stored yet, the incoming string is written as-is with no
            // de-duplication. Otherwise new ids are appended only if absent; for example, stored
            // ["3","5"] plus new ["5","7"] gives ["3","5","7"].
            if(oldReply != null){
                List<String> oldReplyList = JsonUtil.getList(oldReply);
                for (String nrs : newReply) {
                    if(!oldReplyList.contains(nrs)){
                        oldReplyList.add(nrs);
                    }
                }
                Gson gson = new Gson();
                String newReplyList = gson.toJson(oldReplyList);
                PreferenceUtils.setPrefString(context, "pre_push_reply", newReplyList);
            }else{
                PreferenceUtils.setPrefString(context, "pre_push_reply", bdids);
            }
        } catch (Exception e) {
        }
    }

    public static List<String> getReplysTest(Context context) {
        String oldReplyStr = PreferenceUtils.getPrefString(context, "pre_push_reply", null);
        if(oldReplyStr != null){
            return JsonUtil.getList(oldReplyStr);
        }
        // Returns null, not an empty list, when nothing has been stored, so callers must check for
        // null.
        return null;
    }

    public static boolean deleteReplysTEST(Context context, int demandId) {
        boolean result = false;
        try {
            String oldReply = PreferenceUtils.getPrefString(context, "pre_push_reply", null);
            if(oldReply != null){
                List<String> oldReplyList = JsonUtil.getList(oldReply);
                // Ids are stored as strings, so the int is turned into its decimal text to match.
                // The method returns true only when an entry was actually removed and the list
                // rewritten.
                if(oldReplyList.contains(demandId+"")){
                    oldReplyList.remove(demandId+"");
                    Gson gson = new Gson();
                    String newReplyList = gson.toJson(oldReplyList);
                    PreferenceUtils.setPrefString(context, "pre_push_reply", newReplyList);
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}

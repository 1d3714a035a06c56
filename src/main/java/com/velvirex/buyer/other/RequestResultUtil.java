/*
 * Reads the "cartTotal" integer from a JSON response string, giving 0 when the field is missing or
 * the text is not valid JSON.
 */
package com.velvirex.buyer.other;

import org.json.JSONObject;

public class RequestResultUtil {

    public static int getCardTotal(String resResult) {

        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(resResult);
            result = jsonObject.optInt("cartTotal");
        } catch (Exception e) {

        }
        return result;
    }
}

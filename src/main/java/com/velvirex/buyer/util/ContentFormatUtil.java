/*
 * Replaces empty or placeholder server values with display text before they are shown: a price
 * becomes 面议, a description 暂无描述, and a quantity 取样.
 */
package com.velvirex.buyer.util;

public class ContentFormatUtil {

    public static String formatPrice(String price) {
        String _price = price;

        // Placeholders are "0", "0.00", blank text and the literal "(null)". Plain "null" counts
        // as missing only in formatDescribe, and formatNumber also treats "o" and "O" as empty.
        if (_price == null || "0".equals(_price) || "0.00".equals(_price) || _price.trim().length() == 0 || "(null)".equals(_price))
            _price = "面议";

        return _price;
    }

    public static String formatDescribe(String describe) {
        String _describe = describe;

        if (_describe == null || _describe.trim().length() == 0 || "null".equals(_describe) || "(null)".equals(_describe))
            _describe = "暂无描述";

        return _describe;
    }

    public static String formatNumber(String number) {
        String _number = number;

        if (_number == null || "0".equals(_number) || "0.00".equals(_number) || _number.trim().length() == 0 || "(null)".equals(_number)
                || "o".equals(_number) || "O".equals(_number))
            _number = "取样";

        return _number;
    }
}

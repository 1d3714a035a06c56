/*
 * Blank check; trim() strips only characters up to U+0020, so a full-width space still counts as
 * text.
 */
package la.velvirex.baibulibrary.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null、空串或只有空白字符都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}

/*
 * Checks input with precompiled patterns: a blank test, an 11-digit mobile number starting with 1,
 * and a letters-and-digits-only password. Each check returns false for null.
 */
package com.velvirex.buyer.util;

import java.util.regex.Pattern;

/**
 * 字符串校验工具
 */
public class StringUtils {

    /**
     * 大陆手机号：1开头的11位数字
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * 密码只允许字母或数字（长度由调用处另行校验）
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[A-Za-z0-9]+$");

    /**
     * null、空串或只有空白字符都算空
     */
    public static boolean isEmpty(String str) {
        // "   " counts as empty because it is trimmed first.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否是手机号码
     */
    public static boolean isMobileNO(String mobile) {
        if (mobile == null) {
            return false;
        }
        // Trimmed before matching, so "12345678901" padded with spaces still passes, while a
        // 10-digit or a 2-prefixed number fails.
        return MOBILE_PATTERN.matcher(mobile.trim()).matches();
    }

    /**
     * 密码是否只由字母或数字组成
     */
    public static boolean isCorrectPassword(String password) {
        if (password == null) {
            return false;
        }
        // Not trimmed, so a password containing spaces fails. An empty string also fails, because
        // + needs at least one character.
        return PASSWORD_PATTERN.matcher(password).matches();
    }
}

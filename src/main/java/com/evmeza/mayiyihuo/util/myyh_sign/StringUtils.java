/*
 * Static checks on user input. isNull tests for blank text, and the other methods match the whole
 * string against fixed patterns, returning false for null instead of throwing.
 */
package com.evmeza.mayiyihuo.util.myyh_sign;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * "abc123" passes. "abc_123" fails on the underscore and "abc12" is too short.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

    /**
     * null、空串或只有空白
     */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneNum(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * 密码：6 到 16 位字母或数字
     */
    public static boolean isPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean isMail(String s) {
        return s != null && MAIL.matcher(s).matches();
    }

    /**
     * 非空且只含数字
     */
    public static boolean isNumeric(String s) {
        // For example, "007" passes, while "", "-1" and "1.5" fail.
        return s != null && NUMERIC.matcher(s).matches();
    }
}

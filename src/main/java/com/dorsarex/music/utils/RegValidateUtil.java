/*
 * Validates a phone number against the whole pattern; null gives false, and surrounding spaces
 * make the match fail.
 */
package com.dorsarex.music.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class RegValidateUtil {

    // 手机号：1 开头、第二位 3 到 9 的 11 位数字
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean validatePhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}

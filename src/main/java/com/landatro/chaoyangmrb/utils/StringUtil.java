/*
 * Format checks for form input, each returning false rather than throwing when given null, plus a
 * helper that turns a set into an array.
 */
package com.landatro.chaoyangmrb.utils;

import java.util.Set;

/**
 * 字符串校验
 */
public class StringUtil {

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobiles) {
        // The second digit is limited to 3-9: 13812345678 passes, 12012345678 fails.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 密码：6-20 位英文字母、数字
     */
    public static boolean isPassword(String password) {
        return password != null && password.matches("^[a-zA-Z0-9]{6,20}$");
    }

    /**
     * 用户名：字母开头，3-20 位字母、数字、下划线，或手机号
     */
    public static boolean isUsername(String username) {
        // The first pattern allows 3-20 characters in total, a letter followed by 2-19 more. A
        // valid mobile number is also accepted as a username.
        return username != null && (username.matches("^[a-zA-Z][a-zA-Z0-9_]{2,19}$") || isMobileNO(username));
    }

    /**
     * 真实姓名：2-20 个汉字或英文字母
     */
    public static boolean isRealname(String name) {
        // The middle dot is allowed alongside Chinese characters and Latin letters.
        return name != null && name.matches("^[\\u4e00-\\u9fa5a-zA-Z·]{2,20}$");
    }

    /**
     * 标签名：1-10 个汉字、字母或数字
     */
    public static boolean isNormalString(String str) {
        return str != null && str.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9]{1,10}$");
    }

    public static String[] parseStrings(Set<String> set) {
        // Element order follows the set's own iteration order.
        return set.toArray(new String[set.size()]);
    }
}

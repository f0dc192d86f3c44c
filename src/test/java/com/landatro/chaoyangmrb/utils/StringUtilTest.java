/*
 * Pins StringUtil's mobile-number and password rules with cases on both sides of each limit.
 */
package com.landatro.chaoyangmrb.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 登录、注册界面用到的手机号与密码规则
 */
public class StringUtilTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWithOne() {
        assertTrue(StringUtil.isMobileNO("13812345678"));
        // Ten digits, one short of eleven.
        assertFalse(StringUtil.isMobileNO("1381234567"));
        assertFalse(StringUtil.isMobileNO("23812345678"));
        assertFalse(StringUtil.isMobileNO("1381234567a"));
        assertFalse(StringUtil.isMobileNO(null));
    }

    @Test
    public void passwordIsSixToTwentyLettersAndDigits() {
        assertTrue(StringUtil.isPassword("abc123"));
        // Exactly 20 characters passes, while 21 below fails, and abc12 fails at 5.
        assertTrue(StringUtil.isPassword("a1234567890123456789"));
        assertFalse(StringUtil.isPassword("abc12"));
        assertFalse(StringUtil.isPassword("a12345678901234567890"));
        // A space or a symbol fails even when the length fits.
        assertFalse(StringUtil.isPassword("abc 123"));
        assertFalse(StringUtil.isPassword("abc#123"));
    }
}

/*
 * Maps each SMS verification purpose to the code string returned by getCode: registration 1,
 * password reset 2, phone change 3.
 */
package com.landatro.chaoyangmrb.common.enums;

/**
 * 短信验证码类型
 */
public enum MsgType {
    Msg_regist("1"), MSG_RESET_PASSWORD("2"), MSG_AMEND_PHONE("3");

    private String code;

    MsgType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

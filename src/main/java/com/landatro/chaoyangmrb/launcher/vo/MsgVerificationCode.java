/*
 * Holds the mobile number returned by the SMS verification code request.
 */
package com.landatro.chaoyangmrb.launcher.vo;

/**
 * 短信验证码的返回
 */
public class MsgVerificationCode {

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

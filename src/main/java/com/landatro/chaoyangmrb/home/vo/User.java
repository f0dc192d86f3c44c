/*
 * Serializable record of the logged-in user: userId, loginName, headIcon, ticket and mobile. All
 * five are Strings, stored and returned unchanged.
 */
package com.landatro.chaoyangmrb.home.vo;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

    private String userId;
    private String loginName;
    private String headIcon;
    /**
     * ticket is kept as a plain String field, and serializing a User writes it together with the
     * other fields.
     */
    private String ticket;
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

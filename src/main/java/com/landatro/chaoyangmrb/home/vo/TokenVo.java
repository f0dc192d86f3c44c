/*
 * Holds the single token string returned by the token request.
 */
package com.landatro.chaoyangmrb.home.vo;

/**
 * /app/token 返回的令牌
 */
public class TokenVo {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

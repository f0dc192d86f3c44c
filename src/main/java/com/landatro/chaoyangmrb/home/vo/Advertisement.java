/*
 * Holds one advertisement entry: a picture URL, a target URL and an int picture resource.
 */
package com.landatro.chaoyangmrb.home.vo;

public class Advertisement {
    private String picUrl;
    private String targetUrl;
    /**
     * picRes is an int, so it reads 0 when never set.
     */
    private int picRes;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getPicRes() {
        return picRes;
    }

    public void setPicRes(int picRes) {
        this.picRes = picRes;
    }
}

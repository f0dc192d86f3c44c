/*
 * Serializable record with pid, name and idNo strings and three int fields: showFlag, cardCount
 * and isShow. The accessors only store and return values.
 */
package com.landatro.chaoyangmrb.home.vo;

import java.io.Serializable;

public class Attention implements Serializable {
    private String pid;
    private String name;
    private String idNo;
    /**
     * The three int fields read 0 when never set, and nothing here limits their range.
     */
    private int showFlag;
    private int cardCount;
    private int isShow;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}

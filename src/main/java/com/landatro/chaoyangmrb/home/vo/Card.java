/*
 * Holds one bound card's id, number, name, hospital icon and cardBkColor. All five fields are
 * Strings, stored and returned as given.
 */
package com.landatro.chaoyangmrb.home.vo;

public class Card {
    private String bindCardId;
    private String cardNo;
    private String cardName;
    private String hospitalIcon;
    /**
     * cardBkColor is kept as a String and is not parsed or checked here.
     */
    private String cardBkColor;

    public String getBindCardId() {
        return bindCardId;
    }

    public void setBindCardId(String bindCardId) {
        this.bindCardId = bindCardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getHospitalIcon() {
        return hospitalIcon;
    }

    public void setHospitalIcon(String hospitalIcon) {
        this.hospitalIcon = hospitalIcon;
    }

    public String getCardBkColor() {
        return cardBkColor;
    }

    public void setCardBkColor(String cardBkColor) {
        this.cardBkColor = cardBkColor;
    }
}

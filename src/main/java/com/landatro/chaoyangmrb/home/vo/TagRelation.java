package com.landatro.chaoyangmrb.home.vo;

import java.io.Serializable;

/**
 * Serializable pair of reId and tagName. It is Serializable because HealthArchives serializes its
 * allergic list of TagRelation.
 */
public class TagRelation implements Serializable {
    private String reId;
    private String tagName;

    public String getReId() {
        return reId;
    }

    public void setReId(String reId) {
        this.reId = reId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}

/*
 * Serializable holder for one image row key string.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;

public class DcmImg implements Serializable {
    private String imgRowkey;

    public String getImgRowkey() {
        return imgRowkey;
    }

    public void setImgRowkey(String imgRowkey) {
        this.imgRowkey = imgRowkey;
    }
}

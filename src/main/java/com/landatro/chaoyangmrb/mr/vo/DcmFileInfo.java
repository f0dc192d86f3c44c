/*
 * Pairs a list of DcmImg entries with one DcmTag; both types are Serializable, so the whole holder
 * serializes.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

public class DcmFileInfo implements Serializable {
    private List<DcmImg> dcmImgs;
    private DcmTag tags;

    public List<DcmImg> getDcmImgs() {
        return dcmImgs;
    }

    public void setDcmImgs(List<DcmImg> dcmImgs) {
        this.dcmImgs = dcmImgs;
    }

    public DcmTag getTags() {
        return tags;
    }

    public void setTags(DcmTag tags) {
        this.tags = tags;
    }
}

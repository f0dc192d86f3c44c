/*
 * Describes one group of DcmFileInfo entries, with an id string, a thumbnail row key and a
 * separate count.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

public class DcmGroupInfo implements Serializable {
    private String serialId;
    private String thumbnailRowkey;
    /**
     * A plain int that defaults to 0 and is set independently. Nothing ties it to the size of
     * dcmFileInfos, so the two can differ.
     */
    private int count;
    private List<DcmFileInfo> dcmFileInfos;

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getThumbnailRowkey() {
        return thumbnailRowkey;
    }

    public void setThumbnailRowkey(String thumbnailRowkey) {
        this.thumbnailRowkey = thumbnailRowkey;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<DcmFileInfo> getDcmFileInfos() {
        return dcmFileInfos;
    }

    public void setDcmFileInfos(List<DcmFileInfo> dcmFileInfos) {
        this.dcmFileInfos = dcmFileInfos;
    }
}

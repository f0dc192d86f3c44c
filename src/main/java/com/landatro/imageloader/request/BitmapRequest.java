/*
 * One load: the URL to fetch, the caller's rowkey that identifies the load to the listener and to
 * restartRedict, a cache key computed once, the listener, and a mutable serial number that sets
 * its queue position.
 */
package com.landatro.imageloader.request;

import com.landatro.imageloader.core.SimpleImageLoader;
import com.landatro.imageloader.utils.Md5Helper;

/**
 * 一次图片加载请求：地址、rowkey（缓存key为其MD5）、回调、序列号
 */
public class BitmapRequest {

    private String uri;
    private String rowkey;
    private String cacheKey;
    private SimpleImageLoader.ImageListener imageListener;
    private int serialNum;

    public BitmapRequest(String uri, String rowkey, SimpleImageLoader.ImageListener imageListener) {
        this.uri = uri;
        this.rowkey = rowkey;
        // Hashing gives a fixed 32-character hex string that works as a disk cache file name
        // whatever the rowkey contains. A null rowkey fails here when the hash is computed.
        this.cacheKey = Md5Helper.toMD5(rowkey);
        this.imageListener = imageListener;
    }

    public String getUri() {
        return uri;
    }

    public String getRowkey() {
        return rowkey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public SimpleImageLoader.ImageListener getImageListener() {
        return imageListener;
    }

    public int getSerialNum() {
        return serialNum;
    }

    /**
     * Changing this while the request is queued does not reorder it; restartRedict removes the
     * request and adds it back around this call.
     */
    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }
}

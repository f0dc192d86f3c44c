/*
 * Orders requests by ascending serial number, so a priority queue using it hands out the lowest
 * first, including the negative numbers given to restarts.
 */
package com.landatro.imageloader.policy;

import com.landatro.imageloader.request.BitmapRequest;

/**
 * 顺序加载策略：序列号小的请求先加载
 */
public class SerialPolicy {

    public int compare(BitmapRequest request1, BitmapRequest request2) {
        return request1.getSerialNum() < request2.getSerialNum() ? -1
                : (request1.getSerialNum() == request2.getSerialNum() ? 0 : 1);
    }
}

/*
 * Fluent configuration for the image loader: cache, ordering policy and number of dispatcher
 * threads. It defaults to a serial policy and one thread per available processor; bitmapCache has
 * no default and must be set before loading.
 */
package com.landatro.imageloader.config;

import com.landatro.imageloader.cache.DoubleCache;
import com.landatro.imageloader.policy.SerialPolicy;

/**
 * 图片加载配置：缓存、加载策略、线程数
 */
public class ImageLoaderConfig {

    public DoubleCache bitmapCache;
    public SerialPolicy loadPolicy = new SerialPolicy();
    public int threadCount = Runtime.getRuntime().availableProcessors();

    public ImageLoaderConfig setCache(DoubleCache cache) {
        this.bitmapCache = cache;
        return this;
    }

    public ImageLoaderConfig setLoadPolicy(SerialPolicy policy) {
        this.loadPolicy = policy;
        return this;
    }

    public ImageLoaderConfig setThreadCount(int count) {
        // Through this setter, values below 1 become 1, so start creates at least one dispatcher.
        this.threadCount = Math.max(1, count);
        return this;
    }
}

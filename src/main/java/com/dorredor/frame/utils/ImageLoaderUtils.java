package com.dorredor.frame.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Every overload uses fitCenter, so the whole image fits inside the view with its aspect ratio
 * kept.
 */
public class ImageLoaderUtils {

    /**
     * 创建 OkHttp 构建器并设置连接超时
     */
    public static void init() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
    }

    /**
     * 加载url图片
     *
     * @param context
     * @param imageUrl
     * @param imageView
     */
    public static void glide(Context context, String imageUrl, ImageView imageView) {
        // Glide.with(context) ties the request to the lifecycle of the given context, and into()
        // replaces any earlier request on the same view.
        Glide.with(context).load(imageUrl).fitCenter().into(imageView);
    }

    /**
     * 加载本地图片
     *
     * @param context
     * @param resource
     * @param imageView
     */
    public static void glide(Context context, int resource, ImageView imageView) {
        Glide.with(context).load(resource).fitCenter().into(imageView);
    }

    /**
     * 用户加载文件
     *
     * @param context
     * @param fileUri
     * @param imageView
     */
    public static void glide(Context context, Uri fileUri, ImageView imageView) {
        Glide.with(context).load(fileUri).fitCenter().into(imageView);
    }

    /**
     * 可定义占位图片
     *
     * @param context
     * @param imageUrl
     * @param default_bm
     * @param imageView
     */
    public static void glide(Context context, String imageUrl, int default_bm, ImageView imageView) {
        // The placeholder drawable shows in the view until the URL image finishes loading.
        Glide.with(context).load(imageUrl).placeholder(default_bm).fitCenter().into(imageView);
    }


}

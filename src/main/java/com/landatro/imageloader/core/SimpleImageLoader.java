/*
 * Singleton image loader. init stores the config and builds a priority queue ordered by its
 * policy. start launches threadCount dispatcher threads that take requests, look them up in the
 * cache by MD5 key, download on a miss, store the result, and call the request's listener with the
 * bitmap or a failure. init must run before start, which reads config.threadCount. Listeners run
 * on dispatcher threads, not the UI thread. restartRedict moves a known request to the front of
 * the queue.
 */
package com.landatro.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.landatro.imageloader.config.ImageLoaderConfig;
import com.landatro.imageloader.request.BitmapRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片加载器：请求按加载策略排队，由若干线程依次取出，先查缓存，未命中则下载解码并写入缓存，
 * 结果在加载线程上回调。
 */
public class SimpleImageLoader {

    /** 已加载完成的图片数 */
    public static AtomicInteger loadedNum = new AtomicInteger(0);
    /** 请求序列号 */
    public static AtomicInteger increment = new AtomicInteger(0);

    private static SimpleImageLoader instance;

    private ImageLoaderConfig config;
    /**
     * Replaced on each init. Until the first init it is null, so clear, addBitmapRequest and
     * restartRedict need init to have run.
     */
    private PriorityBlockingQueue<BitmapRequest> requestQueue;
    /** rowkey与请求的对应，供重新加载使用 */
    private Map<String, BitmapRequest> requestMap = new ConcurrentHashMap<>();
    /** 重新加载的请求排在最前，越晚的越靠前 */
    private AtomicInteger frontNum = new AtomicInteger(0);
    /**
     * Null while stopped; stop interrupts these threads and drops the array.
     */
    private Thread[] dispatchers;

    /**
     * This loader calls only onCompleteLoad and onLoadFailure, passing the rowkey; onComplete is
     * never invoked here.
     */
    public interface ImageListener {
        void onComplete(ImageView imageView, Bitmap bitmap, String uri);

        void onCompleteLoad(String rowkey, Bitmap bitmap);

        void onLoadFailure(String rowkey);
    }

    private SimpleImageLoader() {
    }

    public static synchronized SimpleImageLoader getInstance() {
        if (instance == null) {
            instance = new SimpleImageLoader();
        }
        return instance;
    }

    /**
     * Stops current dispatchers first so none keep draining an old queue; start must be called
     * again afterwards. The request map is emptied, so earlier rowkeys can no longer be restarted.
     */
    public synchronized void init(ImageLoaderConfig imageLoaderConfig) {
        stop();
        this.config = imageLoaderConfig;
        // 11 is only the initial capacity; the queue grows without bound.
        requestQueue = new PriorityBlockingQueue<>(11, new Comparator<BitmapRequest>() {
            @Override
            public int compare(BitmapRequest o1, BitmapRequest o2) {
                // Reads config.loadPolicy at every comparison, so a policy set later applies to
                // comparisons made after that.
                return config.loadPolicy.compare(o1, o2);
            }
        });
        requestMap.clear();
    }

    public ImageLoaderConfig getConfig() {
        return config;
    }

    /**
     * Stops any earlier set of threads so only one set runs. All new threads share the current
     * queue.
     */
    public synchronized void start() {
        stop();
        dispatchers = new Thread[config.threadCount];
        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = new Dispatcher(requestQueue);
            dispatchers[i].start();
        }
    }

    public synchronized void stop() {
        if (dispatchers != null) {
            for (Thread dispatcher : dispatchers) {
                // Interrupting ends a thread that is blocked in take, or one between requests at
                // its next loop check. A load already in progress finishes and still calls its
                // listener.
                dispatcher.interrupt();
            }
            dispatchers = null;
        }
    }

    /**
     * 清空未加载的请求
     */
    public void clear() {
        // Requests already taken by a dispatcher are unaffected and still report back.
        requestQueue.clear();
        requestMap.clear();
        // Resetting frontNum makes the next restart count down from -1 again.
        frontNum.set(0);
    }

    public void addBitmapRequest(BitmapRequest request) {
        // The map is keyed by rowkey, so a second request with the same rowkey replaces the first
        // in the map while both stay queued. The loader does not assign serial numbers, so a
        // request keeps the number set by the caller, or 0.
        requestMap.put(request.getRowkey(), request);
        requestQueue.put(request);
    }

    /**
     * 将该rowkey的请求移到队首重新加载
     */
    public void restartRedict(String rowkey) {
        // Map entries survive loading, so restarting a rowkey that already finished puts it back
        // in the queue to load again.
        BitmapRequest request = requestMap.get(rowkey);
        if (request != null) {
            // The request is removed before its serial changes, because a priority queue does not
            // reorder an element whose key changes in place. If it is no longer queued, remove
            // does nothing and put adds it back.
            requestQueue.remove(request);
            // Successive restarts get -1, -2 and so on, each below the default 0. The latest
            // restart sorts first: restarting A then B queues B (-2) ahead of A (-1).
            request.setSerialNum(frontNum.decrementAndGet());
            requestQueue.put(request);
        }
    }

    private class Dispatcher extends Thread {
        private PriorityBlockingQueue<BitmapRequest> queue;

        Dispatcher(PriorityBlockingQueue<BitmapRequest> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                BitmapRequest request;
                try {
                    request = queue.take();
                } catch (InterruptedException e) {
                    // An interrupt while waiting for a request ends the thread.
                    return;
                }
                // A cache hit skips the network. Only successful downloads are cached, so a failed
                // load tries the network again next time.
                Bitmap bitmap = config.bitmapCache.get(request.getCacheKey());
                if (bitmap == null) {
                    bitmap = download(request.getUri());
                    if (bitmap != null) {
                        config.bitmapCache.put(request.getCacheKey(), bitmap);
                    }
                }
                if (bitmap != null) {
                    // Counts cache hits and downloads alike.
                    loadedNum.incrementAndGet();
                    request.getImageListener().onCompleteLoad(request.getRowkey(), bitmap);
                } else {
                    request.getImageListener().onLoadFailure(request.getRowkey());
                }
            }
        }
    }

    /**
     * Returns null on a non-200 status, an I/O error or a body that does not decode. The whole
     * body is buffered in memory before decoding. Timeouts are 10 s to connect and 30 s for each
     * read.
     */
    private static Bitmap download(String uri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] data = out.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

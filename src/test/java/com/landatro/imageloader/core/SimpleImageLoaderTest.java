/*
 * Drives the singleton image loader against a local HTTP server that answers every request with
 * the same 6x4 red PNG and counts its hits. Results reach the test through the listener into a
 * blocking queue, which next() drains with a timeout, so a test can wait for deliveries made on
 * loader threads. One test checks that the first load comes from the network and a reload with a
 * fresh cache comes from disk with no new hit; the other checks delivery order under the serial
 * policy with one thread.
 */
package com.landatro.imageloader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.landatro.imageloader.cache.DoubleCache;
import com.landatro.imageloader.config.ImageLoaderConfig;
import com.landatro.imageloader.policy.SerialPolicy;
import com.landatro.imageloader.request.BitmapRequest;
import com.landatro.imageloader.utils.Md5Helper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Native graphics mode lets the test encode a real PNG and read real pixels back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleImageLoaderTest {

    private HttpServer server;
    /**
     * Counts requests the server answered; the cache test needs it to stay at 1 after the reload.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final SimpleImageLoader loader = SimpleImageLoader.getInstance();
    private String baseUrl;

    /**
     * Only the rowkey callbacks feed the queue, one entry of rowkey and bitmap each, with a null
     * bitmap on failure, so a failed load still wakes the waiting test instead of running into the
     * timeout.
     */
    private final SimpleImageLoader.ImageListener listener = new SimpleImageLoader.ImageListener() {
        @Override
        public void onComplete(ImageView imageView, Bitmap bitmap, String uri) {
        }

        @Override
        public void onCompleteLoad(String rowkey, Bitmap bitmap) {
            results.add(new Object[]{rowkey, bitmap});
        }

        @Override
        public void onLoadFailure(String rowkey) {
            results.add(new Object[]{rowkey, null});
        }
    };

    @Before
    public void startServer() throws Exception {
        Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The rowkey is appended to this URL; the handler on the root path ignores path and query
        // and serves the same bytes for every key.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/img?rowkey=";
    }

    @After
    public void stop() {
        // The loader is one instance shared by both tests, so it is stopped here before the next
        // test initialises it again.
        loader.stop();
        server.stop(0);
    }

    private void init(int threads) {
        Context context = RuntimeEnvironment.getApplication();
        // Each call installs a new DoubleCache with a SerialPolicy and the given thread count;
        // calling it a second time is how the cache test gets an empty memory cache.
        loader.init(new ImageLoaderConfig().setCache(new DoubleCache(context))
                .setLoadPolicy(new SerialPolicy()).setThreadCount(threads));
    }

    private Object[] next() throws InterruptedException {
        // poll returns null after 10 s with nothing delivered, which the assert turns into a
        // failure with a message.
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no image delivered", result);
        return result;
    }

    @Test
    public void deliversPictureFromServerThenFromCache() throws Exception {
        init(2);
        loader.start();
        loader.addBitmapRequest(new BitmapRequest(baseUrl + "r1", "r1", listener));
        Object[] first = next();
        assertEquals("r1", first[0]);
        Bitmap bitmap = (Bitmap) first[1];
        assertEquals(6, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(1, hits.get());

        // A fresh cache (memory empty) finds the picture on disk: the server is not asked again.
        init(2);
        loader.start();
        loader.addBitmapRequest(new BitmapRequest(baseUrl + "r1", "r1", listener));
        Bitmap cached = (Bitmap) next()[1];
        // (5, 3) is the far corner of the 6x4 picture, opposite the pixel checked after the first
        // load.
        assertEquals(Color.RED, cached.getPixel(5, 3));
        assertEquals(1, hits.get());
        // The cache entry is found under the MD5 of the rowkey, not under the URL.
        assertNotNull(loader.getConfig().bitmapCache.get(Md5Helper.toMD5("r1")));
    }

    @Test
    public void loadsInSerialOrderAndRestartedRowkeyFirst() throws Exception {
        // A single thread makes the delivery order follow the order in which requests are taken.
        init(1);
        for (String rowkey : new String[]{"a", "b", "c"}) {
            BitmapRequest request = new BitmapRequest(baseUrl + rowkey, rowkey, listener);
            // Serial numbers come from the loader's shared counter, so a, b and c get increasing
            // numbers in that order.
            request.setSerialNum(SimpleImageLoader.increment.getAndAdd(1));
            loader.addBitmapRequest(request);
        }
        // Called before start, while all three requests wait; the test expects c to be delivered
        // first and a and b to keep their serial order.
        loader.restartRedict("c");
        loader.start();
        List<Object> order = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            order.add(next()[0]);
        }
        assertEquals(Arrays.asList("c", "a", "b"), order);
    }
}

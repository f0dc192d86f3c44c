/*
 * Two-level bitmap cache: an in-memory LRU bounded by bytes, and PNG files in a directory under
 * the app cache dir. get checks memory first, then reads and decodes the file, and puts the bitmap
 * back into memory. put writes to both levels. Keys are used directly as file names; the loader
 * passes 32-character MD5 hex strings.
 */
package com.landatro.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二级缓存：内存(LruCache)+磁盘(应用缓存目录)
 */
public class DoubleCache {

    private LruCache<String, Bitmap> memoryCache;
    private File diskDir;

    public DoubleCache(Context context) {
        // 内存缓存取最大内存的1/8
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // Capacity is counted in bytes to match sizeOf below. For example, a 512 MB heap limit
        // gives a 64 MB budget.
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height is the pixel memory: 100x100 ARGB_8888 is 400 x 100 =
                // 40000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
        diskDir = new File(context.getCacheDir(), "bitmap");
        // The result is not checked; if the directory is missing, writes in put fail with an
        // IOException that is only printed.
        diskDir.mkdirs();
    }

    public Bitmap get(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            File file = new File(diskDir, key);
            if (file.exists()) {
                try {
                    FileInputStream in = new FileInputStream(file);
                    // The buffer is sized from the file length. The loop stops early at end of
                    // stream, and decoding uses only the bytes actually read.
                    byte[] data = new byte[(int) file.length()];
                    int read = 0;
                    while (read < data.length) {
                        int len = in.read(data, read, data.length - read);
                        if (len < 0) {
                            break;
                        }
                        read += len;
                    }
                    in.close();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, read);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Decoding returns null for unreadable data; then nothing is cached and null is
                // returned.
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        // The memory entry is kept even if the disk write below fails.
        memoryCache.put(key, bitmap);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(diskDir, key));
            // PNG is lossless and ignores the quality argument, so the disk copy keeps full
            // detail.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

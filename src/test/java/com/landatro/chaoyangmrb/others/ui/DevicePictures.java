/*
 * Fakes the device's picture store for screens that read the media store. put writes real PNG
 * images into a folder of external storage and installs MediaStoreProvider under
 * MediaStore.AUTHORITY. The provider's query then lists every PNG found below external storage.
 * The folder is rescanned on each query, so pictures written after the provider is installed still
 * show up; put must run before a gallery screen queries.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The device's pictures as the gallery reads them: real PNG files in folders of external storage, and the
 * media store ("media") listing every picture found there.
 */
public final class DevicePictures {

    private DevicePictures() {
    }

    /**
     * A minimal provider that answers every query with a single DATA column holding absolute
     * paths. The uri, projection, selection and sort order are ignored; inserts, deletes and
     * updates change nothing.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Scans the storage folder afresh on every query, so the result always reflects the
            // files present at that moment.
            list(Environment.getExternalStorageDirectory(), cursor);
            return cursor;
        }

        /**
         * Depth first: a subfolder's pictures are added at the point where the subfolder falls in
         * the sorted listing.
         */
        private static void list(File dir, MatrixCursor cursor) {
            File[] files = dir.listFiles();
            if (files != null) {
                // Sorting by path puts IMG_0 before IMG_1, so rows follow write order for up to 10
                // pictures. With 11 or more, IMG_10 sorts before IMG_2.
                Arrays.sort(files);
            }
            // listFiles returns null for a missing or unreadable folder, which adds no rows.
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    list(files[i], cursor);
                } else if (files[i].getName().endsWith(".png")) {
                    cursor.addRow(new Object[]{files[i].getAbsolutePath()});
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts count pictures (width 40 + 10 i, height 30) into the folder of external storage; returns their paths. */
    public static ArrayList<String> put(String folder, int count) throws IOException {
        // Installs the provider on each call, before any screen queries the media store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result of mkdirs is not checked; a folder that already exists is fine.
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Widths grow by 10 per index (40, 50, 60, and so on), so an uploaded image's width
            // shows which picture it was. For example, width 60 means index 2.
            BufferedImage image = new BufferedImage(40 + 10 * i, 30, BufferedImage.TYPE_INT_RGB);
            // Names depend only on the index, so a second call for the same folder overwrites the
            // earlier files.
            File file = new File(dir, "IMG_" + i + ".png");
            ImageIO.write(image, "png", file);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}

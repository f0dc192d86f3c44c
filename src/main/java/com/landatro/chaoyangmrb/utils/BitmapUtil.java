/*
 * Image helpers for pictures before display or upload: JPEG compression toward a size ceiling, a
 * power-of-two downsampled decode from a file, reading a picture's EXIF rotation, and rotating a
 * bitmap. The methods are independent statics, and readPictureDegree's result can be passed
 * straight to rotaingImageView.
 */
package com.landatro.chaoyangmrb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 图片压缩、缩略图与旋转
 */
public class BitmapUtil {

    /**
     * 压缩为 JPEG，质量逐步降低直到不超过 maxKb
     */
    public static byte[] compressImage(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is compared in whole kilobytes by integer division, so 1500 bytes counts as 1 KB.
        // Quality stops at 10, so the result can still exceed maxKb. For example, with maxKb 200
        // and 350 KB at quality 100, it tries 90, 80 and so on until the output fits or quality
        // reaches 10.
        while (baos.size() / 1024 > maxKb && quality > 10) {
            // Resetting the stream means each pass measures only the newest encoding instead of
            // appending to the previous one.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 缩略图：长边不超过 800 像素
     */
    public static Bitmap getThumbBmp(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight in options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample until the long side divided by it is at most 800. For 3000x2000:
        // 3000/1 = 3000, 3000/2 = 1500, 3000/4 = 750, so the sample is 4 and the decode is about
        // 750x500.
        while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * 读取图片的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            // Only the three plain rotation tags map to a non-zero angle. Every other tag,
            // including mirrored ones, gives 0, as does a file that cannot be read.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Angle 0 returns the same instance, so callers cannot count on a copy. Any other angle
        // creates a new filtered bitmap and leaves the input as it was.
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

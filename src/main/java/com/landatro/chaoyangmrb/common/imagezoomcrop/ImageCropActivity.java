/*
 * Runs a one-shot pick-and-crop flow. On first creation it launches either the camera, asking for
 * camera permission first if needed, or the gallery picker. It then decodes the returned image,
 * downsampled to fit MAX_SIDE, and shows it in a zoomable PhotoView. When save is tapped, the crop
 * frame's on-screen rectangle is mapped into bitmap pixels through the PhotoView's display
 * rectangle, and that region is written as a JPEG into the camera cache directory. Every exit sets
 * a result before finishing.
 */
package com.landatro.chaoyangmrb.common.imagezoomcrop;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.utils.BitmapUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * 按"ACTION"拍照或从相册取图，缩放移动图片后按裁剪框裁剪；
 * 成功返回RESULT_OK和"image-path"（裁剪后的文件），失败返回"error_msg"
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the "ACTION" extra. Any value other than ACTION_CAMERA, including no value at
     * all, opens the gallery.
     */
    public static final String ACTION_CAMERA = "action-camera";
    public static final String ACTION_GALLERY = "action-gallery";

    /**
     * Request codes that tell the two activity results and the permission callback apart.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;
    private static final int REQUEST_CODE_PICK_GALLERY = 2;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 3;
    /** 解码图片的最长边 */
    private static final int MAX_SIDE = 1280;

    private PhotoView iv_crop_photo;
    private View v_crop_frame;
    /**
     * Fixed file the camera app writes into. It is reused for every capture, so a new photo
     * overwrites the previous one.
     */
    private File cameraFile;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_image_crop;
    }

    @Override
    public void initWidget() {
        iv_crop_photo = (PhotoView) findViewById(R.id.iv_crop_photo);
        v_crop_frame = findViewById(R.id.v_crop_frame);
        findViewById(R.id.tv_crop_cancel).setOnClickListener(this);
        findViewById(R.id.tv_crop_save).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the savedInstanceState check so that it is set again after recreation, when
        // onActivityResult still needs to read the camera output.
        cameraFile = new File(AppConfig.getCameraFileCache(), "crop_camera.jpg");
        // Launches only on first creation, so a recreated activity does not start a second camera
        // or gallery request.
        if (savedInstanceState == null) {
            if (ACTION_CAMERA.equals(getIntent().getStringExtra("ACTION"))) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
                }
            } else {
                start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICK_GALLERY);
            }
        }
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes to cameraFile through a FileProvider content URI whose authority
        // is the package name plus ".fileprovider". The write grant lets the camera app write to
        // that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Shared launcher. If no app can handle the intent, the activity ends with an error result
     * instead of throwing.
     */
    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            finishWithError("没有可用的应用");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                finishWithError("没有拍照权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out of the camera or gallery, ends the
        // activity with a plain cancel and no error_msg.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            bitmap = decode(Uri.fromFile(cameraFile));
            if (bitmap != null) {
                // The camera bitmap goes through BitmapUtil's rotation, using the degree
                // BitmapUtil reads for cameraFile's path, before it is shown.
                bitmap = BitmapUtil.rotaingImageView(BitmapUtil.readPictureDegree(cameraFile.getAbsolutePath()), bitmap);
            }
        } else if (requestCode == REQUEST_CODE_PICK_GALLERY && data != null && data.getData() != null) {
            bitmap = decode(data.getData());
        }
        if (bitmap == null) {
            finishWithError("图片读取失败");
            return;
        }
        iv_crop_photo.setImageBitmap(bitmap);
    }

    /**
     * 按采样率解码，最长边不超过MAX_SIDE
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and allocates no pixels. It
            // consumes the stream, which is why the URI is opened a second time below.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. Example: for a 4000x3000 image,
            // 4000/1 and 4000/2 are both above 1280, and 4000/4 = 1000 is not, so inSampleSize is
            // 4 and the result is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            // The second pass decodes the pixels with the chosen sample size. It returns null for
            // data that cannot be decoded, which onActivityResult treats as a read failure.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            L.e(e);
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_crop_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_crop_save:
                saveCropImage();
                break;
            default:
                break;
        }
    }

    /**
     * 裁剪出裁剪框内的图片并保存
     */
    private void saveCropImage() {
        // getDisplayRect is the bitmap's current on-screen rectangle after zoom and pan, in
        // PhotoView coordinates. Nothing happens if no bitmap is shown yet.
        RectF display = iv_crop_photo.getDisplayRect();
        if (display == null || !(iv_crop_photo.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap source = ((BitmapDrawable) iv_crop_photo.getDrawable()).getBitmap();
        // 视图坐标到图片像素的比例
        float scale = source.getWidth() / display.width();
        // The scale is bitmap pixels per screen pixel: for example, a 1000 px wide bitmap
        // displayed 2000 px wide gives 0.5. The frame's position relative to its parent is
        // compared with the display rect, so the frame and the PhotoView need the same origin.
        // Example: with scale 0.5, frame left 100 and display left -300, left = (100+300)*0.5 =
        // 200. The value is clamped to 0 when the image edge lies inside the frame.
        int left = Math.max(0, (int) ((v_crop_frame.getLeft() - display.left) * scale));
        int top = Math.max(0, (int) ((v_crop_frame.getTop() - display.top) * scale));
        // Width and height are cut to whatever remains of the bitmap past left and top, so a frame
        // that sticks out on the right or bottom gives a smaller crop, not an error.
        int width = Math.min((int) (v_crop_frame.getWidth() * scale), source.getWidth() - left);
        int height = Math.min((int) (v_crop_frame.getHeight() * scale), source.getHeight() - top);
        // A non-positive size occurs when the image has been panned so that the frame lies beyond
        // the image's right or bottom edge.
        if (width <= 0 || height <= 0) {
            ToastUtils.showToast("请将图片移入裁剪框");
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        // The timestamped name keeps earlier crops in the cache directory from being overwritten.
        File file = new File(AppConfig.getCameraFileCache(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            L.e(e);
            finishWithError("图片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", file.getAbsolutePath()));
        finish();
    }

    /**
     * Failures return RESULT_CANCELED, the same code as a user cancel, so callers can tell them
     * apart only by the presence of error_msg.
     */
    private void finishWithError(String msg) {
        setResult(RESULT_CANCELED, new Intent().putExtra("error_msg", msg));
        finish();
    }
}

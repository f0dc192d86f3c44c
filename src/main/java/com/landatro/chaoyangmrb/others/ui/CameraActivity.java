/*
 * Full-screen camera screen that gathers image paths into photo_filelist from three sources: the
 * CameraPreview save callback, PhotosActivity (the album), and PhotoScanActivity, which returns an
 * edited list. Every path that gets added also gets a deletable thumbnail in ll_horiz_preview
 * inside the sliding Panel. After each change, showPicCount refreshes the confirm label and the
 * thumbnail switch. photo_filelist is the list the thumbnails follow: the album and viewer returns
 * clear the strip and rebuild it from the list. On confirm, the list goes back to the caller as
 * "filelist" or is forwarded to MrClassifyActivity, depending on the tag-flag extra.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.view.CameraPreview;
import com.landatro.chaoyangmrb.common.view.DeleteablePhotoView;
import com.landatro.chaoyangmrb.common.view.Panel;
import com.landatro.chaoyangmrb.mr.ui.MrClassifyActivity;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 自定义照相页面
 */

public class CameraActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener {


    public static final int PHOTO_REQUEST_CAREMA = 1;//拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;//相册
    /**
     * Shares the value 1 with PHOTO_REQUEST_CAREMA, but it is only compared in
     * onRequestPermissionsResult, so the two codes never meet.
     */
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    /**
     * Paths of photos taken or picked on this screen; this is what the confirm button sends on.
     */
    public ArrayList<String> photo_filelist = new ArrayList<String>();            //拍照的文件保存结合
    private int mCurrentCameraId = 0;
    private RelativeLayout layout;
    private FrameLayout cameraLayout;
    private ImageView indicatorImg;
    private ImageView camera_capture;                 //拍照按钮
    private ImageView iv_opencameraflash;             //开启闪光灯
    private ImageView iv_open_camera_album;           //开启图片浏览界面
    private TextView camera_cancel;                   //取消拍照
    private TextView camera_ok;                       //使用图片
    private CameraPreview cameraPreview;
    private HorizontalScrollView horiz_preview;
    private Panel rl_photo_preview;
    private LinearLayout ll_horiz_preview;
    private String photoPath;
    private int isCameraPermission;
    private LinearLayout photo_switch;
    private boolean isClickable = true;
    private int PHOTO_SIZE_W;
    private int PHOTO_SIZE_H;
    private String customCamera_tagFlag = "";
    protected String mPageName = "BaseActivity";
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        // 全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_camera);
        photo_filelist.clear();
        initView();
        initData();
    }

    private void initView() {
        layout = (RelativeLayout) findViewById(R.id.layout);
        camera_capture = (ImageView) findViewById(R.id.camera_capture);
        iv_opencameraflash = (ImageView) findViewById(R.id.iv_opencameraflash);
        iv_open_camera_album = (ImageView) findViewById(R.id.iv_open_camera_album);
        cameraLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        camera_cancel = (TextView) findViewById(R.id.camera_cancel);
        camera_ok = (TextView) findViewById(R.id.camera_ok);
        photo_switch = (LinearLayout) findViewById(R.id.photo_switch);
        horiz_preview = (HorizontalScrollView) findViewById(R.id.horiz_priview);
        rl_photo_preview = (Panel) findViewById(R.id.rl_photo_preview);
        ll_horiz_preview = (LinearLayout) findViewById(R.id.ll_horiz_preview);
        indicatorImg = (ImageView) findViewById(R.id.indicator_img);
    }

    private void initData() {

        // May be null when the caller adds no extra; TextUtils.isEmpty in the confirm branch
        // treats null and empty alike.
        customCamera_tagFlag = getIntent().getStringExtra(Constant.CUSTOMCAMERA_TAGFLAG);

        // The list is still empty here, so this sets the plain "确定" label and hides the thumbnail
        // switch.
        showPicCount();
        if (photo_filelist == null) {
            photo_filelist = new ArrayList<String>();
            photo_switch.setVisibility(View.INVISIBLE);
        }

        camera_capture.setOnClickListener(this);
        camera_cancel.setOnClickListener(this);
        camera_ok.setOnClickListener(this);
        // Starts on the auto icon; flashSwitch replaces it once CameraPreview reports a mode after
        // turnLight.
        iv_opencameraflash.setImageResource(R.mipmap.photo_flash_auto);
        iv_opencameraflash.setOnClickListener(this);
        iv_open_camera_album.setOnClickListener(this);

        // Creates the preview and wires its callbacks; the permission result calls this again when
        // camera access is granted.
        initCameraPreview();

        // Keeps the arrow in step with the panel: pointing up when closed and down when open.
        rl_photo_preview.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelClosed(Panel panel) {
                indicatorImg.setImageResource(R.mipmap.photo_up);
            }

            @Override
            public void onPanelOpened(Panel panel) {
                indicatorImg.setImageResource(R.mipmap.photo_down);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 (camera) is handled here; every other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS: //相机权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initCameraPreview();
                } else {
                    ToastUtils.showToast("相机授权被拒绝"
                    );
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initCameraPreview() {

        // The preview is added to cameraLayout as a new child each time this method runs.
        cameraPreview = new CameraPreview(this);
        cameraLayout.addView(cameraPreview);
        cameraPreview.setFileCallBack(new CameraPreview.SaveFileCallBack() {
            @Override
            public void saveFile(String filePath) {

                // A path that is already listed is ignored, so reporting the same file twice
                // produces neither a second entry nor a second thumbnail.
                if (!photo_filelist.contains(filePath)) {

                    photo_filelist.add(filePath);
                    showPicCount();
                    // The position passed is the new photo's index in the list, so the first
                    // capture gets 0 and the third gets 2.
                    showPhotoPreview(filePath, photo_filelist.size() - 1);
                }
            }

            @Override
            public void flashSwitch(String flashModel) {
                // Maps the mode string that CameraPreview reports to the matching flash icon; any
                // other mode leaves the icon as it was.
                if (flashModel.equals(Camera.Parameters.FLASH_MODE_ON)) {
                    iv_opencameraflash.setImageResource(R.drawable.selector_camera_flash);
                } else if (flashModel.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    iv_opencameraflash.setImageResource(R.drawable.photo_flash_auto_selector);
                } else if (flashModel.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    iv_opencameraflash.setImageResource(R.drawable.photo_flash_close_selector);
                } else if (flashModel.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    iv_opencameraflash.setImageResource(R.drawable.photo_flash_close_selector);
                }
            }
        });
        rl_photo_preview.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelClosed(Panel panel) {
                indicatorImg.setImageResource(R.mipmap.photo_up);
            }

            @Override
            public void onPanelOpened(Panel panel) {
                indicatorImg.setImageResource(R.mipmap.photo_down);
            }
        });

    }

    /**
     * 显示拍照图片数量
     */
    private void showPicCount() {

        // With 3 photos the label becomes "确定(3)" and the switch is shown; with none it reads "确定"
        // and the switch is hidden.
        if (photo_filelist != null && photo_filelist.size() > 0) {
            camera_ok.setText("确定(" + photo_filelist.size() + ")");
            camera_ok.invalidate();
            if (photo_filelist.size() == 0) {
                photo_switch.setVisibility(View.INVISIBLE);
            } else {
                photo_switch.setVisibility(View.VISIBLE);
            }
        } else {
            camera_ok.setText("确定");
            camera_ok.invalidate();
            photo_switch.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 显示拍照图片
     */
    private void showPhotoPreview(String srcPath, final int pos) {

        // The thumbnail carries its file path as a tag, and the delete handler uses that tag to
        // find the list entry to remove.
        final DeleteablePhotoView deleteablePhotoView = new DeleteablePhotoView(this);
        deleteablePhotoView.setTag(srcPath);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Small fixed margins give a gap between neighbouring thumbnails in the strip.
        layoutParams.bottomMargin = 2;
        layoutParams.topMargin = 2;
        layoutParams.leftMargin = 4;
        deleteablePhotoView.setLayoutParams(layoutParams);

        final ImageView scalePreview = deleteablePhotoView.getScalePreview();
        final ImageButton deletePreview = deleteablePhotoView.getDeletePreview();
        // Glide decodes the file off the main thread and fits it into the preview view.
        Glide.with(this).load(new File(srcPath)).fitCenter().into(scalePreview);
        scalePreviewToScan(scalePreview, srcPath, pos);

        deletePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Climbs three parents from the delete button; that ancestor must be the
                // LinearLayout that holds deleteablePhotoView, or the cast fails.
                LinearLayout parent = (LinearLayout) (deletePreview.getParent().getParent().getParent());
                parent.removeView(deleteablePhotoView);
                String tag = (String) deleteablePhotoView.getTag();
                // remove(Object) drops only the first matching path, so one tap deletes one entry.
                if (tag != null && photo_filelist.contains(tag)) {
                    photo_filelist.remove(tag);
                    showPicCount();
                }
                // Once the last photo is deleted, the panel folds away instead of staying open
                // with an empty strip.
                if (photo_filelist.isEmpty()) {
                    hidePannel();
                }
            }
        });
        ll_horiz_preview.addView(deleteablePhotoView);

    }

    private void hidePannel() {
        // Closes the panel only when it is open, so calling this on a closed panel does nothing.
        if (rl_photo_preview.isOpen()) {
            rl_photo_preview.setOpen(false, true);
        }
    }

    /**
     * 预览图片放大查看
     */
    private void scalePreviewToScan(ImageView scalePreview, final String srcPath, final int pos) {

        // pos is fixed when the thumbnail is built and goes stale once an earlier one is deleted,
        // so the viewer is opened at the path's index in the list as it is at the tap.
        scalePreview.setTag(srcPath);
        scalePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraActivity.this, PhotoScanActivity.class);
                // The full path list is sent, so the position indexes into this same list.
                intent.putExtra("images", photo_filelist);
                intent.putExtra("position", photo_filelist.indexOf(srcPath));
                // The viewer returns its edited list under "M_LIST" to request 4148, which
                // replaces photo_filelist in onActivityResult.
                intent.putExtra("isdel", true);
                startActivityForResult(intent, 4148);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_opencameraflash://开启闪光灯
                // cameraPreview is null only before initCameraPreview runs; the null check keeps
                // the flash and shutter buttons inert until then.
                if (cameraPreview != null) {
                    //查看闪光档位
                    cameraPreview.turnLight();
                }
                break;

            case R.id.iv_open_camera_album://跳转到相册
                // The chosen paths come back under "photos" to PHOTO_REQUEST_GALLERY.
                Intent intent = new Intent(this, PhotosActivity.class);
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                break;

            case R.id.camera_capture://拍照按钮
                if (cameraPreview != null) {
                    // Returns before the file exists; the path arrives later through saveFile,
                    // which adds it to the list and the strip.
                    cameraPreview.takePicture();
                }
                break;

            case R.id.camera_cancel://取消拍照
                // Finishes without setResult, so a caller that started this for a result gets
                // RESULT_CANCELED and no data.
                finish();
                break;

            case R.id.camera_ok://使用图片
                // With no flag, the list goes back to the caller; FeedbackActivity, for example,
                // starts this screen without the extra and reads "filelist" under its request
                // 8199.
                if (TextUtils.isEmpty(customCamera_tagFlag)) {
                    Intent intent_ok = new Intent();
                    intent_ok.putStringArrayListExtra("filelist", photo_filelist);
                    setResult(RESULT_OK, intent_ok);
                    finish();
                } else {    //新增用药
                    // Only the new-medicine and edit-medicine flags are matched, and only the edit
                    // case passes the flag on to MrClassifyActivity; any other non-empty flag
                    // leaves the screen open.
                    if (Constant.CUSTOMCAMERA_TAGFLAG_NEWMEDICINE.equals(customCamera_tagFlag)) {
                        Intent intent_classify = new Intent(mContext,MrClassifyActivity.class);
                        intent_classify.putStringArrayListExtra("filelist",photo_filelist);
                        startActivity(intent_classify);
                        finish();
                    } else if (Constant.CUSTOMCAMERA_TAGFLAG_EDITMEDICINE.equals(customCamera_tagFlag)) {
                        Intent intent_classify = new Intent(mContext,MrClassifyActivity.class);
                        intent_classify.putExtra(Constant.CUSTOMCAMERA_TAGFLAG,customCamera_tagFlag);
                        intent_classify.putStringArrayListExtra("filelist",photo_filelist);
                        startActivity(intent_classify);
                        finish();
                    }
                }
                break;
        }
    }


    @Override//此处需要注意requestCode 值的编写 一些失败或者不正常的情况需要处理
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // resultCode is not checked; each case acts on whatever data the returned intent carries.
        switch (requestCode) {
            case 4148:  //查看大图浏览结果
                if (intent != null) {
                    ArrayList<String> filePath = intent
                            .getStringArrayListExtra("M_LIST");
                    if (filePath != null) {
                        // The viewer's list replaces the current one completely, and the strip is
                        // rebuilt so that thumbnails match the new list.
                        photo_filelist.clear();
                        photo_filelist.addAll(filePath);
                        ll_horiz_preview.removeAllViews();
                        for (int i = 0; i < photo_filelist.size(); i++) {
                            showPhotoPreview(photo_filelist.get(i), i);
                        }
                        // The switch is made visible first and showPicCount then settles it,
                        // hiding it again if the returned list is empty.
                        photo_switch.setVisibility(View.VISIBLE);
                        showPicCount();
                        if (photo_filelist.isEmpty()) {
                            hidePannel();
                        }
                    }
                }
                break;
            case PHOTO_REQUEST_GALLERY://从相册中获取
                if (intent != null) {

                    ArrayList<String> photos = intent.getStringArrayListExtra("photos");
                    if (photos != null && photos.size() > 0) {
                        // Picked paths are appended to the photos already taken, without the
                        // duplicate check that saveFile applies, and every thumbnail is rebuilt.
                        photo_filelist.addAll(photos);
                        ll_horiz_preview.removeAllViews();
                        for (int i = 0; i < photo_filelist.size(); i++) {
                            showPhotoPreview(photo_filelist.get(i), i);
                        }
                        photo_switch.setVisibility(View.VISIBLE);
                        showPicCount();
                        if (photo_filelist.isEmpty()) {
                            hidePannel();
                        }
                    }
                }
                break;
            // Unlike the album case, this appends only thumbnails for the new paths and leaves the
            // existing strip in place.
            case 4102: //多选返回
                if (intent != null) {
                    ArrayList<String> photos = intent.getStringArrayListExtra("photos");
                    if (photos != null && photos.size() > 0) {

                        for (int i = 0; i < photos.size(); i++) {
                            photo_filelist.add(photos.get(i));
                            showPhotoPreview(photos.get(i), i);
                        }
                        photo_switch.setVisibility(View.VISIBLE);
                        showPicCount();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false consumes nothing, so touch events still reach the other handlers.
        return false;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}

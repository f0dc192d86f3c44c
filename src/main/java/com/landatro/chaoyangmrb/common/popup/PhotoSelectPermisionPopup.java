/*
 * Full-screen dimmed popup that offers camera, gallery or cancel, and each choice dismisses it
 * first. Gallery starts PhotosActivity for a result with request code 8200. Camera first checks
 * for camera hardware and then for permission, and on success starts CameraActivity for a result
 * with code 8199. On API 23 and up a denied permission triggers a runtime request with code 8201,
 * while on older versions it shows an alert pointing to the app's permission settings. The flag
 * set through setTagFlag goes to both activities under Constant.CUSTOMCAMERA_TAGFLAG.
 */
package com.landatro.chaoyangmrb.common.popup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.others.ui.CameraActivity;
import com.landatro.chaoyangmrb.others.ui.PhotosActivity;
import com.landatro.chaoyangmrb.utils.PermissionUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;

public class PhotoSelectPermisionPopup extends PopupWindow{

    /**
     * Held as an Activity because startActivityForResult and requestPermissions are called on it,
     * so results come back to that activity.
     */
    private Activity context;
    private View contentView;

    private int cameraPermission;
    /**
     * Sent as an extra to both the camera and gallery activities; setTagFlag must be called before
     * the user taps for a new value to be used.
     */
    private String customCameraTagFlag="";
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;

    public PhotoSelectPermisionPopup(Activity context) {
        this.context=context;
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Semi-transparent ARGB fill behind the full-screen content; a non-null background also
        // lets the outside-touch setting work.
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));
        this.setContentView(LayoutInflater.from(context).inflate(
                R.layout.popup_photo_select, null));
        this.setAnimationStyle(R.style.bottomToTopAnim);

        initListener();
    }

    private void initListener(){
        contentView=getContentView();

        //点击外面，弹窗消失
        View rootView=contentView.findViewById(R.id.root_view);
        // Returning false dismisses the popup without consuming the touch.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return false;
            }
        });

        contentView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // Runtime permission requests exist only from API 23, so older versions take the
                // path that can only inform the user.
                if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
                    checkUserPermission();
                }else{
                    checkUserPermissionLowApi();
                }

            }
        });
        contentView.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, PhotosActivity.class);
                intent.putExtra(Constant.CUSTOMCAMERA_TAGFLAG, customCameraTagFlag);
                // The picked photo arrives in the host activity's onActivityResult with request
                // code 8200.
                context.startActivityForResult(intent, 8200);
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void openCustomCamera(){
        Intent intent_camera = new Intent(context,CameraActivity.class);
        intent_camera.putExtra(Constant.CUSTOMCAMERA_TAGFLAG, customCameraTagFlag);
        // The capture result arrives in the host activity's onActivityResult with request code
        // 8199.
        context.startActivityForResult(intent_camera, 8199);
    }

    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 判断是否有相机
     * @param context
     * @return
     */
    private boolean checkCameraHardWare(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Checks only that the device reports a camera feature; permission is checked separately
        // by the callers.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            //这个表示当前设备有相机
            return true;
        } else{
            //这个表示没有检测到相机
            return false;
        }
    }

    /**
     * 6.0及以上获取相机权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkUserPermission(){
        // The result is compared with PackageManager's granted and denied constants, and a value
        // matching neither branch leads to no action.
        cameraPermission = PermissionUtils.cameraPermissionCheck(context); // PERMISSION_GRANTED:0  ; PERMISSION_DENIED:-1
        if(checkCameraHardWare(context)){
            //检测权限
            if (cameraPermission == PackageManager.PERMISSION_DENIED) {
                // The camera is not opened here; the user's answer arrives in the activity's
                // onRequestPermissionsResult under code 8201.
                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, 8201);
            }else if(cameraPermission == PackageManager.PERMISSION_GRANTED){
                openCustomCamera();
            }else if(cameraPermission == 4096){

            }
        }else{
            ToastUtils.showToast("未检测到相机");
        }
    }

    /**
     * 低于6.0获取相机权限
     */
    private void checkUserPermissionLowApi(){
        cameraPermission = PermissionUtils.cameraPermissionCheck(context); // PERMISSION_GRANTED:0  ; PERMISSION_DENIED:-1
        if(checkCameraHardWare(context)){
            // Without runtime requests the user can only be told to grant access in the system
            // settings, so the dialog has no action beyond closing.
            if (cameraPermission == PackageManager.PERMISSION_DENIED) {
                //弹窗提示用户需要访问系统权限
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle("获取拍照权限失败")
                        .setMessage("请尝试在手机应用权限管理中打开权限")
                        .setPositiveButton("确定",null)
                        .show();
            }else if(cameraPermission == PackageManager.PERMISSION_GRANTED){
                openCustomCamera();
            }else if(cameraPermission == 4096){

            }
        }else{
            ToastUtils.showToast("未检测到相机");
        }
    }

    /**
     * Overwrites the flag for every later camera or gallery launch from this popup.
     */
    public void setTagFlag(String customCameraTagFlag){
        this.customCameraTagFlag = customCameraTagFlag;
    }

}

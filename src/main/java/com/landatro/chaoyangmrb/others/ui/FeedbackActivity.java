/*
 * Feedback form that sends text, an optional contact entry and photos to the
 * "/app/system/feedback" endpoint as one JSON body. Photos arrive through several activity
 * results, which append to or replace fileList and push it into FeedbackAdapter. The grid is drawn
 * from that adapter, and the adapter's list is also what gets submitted. A camera permission grant
 * (8201) opens CameraActivity for request 8199. With no tag flag, CameraActivity returns its paths
 * under "filelist", and case 8199 adds them to fileList. Touching the root view leaves the
 * adapter's delete mode.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.others.adapter.FeedbackAdapter;
import com.landatro.chaoyangmrb.utils.BitmapUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.SoftInputUtils;
import com.dorredor.frame.utils.encrypt.DeviceUtiles;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_feedback_content;
    private EditText et_contact_means;
    private GridView gv_photos;
    private TitleBarView title_bar;
    private ImageButton btnLeft;
    private TextView rightText;
    private LinearLayout ll_root_view;
    private FeedbackAdapter feedbackAdapter;
    /**
     * Files gathered from every picker and camera return; the same list is handed to the adapter
     * by reference through setData.
     */
    private ArrayList<File> fileList = new ArrayList<File>();

    @Override
    protected int getLayoutView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initWidget() {
        ll_root_view = (LinearLayout) findViewById(R.id.ll_root_view);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);

        btnLeft = title_bar.getBtnLeft();
        rightText = title_bar.getRightText();

        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        et_contact_means = (EditText) findViewById(R.id.et_contact_means);
        gv_photos = (GridView) findViewById(R.id.gv_photos);

        feedbackAdapter = new FeedbackAdapter(FeedbackActivity.this);
        feedbackAdapter.setRootView(ll_root_view);
        gv_photos.setAdapter(feedbackAdapter);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData and initListener use title_bar, btnLeft, rightText and ll_root_view, so
        // initWidget must have bound those views before they run.
        initWindow();
        initData();
        initListener();
    }

    private void initData() {
        title_bar.setTitleText("意见反馈");
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setRightText("提交");
    }

    private void initListener() {
        btnLeft.setOnClickListener(this);
        rightText.setOnClickListener(this);
        ll_root_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the form turns off the grid's delete mode and redraws the grid.
                // Returning false lets the touch carry on to the views underneath.
                if (feedbackAdapter != null) {
                    boolean isDelete = feedbackAdapter.isDelete();
                    if (isDelete) {
                        feedbackAdapter.setIsDelete(false);
                        feedbackAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either action, so it does not stay up over a leaving
        // screen or during submission.
        SoftInputUtils.hideSoftInputForced(this, v);
        switch (v.getId()) {
            case R.id.title_tv_right:
                submitToServer();
                break;
            case R.id.title_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            // Picked paths are appended to the photos already held, so repeated picks add up.
            case 8200:
                if (intent != null) {
                    ArrayList<String> photoPathList = intent.getStringArrayListExtra("photos");
                    if (photoPathList != null && photoPathList.size() > 0) {
                        for (String path : photoPathList) {
                            File file = new File(path);
                            fileList.add(file);
                        }
                        feedbackAdapter.setData(fileList);
                    }
                }
                break;
            case 4148: //查看大图浏览结果
                if (intent != null) {
                    // This local list shadows the field. It is filled from the viewer's "M_LIST"
                    // and then copied into the field, replacing its contents. For example,
                    // deleting one of three photos in the viewer leaves two.
                    ArrayList<File> fileList = new ArrayList<File>();
                    ArrayList<String> filePath = intent.getStringArrayListExtra("M_LIST");
                    for (int i = 0; i < filePath.size(); i++) {
                        File file = new File(filePath.get(i));
                        fileList.add(file);
                    }

                    this.fileList.clear();
                    this.fileList.addAll(fileList);
                    feedbackAdapter.setData(this.fileList);
                }
                break;
            // Reads the "filelist" extra that CameraActivity sets when it was started without a
            // tag flag.
            case 8199: //自定义拍照返回
                if (intent != null) {
                    ArrayList<String> filelist = intent.getStringArrayListExtra("filelist");
                    if (filelist != null && filelist.size() > 0) {
                        for (String s : filelist) {
                            File file = new File(s);
                            fileList.add(file);
                        }
                        feedbackAdapter.setData(fileList);
                    }
                }
                break;
            case 4112:
                if (intent != null) {
                    ArrayList<String> filelist = intent
                            .getStringArrayListExtra("filelist");
                    for (String s : filelist) {
                        File file = new File(s);
                        fileList.add(file);
                    }
                    feedbackAdapter.setData(fileList);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 8201://相机权限
                // On a grant the camera opens and the method returns early, which skips the denial
                // dialog below.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent_camera = new Intent(this, CameraActivity.class);
                    startActivityForResult(intent_camera, 8199);

                    return;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Runs for any request code, including codes passed to super, whenever the first result is
        // a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            new AlertDialog.Builder(this).setTitle("获取拍照权限失败")
                    .setMessage("请尝试在手机应用权限管理中打开权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }


    private void submitToServer() {
        String userId = MainApplication.getCurrentUserId();
        // A missing user id is sent as an empty string, so the "userId" key is always present in
        // the JSON.
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        String devicePlat = DeviceUtiles.getBrandAndModel(this);
        String contactMethod = et_contact_means.getText().toString();
        String content = et_feedback_content.getText().toString().trim();

        StringEntity stringEntity = null;
        // Reads the adapter's list rather than the field, so only the photos still shown in the
        // grid are uploaded.
        ArrayList<File> fileList = feedbackAdapter.getFileList();
        // The content is trimmed but the contact entry is not. A submission is refused only when
        // there is neither text nor a photo, so photo-only feedback goes through.
        if (content.equals("") && (fileList == null || fileList.size() == 0)) {
            ToastUtils.showToast("请填写意见反馈内容");
        } else {

            JSONObject json = new JSONObject();
            JSONArray jsonArray = null;
            if (fileList != null && fileList.size() > 0) {

                jsonArray = new JSONArray();
                for (int i = 0; i < fileList.size(); i++) {
                    File file = fileList.get(i);
                    // Each file is reduced to a thumbnail and compressed, then Base64-encoded with
                    // NO_WRAP so the string has no line breaks inside the JSON.
                    Bitmap thumbBmp = BitmapUtil.getThumbBmp(file);
                    byte[] bytes = BitmapUtil.compressImage(thumbBmp, 300); // 压缩图片
                    String image = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    jsonArray.put(image);
                }
            }
            try {
                json.put("userId", userId);
                json.put("devicePlat", devicePlat);
                json.put("contactMethod", contactMethod);
                json.put("content", content);
                // When there are no photos, jsonArray is still null, and org.json's put with a
                // null value drops the key, so "files" is left out of the body.
                json.put("files", jsonArray);
                json.put("version", MainApplication.APP_VERSION_NAME);

                // The body is encoded with Constant.URIEncoding, while the response handler
                // decodes as utf-8.
                stringEntity = new StringEntity(json.toString(), Constant.URIEncoding);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpHelper.post(FeedbackActivity.this, UrlWrapper.getRequestUrl("/app/system/feedback",
                    new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                    new BaseEntryResponse("utf-8") {
                        @Override
                        public void success(BaseEntry baseEntry) {
                            ToastUtils.showToast("反馈成功");
                            FeedbackActivity.this.finish();
                        }
                    });
        }
    }
}

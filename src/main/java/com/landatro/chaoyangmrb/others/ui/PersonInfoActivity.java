/*
 * Shows the logged-in user's avatar, login name and mobile number, and sends taps to screens that
 * change the avatar, name, phone or password. The avatar is read from a local file named after the
 * start of the user id when that file exists, and otherwise UserIconTask loads it from the
 * head-icon URL. A new avatar comes back from ImageCropActivity as a file path; it is shown at
 * once and uploaded as a rotated, compressed, Base64 string in JSON, and a success posts an
 * EventBus message. The name and phone screens share request code 4103 and are told apart by their
 * result codes.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.imagezoomcrop.ImageCropActivity;
import com.landatro.chaoyangmrb.common.popup.PhotoSelectPopup;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.utils.BitmapUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.extras.Base64;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b/>描        述：  个人中心
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView title_bar;
    private RelativeLayout rl_userIcon;
    private RelativeLayout rl_userName;
    private TextView tv_user_name;
    private RelativeLayout rl_phoneNo;
    private TextView tv_phoneNo;
    private RelativeLayout rl_password;
    private ImageView iv_userIcon;

    private LinearLayout ll_root_view;
    /**
     * A new popup is created on each avatar tap, and this field keeps the latest one.
     */
    private PhotoSelectPopup photoSelectPopup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initWindow();
        super.onCreate(savedInstanceState);
        initData();
        initListener();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_person_info;
    }

    @Override
    public void initWidget() {
        ll_root_view = (LinearLayout) findViewById(R.id.ll_root_view);
        rl_userIcon = (RelativeLayout) findViewById(R.id.rl_userIcon);
        iv_userIcon = (ImageView) findViewById(R.id.iv_userIcon);
        rl_userName = (RelativeLayout) findViewById(R.id.rl_userName);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        rl_phoneNo = (RelativeLayout) findViewById(R.id.rl_phoneNo);
        tv_phoneNo = (TextView) findViewById(R.id.tv_phoneNo);
        rl_password = (RelativeLayout) findViewById(R.id.rl_password);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
    }

    private void initData() {
        // 初始化标题栏
        title_bar.setTitleText(R.string.personInfo);
        title_bar.setBtnLeft(R.mipmap.nav_back);
        User currentUser = MainApplication.getCurrentUser();
        if (currentUser != null) {
            // 用户头像地址
            String userIconUrl = UrlWrapper.getHeadIcon(currentUser.getHeadIcon(), false);
            // 用户头像名称
            String userId = currentUser.getUserId();
            int idLength = 6;
            // The id is cut to at most six characters, and shorter ids are kept whole so substring
            // stays in range. For example, "12345678" gives "userIcon123456.jpg" and "abc" gives
            // "userIconabc.jpg".
            String iconId = userId.substring(0, userId.length() < idLength ? userId.length() : idLength);
            String userIconName = "userIcon" + iconId + ".jpg";
            File userIconFile = new File(AppConfig.getUserIconPath(), userIconName);
            // 本地已有用户头像加载本地头像，否则网络请求用户头像
            if (userIconFile.exists()) {
                // The existing file is decoded on the calling thread, while the network path hands
                // the URL and target ImageView to UserIconTask.
                Bitmap bitmap = BitmapFactory.decodeFile(userIconFile.getAbsolutePath());
                iv_userIcon.setImageBitmap(bitmap);
            } else {
                new UserIconTask(userIconUrl, iv_userIcon).execute();
            }
            // These texts are set only when a current user exists. Otherwise the views keep
            // whatever the layout holds.
            tv_user_name.setText(currentUser.getLoginName());
            tv_phoneNo.setText(currentUser.getMobile());
        }
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        rl_userIcon.setOnClickListener(this);
        rl_userName.setOnClickListener(this);
        rl_phoneNo.setOnClickListener(this);
        rl_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            // 拍照或从本地获取图片
            case R.id.rl_userIcon:
                // 弹出popRoot
                photoSelectPopup = new PhotoSelectPopup(this);
                photoSelectPopup.show(ll_root_view);
                // The listener is set after show. The chosen menu action is passed on as the
                // "ACTION" extra, and the crop result returns under 4368.
                photoSelectPopup.setClickMenuListener(new PhotoSelectPopup.ClickMenuListener() {
                    @Override
                    public void onClickMenu(String action) {
                        // 跳转到ImageCropActivity
                        Intent intent = new Intent(PersonInfoActivity.this, ImageCropActivity.class);
                        intent.putExtra("ACTION", action);
                        startActivityForResult(intent, 4368);
                    }
                });
                break;
            case R.id.rl_userName:
                // The name sent is the one on screen, so it already includes any change applied
                // from an earlier 4103 result.
                String username = tv_user_name.getText().toString();
                Intent intent_userName = new Intent(this, AlterUsernameActivity.class);
                intent_userName.putExtra("username", username);
                startActivityForResult(intent_userName, 4103);
                break;
            case R.id.rl_phoneNo:
                // The phone is read from the User object, not from tv_phoneNo, and it falls back
                // to an empty string when no user is set.
                String mobile = "";
                User currentUser = MainApplication.getCurrentUser();
                if (currentUser != null) {
                    mobile = currentUser.getMobile();
                }
                Intent intent_mobile = new Intent(this, AlterUserPhoneActivity.class);
                intent_mobile.putExtra("phone", mobile);
                // This uses the same request code as the name screen. onActivityResult separates
                // them by result code: 4104 for name and 8208 for phone.
                startActivityForResult(intent_mobile, 4103);
                break;
            case R.id.rl_password:
                // No result is requested, because nothing on this screen shows the password.
                startActivity(new Intent(this, AlterUserPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 4103:
                // Result codes other than 4104 and 8208, such as a plain back press, leave both
                // texts unchanged.
                switch (resultCode) {
                    case 4104:
                        if (intent != null) {
                            String new_username = intent.getStringExtra("new_username");
                            tv_user_name.setText(new_username);
                        }
                        break;
                    case 8208:
                        if (intent != null) {
                            String new_user_phone = intent.getStringExtra("new_user_phone");
                            tv_phoneNo.setText(new_user_phone);
                        }
                        break;
                }
                break;
            case 4368:
                if (resultCode == RESULT_OK) {
                    // 获取拍照剪切后的url
                    String imageCropPath = intent.getStringExtra("image-path");
                    saveUserIconToServer(imageCropPath);
                    Bitmap bitmap = BitmapFactory.decodeFile(imageCropPath);
                    iv_userIcon.setImageBitmap(bitmap);
                } else {
                    if (intent != null) {
                        String error_msg = intent.getStringExtra("error_msg");
                        ToastUtils.showToast(error_msg);
                    }
                }
                break;
        }
    }

    /**
     * 上传修改的用户头像
     *
     * @param url 本地路径
     */
    private void saveUserIconToServer(String url) {
        String userId = MainApplication.getCurrentUserId();
        String headIcon = "";
        // An empty or null path sends nothing. The image is decoded, turned by the angle
        // BitmapUtil reads from the file, and compressed with the argument 150 before encoding.
        if (!TextUtils.isEmpty(url)) {
            try {
                JSONObject json = new JSONObject();

                Bitmap bitmap = BitmapFactory.decodeFile(url);
                int degree = BitmapUtil.readPictureDegree(url);
                byte[] bytesByBitmap = BitmapUtil.compressImage(BitmapUtil.rotaingImageView(degree, bitmap), 150);
                if (bytesByBitmap != null) {
                    // NO_WRAP keeps line breaks out of the JSON string. If
                    // compression returns null, an empty headIcon is still sent.
                    headIcon = Base64.encodeToString(bytesByBitmap, Base64.NO_WRAP);
                }
                json.put("userId", userId);
                json.put("headIcon", headIcon);
                StringEntity stringEntity = new StringEntity(json.toString(), Constant.URIEncoding);
                HttpHelper.post(this, UrlWrapper.getRequestUrl("/app/user/modify_headicon", new String[]{}, new String[]{}), stringEntity,
                        ContentType.APPLICATION_JSON.toString(), new BaseEntryResponse("utf-8") {
                            @Override
                            public void success(BaseEntry baseEntry) {
                                // This message is posted from the success callback only, while
                                // iv_userIcon already shows the new picture whatever the upload
                                // outcome.
                                EventBusMessage eventBusMessage = new EventBusMessage(3);// 通知更新用户头像
                                eventBusMessage.setUpdateUserIcon(true);
                                EventBus.getDefault().post(eventBusMessage);
                            }
                        });
            } catch (JSONException e) {
                // Only json.put can throw JSONException here. It is printed and not shown to the
                // user.
                e.printStackTrace();
            }
        }
    }
}

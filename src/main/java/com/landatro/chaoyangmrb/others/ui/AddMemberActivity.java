/*
 * Collects a member name, checks it, and sends it with the current user id to the patient-add
 * endpoint when the title bar's right text is tapped. On success the returned pid and patientName
 * go to a non-cancelable dialog and are posted on the default EventBus. Both dialog buttons close
 * this screen and MemberManageActivity. The positive button first stores the pid and name through
 * SPUtils and opens the React Native screen for card binding. The save text is disabled while a
 * request is in flight and re-enabled when it succeeds or fails.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.rn.MyReactNativeActivity;
import com.landatro.chaoyangmrb.utils.DesAlgorithm;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.appManager.StackManager;
import com.dorredor.frame.utils.SPUtils;
import com.dorredor.frame.utils.SoftInputUtils;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function：新增成员及绑卡
 */
public class AddMemberActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView title_bar;
    private EditText et_name;
    /**
     * Built on the first successful save and reused after that; the button listeners are attached
     * again every time it is shown.
     */
    private AlertDialog alertDialog;
    private View dialogAddMemberSuccess;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls use title_bar, so they must run after initWidget has looked up the views.
        initData();
        initListener();
    }

    @Override
    protected int getLayoutView() {
        dialogAddMemberSuccess = LayoutInflater.from(this).inflate(R.layout.dialog_add_member_success, null);
        return R.layout.activity_add_member;
    }

    @Override
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        et_name = (EditText) findViewById(R.id.et_name);
    }


    private void initData() {
        title_bar.setTitleText(R.string.addMember);
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setRightText("保存");
        // The right text acts as the save button, so it has to accept clicks for addMemberToServer
        // to be reachable.
        title_bar.getRightText().setClickable(true);
        SoftInputUtils.hideSoftInputMay(this);
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        title_bar.getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_tv_right:
                addMemberToServer();
                break;
            // These ids belong to the success dialog's layout, whose buttons get their own
            // listeners in afterAddMemberSuccess.
            case R.id.btn_negative:
                ToastUtils.showToast("稍后绑定");
                break;
            case R.id.btn_positive:
                ToastUtils.showToast("立即绑定");
                break;
        }
    }

    /**
     * 保存新增成员到服务器
     */
    private void addMemberToServer() {
        String userId = MainApplication.getCurrentUserId();
        // Trimming makes a name of only spaces count as empty, so it gets the empty-name message.
        String patientName = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(patientName)) {
            ToastUtils.showToast("姓名不能为空");
        } else if (!StringUtil.isRealname(patientName)) {
            ToastUtils.showToast("姓名格式不正确");
        } else {
            // Parameter names and values are paired by index, so userId goes with userId and
            // patientName goes with the trimmed name.
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/patient/add##1.2.0##"
                    , new String[]{"userId","patientName"}
                    , new String[]{userId,patientName}), new BaseEntryResponse(Constant.URIEncoding) {
                @Override
                public void onStart() {
                    // Blocks a second tap from sending a duplicate add request while this one is
                    // pending.
                    title_bar.getRightText().setClickable(false);
                }
                @Override
                public void success(BaseEntry baseEntry) {
                    // The data is expected to be a JSON object string; optString gives an empty
                    // string for a missing pid or patientName.
                    String data = baseEntry.getData();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String pid = jsonObject.optString("pid");
                        String patientName = jsonObject.optString("patientName");
                        // The dialog is shown before the event is posted, and both use the pid and
                        // name that the server returned.
                        afterAddMemberSuccess(pid,patientName);
                        EventBusMessage eventBusMessage =new EventBusMessage();
                        // Subscribers use what equal to 1 to recognise a newly added member.
                        eventBusMessage.setWhat(1);
                        eventBusMessage.setPid(pid);
                        eventBusMessage.setPatientName(patientName);
                        EventBus.getDefault().post(eventBusMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    title_bar.getRightText().setClickable(true);
                    SoftInputUtils.hideSoftInputForced(AddMemberActivity.this,title_bar.getBtnRight());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                    title_bar.getRightText().setClickable(true);
                    SoftInputUtils.hideSoftInputForced(AddMemberActivity.this,title_bar.getBtnRight());
                }
            });
        }
    }

    /**
     * 新增成员成功之后弹出绑卡提示
     */
    private void afterAddMemberSuccess(String pid,String patientName) {
        if (alertDialog==null){
            alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .create();
        }
        // show() comes first because AlertDialog installs its own content when first shown, which
        // would replace a view set earlier.
        alertDialog.show();
        // The lookups of btn_negative and btn_positive that follow search this custom layout.
        alertDialog.getWindow().setContentView(R.layout.dialog_add_member_success);
        alertDialog.getWindow().findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // StackManager closes the MemberManageActivity instance as well as this screen.
                StackManager.getAppManager().finishActivity(MemberManageActivity.class);
                finish();
            }
        });
        alertDialog.getWindow().findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The React Native screen is started before this activity and MemberManageActivity
                // are finished.
                bindCardFromRN(pid,patientName);
                alertDialog.dismiss();
                StackManager.getAppManager().finishActivity(MemberManageActivity.class);
                finish();
            }
        });
    }

    /**
     * 通过H5跳转绑卡
     * @param isBind 是否是立即绑定，false为稍后绑定
     */
    private void bindCardFromH5(boolean isBind,String pid, String patientName) {
        StringBuffer stringBuffer = new StringBuffer();
        String userId = MainApplication.getCurrentUserId();
        stringBuffer.append("userId=").append(userId).append("&pid=").append(pid);
        if (!TextUtils.isEmpty(patientName)){
            stringBuffer.append("&patientName=").append(patientName);
        }
        String params = stringBuffer.toString();
        try {
            String des = DesAlgorithm.encrypt(params, "DES_KEY_");
            String bindCardUrl = UrlWrapper.getBindCardUrl(isBind,new String[]{"parameter"},new String[]{des});
            Intent intent_bindCard = new Intent(this,HtmlActivity.class);
            intent_bindCard.putExtra("urlType",11);
            intent_bindCard.putExtra("url",bindCardUrl);
            startActivity(intent_bindCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 通过RN跳转绑卡
     */
    private void bindCardFromRN(String pid, String patientName) {
        // The keys and values are joined without quotes; for example pid 7 and name Wang give
        // {pid:7,patientName:Wang}.
        String json = "{pid:" + pid + ",patientName:" + patientName + "}";
        SPUtils.put(MainApplication.getContext(), Constant.ADDMEMBER_TO_BINDCARDFROM_RN,json);
        // Both preference values are written before startActivity, so they are already in place
        // when MyReactNativeActivity starts.
        SPUtils.put(MainApplication.getContext(),"RNModuleEnter","bandCard");
        Intent intent = new Intent(this, MyReactNativeActivity.class);
        startActivity(intent);
    }
}

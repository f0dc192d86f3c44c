/*
 * Shows the scanned images of one examination report in a swipeable pager with a page counter, and
 * lets the user share a link to the report. onCreate reads the record from the intent, sets up the
 * title bar, adapter and share panel, wires the listeners, and then requests the report's image
 * list from the server. On success the response is parsed into a wrapper whose hospital number,
 * resource flag and image list feed the adapter; the counter and the share button appear only when
 * that list has entries. Sharing builds an encrypted parameter string into a link, hands it to
 * WeChat, QQ or an email app, and posts a share record to the server.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.UrlUtils;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.popup.SharePanelPopup;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.mr.adapter.PhysicalScanAdapter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.PhysicalImageInfo;
import com.landatro.chaoyangmrb.mr.vo.PhysicalImageInfoWrapper;
import com.landatro.chaoyangmrb.utils.BitmapUtil;
import com.landatro.chaoyangmrb.utils.DesAlgorithm;
import com.landatro.chaoyangmrb.utils.TencentUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.landatro.chaoyangmrb.utils.WxUtils;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.net.URLEncoder;
import java.util.List;

public class PhysicalExaminationScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "clinicVisitRecord" extra; supplies the query values for the image request,
     * the share link and the share record.
     */
    private ClinicVisitRecord clinicVisitRecord;

    private LinearLayout ll_root_view;
    private TitleBarView title_bar;
    private ImageButton btnLeft;
    /**
     * Both are assigned in initTitleBar, which initData calls; initListener dereferences them, so
     * initData must run before initListener.
     */
    private ImageButton btnRight;

    private ViewPager vp_viewPager;
    private PhysicalScanAdapter physicalScanAdapter;
    private PhysicalImageInfoWrapper physicalImageInfoWrapper;
    /**
     * Set only in the request callback and null until then, which parseShareUrl treats as having
     * no link.
     */
    private List<PhysicalImageInfo> docrowkeyList;
    private SharePanelPopup sharePanelPopup;
    private Button btn_page;
    private IWXAPI mWxapi;
    private Tencent mTencent;
    /**
     * A millisecond timestamp created by each parseShareUrl call and sent again in the share
     * record that follows, so a link and its record carry one id.
     */
    private String share_id;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_physicalexamscan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clinicVisitRecord = (ClinicVisitRecord) getIntent().getExtras().getSerializable("clinicVisitRecord");
        initData();
        initListener();

        // Issued last, after the listeners exist, so the callback can update the counter and the
        // share button.
        getPhysicalImageDocRowkeyByServer();
    }

    @Override
    public void initWidget() {
        ll_root_view = (LinearLayout) findViewById(R.id.ll_root_view);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        vp_viewPager = (ViewPager) findViewById(R.id.vp_viewPager);
        btn_page = (Button) findViewById(R.id.btn_page);
    }

    private void initData() {
        initTitleBar();
        title_bar.setTitleText(R.string.physical_examination);

        if (physicalScanAdapter == null) {
            physicalScanAdapter = new PhysicalScanAdapter(this);
        }
        vp_viewPager.setAdapter(physicalScanAdapter);
        sharePanelPopup = new SharePanelPopup(this);
    }

    private void getPhysicalImageDocRowkeyByServer() {
        String hospitalNo = clinicVisitRecord.getHospitalNo();
        String patientId = clinicVisitRecord.getPatientId();
        String patientName = clinicVisitRecord.getRelationship();
        // Query names and values are paired by position, so patientName takes the record's
        // relationship value; the response data string is parsed with fastjson into
        // PhysicalImageInfoWrapper.
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/medicalCheckup/get_medical_report##1.0.5##", new String[]{"hospitalNo", "patientId", "patientName"}, new String[]{hospitalNo, patientId, patientName}), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                physicalImageInfoWrapper = JSON.parseObject(data, PhysicalImageInfoWrapper.class);
                showPhysicalImageUI();

                // 得到响应的docrowkey 列表
                docrowkeyList = physicalImageInfoWrapper.getDocrowkeyList();
                // With a missing or empty list the counter and the share button stay hidden, so
                // sharing is offered only when at least one image exists; switchPageIndex(1) shows
                // "1/N" for the first page.
                if (docrowkeyList != null && docrowkeyList.size() > 0) {
                    switchPageIndex(1);
                    btn_page.setVisibility(View.VISIBLE);
                    btnRight.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showPhysicalImageUI() {
        String hospitalNo = physicalImageInfoWrapper.getHospitalNo();
        String resourceFlag = physicalImageInfoWrapper.getResourceFlag();
        // Reads the list from the wrapper rather than the field, because the callback calls this
        // before it assigns docrowkeyList.
        List<PhysicalImageInfo> docrowkeyList = physicalImageInfoWrapper.getDocrowkeyList();
        physicalScanAdapter.setData(hospitalNo, resourceFlag, docrowkeyList);
    }

    private void initListener() {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        vp_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades the counter while swiping: halfway between pages the offset is 0.5, so
                // alpha is 0.5, and it returns to 1 when the page settles.
                btn_page.setAlpha(1.0f - positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based and the counter is one-based, so selecting position 2
                // of 3 images shows "3/3".
                switchPageIndex(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sharePanelPopup.setShareItemClickListener(new SharePanelPopup.ShareItemClickListener() {
            @Override
            public void onShareItemClick(View v) {
                // The link is built before the channel is chosen, so the shared link and the
                // server record carry the same share_id; it is an empty string if the image list
                // has not loaded.
                String shareUrl = parseShareUrl();
                switch (v.getId()) {
                    // 微信
                    case R.id.tv_share_weixin: {
                        // The WeChat API handle is registered on the first WeChat share and kept
                        // in mWxapi for later ones.
                        if (mWxapi == null) {
                            mWxapi = WxUtils.registToWx(MainApplication.getContext());
                        }
                        WXWebpageObject wxWebpage = new WXWebpageObject();
                        wxWebpage.webpageUrl = shareUrl;
                        WXMediaMessage msg = new WXMediaMessage(wxWebpage);
                        msg.title = getResources().getString(R.string.share_title_physical_examination);
                        msg.description = getResources().getString(R.string.share_content);
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
                        msg.thumbData = BitmapUtil.compressImage(bmp, 300);
                        //将ShareWebObj用SendMessageToWx.Req封装，
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "weixin";
                        req.message = msg;
                        // WXSceneSession sends to a single chat; the moments branch below differs
                        // only in its transaction tag, WXSceneTimeline and platform code "2".
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        //微信分享,开放SDK回调事件
                        WxUtils.wxapi.sendReq(req);
                        // Any "&reportName=1" part in the link is removed only from the copy
                        // recorded on the server, while the shared link keeps it. Platform codes
                        // are 1 chat, 2 moments, 3 QQ and 4 email.
                        shareUrl = shareUrl.replace("&reportName=1", "");
                        addShareRecordToServer(shareUrl, "1");
                    }
                    break;
                    // 朋友圈
                    case R.id.tv_share_circle: {
                        if (mWxapi == null) {
                            mWxapi = WxUtils.registToWx(MainApplication.getContext());
                        }
                        WXWebpageObject wxWebpage = new WXWebpageObject();
                        wxWebpage.webpageUrl = shareUrl;
                        WXMediaMessage msg = new WXMediaMessage(wxWebpage);
                        msg.title = getResources().getString(R.string.share_title_physical_examination);
                        msg.description = getResources().getString(R.string.share_content);
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
                        msg.thumbData = BitmapUtil.compressImage(bmp, 300);
                        //将ShareWebObj用SendMessageToWx.Req封装，
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "circle";
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        //微信分享,开放SDK回调事件
                        WxUtils.wxapi.sendReq(req);
                        shareUrl = shareUrl.replace("&reportName=1", "");
                        addShareRecordToServer(shareUrl, "2");
                    }
                    break;
                    // QQ
                    case R.id.tv_share_qq: {
                        // Each branch records the share right after handing it off, without
                        // waiting for the target app's result.
                        shareToTencent(shareUrl);
                        shareUrl = shareUrl.replace("&reportName=1", "");
                        addShareRecordToServer(shareUrl, "3");
                    }
                    break;
                    // 邮件
                    case R.id.tv_share_email: {
                        shareToEmail(shareUrl);
                        shareUrl = shareUrl.replace("&reportName=1", "");
                        addShareRecordToServer(shareUrl, "4");
                    }
                    break;
                }
            }
        });
// 监听PopUpWindow的消失事件
        sharePanelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 透明度设为完全显示
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Undoes the 0.7 dimming applied when the panel was shown, however the panel is
                // closed.
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left: {
                finish();
            }
            break;
            case R.id.title_btn_right: {
                // 显示shareView
                sharePanelPopup.show(ll_root_view);
                // 透明度设为70%
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
            }
            break;
        }
    }

    /**
     * Posts a JSON body with the current user and patient ids, the share_id from the latest
     * parseShareUrl call, the visit id as doc_index_id, the link and the platform code; the
     * callback only runs the base success handling.
     */
    private void addShareRecordToServer(String shareUrl, String platform) {
        String visitId = clinicVisitRecord.getVisitId();
        String uid = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("pid", pid);
        jsonObject.put("share_id", share_id);
        jsonObject.put("doc_index_id", visitId);
        jsonObject.put("share_url", shareUrl);
        jsonObject.put("share_plat", platform);

        // The entity carries the same JSON text that is logged, encoded with Constant.URIEncoding
        // and sent as application/json.
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), Constant.URIEncoding);
        String requestBody = jsonObject.toString();
        Logger.i("=============add_share_record_request_body:" + requestBody);
        HttpHelper.post(this, UrlWrapper.getRequestUrl("/app/shareCtrl/add_share_record##1.0.5##", new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {
                super.success(baseEntry);
            }
        });
    }

    /**
     * Shares a web link to QQ using req_type 1, the link as targetUrl, the title and summary
     * strings, and an icon URL read from shared preferences (an empty string if none is stored).
     * Only errors reach the user, as a toast.
     */
    private void shareToTencent(String shareUrl) {
        if (mTencent == null) {
            mTencent = TencentUtils.createInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);// 支持类型： DEFAULT IMAGE AUDIO APP
        bundle.putString("targetUrl", shareUrl);//点击分享链接跳转的链接(必填项，可接受随机shareUrl)
        String shareTitle = getResources().getString(R.string.share_title_physical_examination);
        bundle.putString("title", shareTitle);
        String shareIcon = (String) SPUtils.get(PhysicalExaminationScanActivity.this, Constant.SHARE_ICON, "");
        bundle.putString("imageUrl", shareIcon);
        bundle.putString("summary", getResources().getString(R.string.share_content));//分享的内容（选填）
        mTencent.shareToQQ(PhysicalExaminationScanActivity.this, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showToast("Error:" + uiError.toString());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void shareToEmail(String shareUrl) {
        String shareTitle = getResources().getString(R.string.share_title_physical_examination);

        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, and the body is
        // the share text, a line break and the link; if no app can handle it, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + "\r\n" + "点击查看:  " + shareUrl);
        startActivity(intent);
    }

    /**
     * Returns an empty string unless the record, the wrapper and the image list are all present.
     * Otherwise it joins hospital, patient, data-source and report fields and the first image's
     * row key into a query-style string, adds a fresh share_id, encrypts it with DesAlgorithm and
     * puts the result in the share URL's single "parameter" argument.
     */
    private String parseShareUrl() {
        String shareUrl = "";
        if (clinicVisitRecord != null && physicalImageInfoWrapper != null && docrowkeyList != null) {
            String hospitalNo = clinicVisitRecord.getHospitalNo();
            String patientName = clinicVisitRecord.getRelationship();
            Integer dataResource = clinicVisitRecord.getDataResoure();
            String patientId = clinicVisitRecord.getPatientId();
            String resourceFlag = physicalImageInfoWrapper.getResourceFlag();
            String reportType = physicalImageInfoWrapper.getReportType();
            // Only the first image's row key goes into the link; the share button that leads here
            // is made visible only when the list has at least one entry.
            PhysicalImageInfo physicalImageInfo = docrowkeyList.get(0);
            String docRowkey = physicalImageInfo.getIMG_ROWKEY();

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("ip_server=").append(UrlUtils.getServerUrlDNS());
            stringBuffer.append("&hospitalNo=").append(hospitalNo);
            stringBuffer.append("&app=").append(AppConfig.APP);
            stringBuffer.append("&resourceFlag=").append(resourceFlag);
            stringBuffer.append("&docrowkey=").append(docRowkey);
            stringBuffer.append("&partner=").append("jh100000");
            stringBuffer.append("&dataResource=").append(dataResource);
            stringBuffer.append("&reportType=").append(reportType);
            stringBuffer.append("&patientName=").append(patientName);
            stringBuffer.append("&patientId=").append(patientId);
            stringBuffer.append("&pageVersion=1.0.0");

            share_id = String.valueOf(System.currentTimeMillis());
            stringBuffer.append("&share_id=").append(share_id);

            String params = stringBuffer.toString();
            // An exception during encryption or URL building is printed and leaves shareUrl as an
            // empty string.
            try {
                Logger.i("====分享参数明文:" + params);
                String enparams = DesAlgorithm.encrypt(params, "12345678");
                Logger.i("====分享参数密文:" + enparams);
                Logger.i("====分享参数密文:urlEncoder:" + URLEncoder.encode(enparams, "UTF-8"));
                shareUrl = UrlWrapper.getShareUrl(new String[]{"parameter"}, new String[]{enparams});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return shareUrl;
    }

    private void switchPageIndex(int page) {
        // Renders "current/total", so page 2 of 5 images gives "2/5"; docrowkeyList must be set
        // before this runs.
        btn_page.setText(page + "/" + docrowkeyList.size());
    }

    private void initTitleBar() {
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.mipmap.nav_share);
        btnLeft = title_bar.getBtnLeft();
        btnRight = title_bar.getBtnRight();
        // The share button starts INVISIBLE, which keeps its layout space, and becomes visible
        // only once images arrive.
        btnRight.setVisibility(View.INVISIBLE);
    }
}

/*
 * Drives the home tab: an ad banner, a list of hospital services, the current patient's name and
 * card count, and the latest visit, prescription and physical exam, with taps routed to the
 * matching screens. initView binds the views first. initData then sets up the collapsing header
 * and starts three HttpHelper requests. Their success callbacks fill the shared fields adList,
 * serviceInfoList and patient and redraw through the show…UI methods, while setListener wires the
 * taps. The patient comes from the server when a network type is reported and from CacheUtils
 * otherwise, and each server reply is written back to that cache. A custom record returned by
 * NewMedicineActivity is packed into JSON with Base64 images by the inner UpLoadTask and posted,
 * after which matching rows of the report classification table are deleted.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaselazyFragment;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.home.adapter.LoopPagerAdapter;
import com.landatro.chaoyangmrb.home.adapter.ServiceAdapter;
import com.landatro.chaoyangmrb.home.vo.Advertisement;
import com.landatro.chaoyangmrb.home.vo.LastPhysical;
import com.landatro.chaoyangmrb.home.vo.Patient;
import com.landatro.chaoyangmrb.home.vo.ServiceInfo;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.chaoyangmrb.mr.ui.MRecordDetailsActivity;
import com.landatro.chaoyangmrb.mr.ui.NewMedicineActivity;
import com.landatro.chaoyangmrb.mr.ui.PhysicalExaminationActivity;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.CustomDocInfo;
import com.landatro.chaoyangmrb.mr.vo.CustomMrInfo;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.mr.vo.RecipeData;
import com.landatro.chaoyangmrb.others.ui.HtmlActivity;
import com.landatro.chaoyangmrb.others.ui.HtmlActivity2;
import com.landatro.chaoyangmrb.rn.MyReactNativeActivity;
import com.landatro.chaoyangmrb.utils.BitmapUtil;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DesAlgorithm;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SPUtils;
import com.dorredor.frame.utils.encrypt.SystemBarUtils;
import com.dorredor.frame.view.CircleIndicator;
import com.dorredor.frame.view.CollapsingLayout;
import com.dorredor.frame.view.HeaderScrollHelper;
import com.dorredor.frame.view.LoopViewPager;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.extras.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so one onClick switch serves every view registered in setListener. It
 * implements ScrollableContainer so the CollapsingLayout, given this fragment in initData, can ask
 * getScrollableView for the inner view to follow.
 */
public class HomeFragment extends BaselazyFragment implements View.OnClickListener, HeaderScrollHelper.ScrollableContainer {
    private CollapsingLayout collapsingLayout;
    private ScrollView scrollView;
    private LoopViewPager loopViewPager;
    private CircleIndicator circleIndicator;
    private LoopPagerAdapter loopPagerAdapter;
    private ListView lv_service;
    private RelativeLayout rl_bindCard;
    private TextView tv_memberName;
    private TextView tv_cardCount;
    private RelativeLayout rl_customMr;
    private RelativeLayout rl_healthRecord;
    private RelativeLayout rl_drugRemind;
    private RelativeLayout rl_cardShow;
    private View statusBar_fill;
    private ImageButton titleBar_msg;
    private View titleBar_bg;
    private Button titleBar_navigation;
    /**
     * Filled only by getAdPageByServer; the first ad list in initData is a separate local
     * variable, so this field stays null until the server replies.
     */
    private List<Advertisement> adList;
    /**
     * Set from the service reply and read only by showServiceUI.
     */
    private List<ServiceInfo> serviceInfoList;
    /**
     * Current patient, from the server or the cache; null until one of them returns, so most click
     * paths check it before use.
     */
    private Patient patient;
    /**
     * Read once when the fragment object is created, so the service and patient requests send that
     * id; healthRecordFromH5 reads the id afresh instead.
     */
    String userId = MainApplication.getCurrentUserId();
    /**
     * Sent as the serviceVersion query parameter of both the service and patient requests.
     */
    String serviceVersion = "1.2.0";
    private View include_titleBar;
    private RelativeLayout rl_health_archives;
    private RelativeLayout rl_lastVisit;
    private TextView tv_lastVisit_date;
    private TextView tv_lastVisit_title;
    private TextView tv_lastVisit_des;
    private RelativeLayout rl_lastDrug;
    private TextView tv_lastDrug_date;
    private TextView tv_lastDrug_des;
    private RelativeLayout rl_lastPhysical;
    private TextView tv_lastPhysical_date;
    private TextView tv_lastPhysical_des;
    /**
     * Set from outside through setActivity; null until then, which is why the title-bar sync,
     * drawer button and registration prompt check it.
     */
    private MainActivity mainActivity;
    private RelativeLayout rl_bindCard_blank_waiting;
    private Button btn_bindCard_waiting;
    private RelativeLayout rl_bindCard_blank;
    private Button btn_bindCard;
    private FrameLayout fl_bindCard_blank;
    /**
     * Used with memoryInfo by UpLoadTask to read the system low-memory flag before each image; the
     * same MemoryInfo object is refilled on every check.
     */
    ActivityManager activityManager = (ActivityManager) MainApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * Created on the first post-registration prompt and reused on later ones.
     */
    private AlertDialog alertDialog;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        // Every lookup goes through convertView, so this must run after the base class inflates
        // getLayoutId's layout; all views used by initData, setListener and the UI methods are
        // assigned here.
        statusBar_fill = convertView.findViewById(R.id.statusBar_fill);
        titleBar_bg = convertView.findViewById(R.id.titleBar_bg);
        titleBar_msg = (ImageButton) convertView.findViewById(R.id.titleBar_msg);
        collapsingLayout = (CollapsingLayout) convertView.findViewById(R.id.collapsingLayout);
        scrollView = (ScrollView) convertView.findViewById(R.id.scrollView);
        loopViewPager = (LoopViewPager) convertView.findViewById(R.id.loopViewPager);
        circleIndicator = (CircleIndicator) convertView.findViewById(R.id.circleIndicator);
        titleBar_navigation = (Button) convertView.findViewById(R.id.titleBar_navigation);

        lv_service = (ListView) convertView.findViewById(R.id.lv_service);
        include_titleBar = convertView.findViewById(R.id.include_titleBar);

        tv_memberName = (TextView) convertView.findViewById(R.id.tv_memberName);
        tv_cardCount = (TextView) convertView.findViewById(R.id.tv_cardCount);

        rl_bindCard = (RelativeLayout) convertView.findViewById(R.id.rl_bindCard);
        rl_customMr = (RelativeLayout) convertView.findViewById(R.id.rl_customMr);
        rl_healthRecord = (RelativeLayout) convertView.findViewById(R.id.rl_healthRecord);
        rl_drugRemind = (RelativeLayout) convertView.findViewById(R.id.rl_drugRemind);
        rl_cardShow = (RelativeLayout) convertView.findViewById(R.id.rl_cardShow);
        //第一行
        rl_health_archives = (RelativeLayout) convertView.findViewById(R.id.rl_health_archives);

        rl_lastVisit = (RelativeLayout) convertView.findViewById(R.id.rl_lastVisit);
        tv_lastVisit_date = (TextView) convertView.findViewById(R.id.tv_lastVisit_date);
        tv_lastVisit_title = (TextView) convertView.findViewById(R.id.tv_lastVisit_title);
        tv_lastVisit_des = (TextView) convertView.findViewById(R.id.tv_lastVisit_des);

        rl_lastDrug = (RelativeLayout) convertView.findViewById(R.id.rl_lastDrug);
        tv_lastDrug_date = (TextView) convertView.findViewById(R.id.tv_lastDrug_date);
        tv_lastDrug_des = (TextView) convertView.findViewById(R.id.tv_lastDrug_des);

        rl_lastPhysical = (RelativeLayout) convertView.findViewById(R.id.rl_lastPhysical);
        tv_lastPhysical_date = (TextView) convertView.findViewById(R.id.tv_lastPhysical_date);
        tv_lastPhysical_des = (TextView) convertView.findViewById(R.id.tv_lastPhysical_des);

        fl_bindCard_blank = (FrameLayout) convertView.findViewById(R.id.fl_bindCard_blank);
        rl_bindCard_blank = (RelativeLayout) convertView.findViewById(R.id.rl_bindCard_blank);
        btn_bindCard = (Button) convertView.findViewById(R.id.btn_bindCard);

        rl_bindCard_blank_waiting = (RelativeLayout) convertView.findViewById(R.id.rl_bindCard_blank_waiting);
        btn_bindCard_waiting = (Button) convertView.findViewById(R.id.btn_bindCard_waiting);
    }

    @Override
    protected void initData() {
        collapsingLayout.setCurrentScrollableContainer(this);
        int statusHeight = SystemBarUtils.getStatusHeight(context);
        // 48 dp converted to pixels for the title bar; at density 3.0 that is 144 px, so with a 72
        // px status bar the KitKat-and-later offset is 216 px.
        int titleBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // From KitKat on, statusBar_fill is sized to the status bar in setFillStatusBarHeight, so
        // the header stops collapsing below both bars; older versions count only the title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            collapsingLayout.setTopOffset(titleBarHeight + statusHeight);
        } else {
            collapsingLayout.setTopOffset(titleBarHeight);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setFillStatusBarHeight();
        }

        // Both start fully transparent; the scroll listener in setListener raises their alpha as
        // the header collapses.
        statusBar_fill.setAlpha(0);
        titleBar_bg.setAlpha(0);

        // The flag is raised after registration and cleared when the message button is tapped; it
        // chooses between the new-message and plain icons.
        boolean isNewReport = (boolean) SPUtils.get(context, "report_push", false);
        if (isNewReport) {
            titleBar_msg.setImageResource(R.drawable.vector_menu_message_new_24);
        } else {
            titleBar_msg.setImageResource(R.drawable.vectort_menu_message_24);
        }

        // One local image ad is shown at once so the pager and loopPagerAdapter exist before any
        // reply; setListener depends on that adapter, and getAdPageByServer later replaces it with
        // the server list.
        List<Advertisement> adList = new ArrayList<>();
        int[] adPictures = new int[]{R.mipmap.ad_replace};
        for (int picRes : adPictures) {
            Advertisement advertisement = new Advertisement();
            advertisement.setPicRes(picRes);
            advertisement.setTargetUrl("http://www.ad.example/");
            adList.add(advertisement);
        }
        showAdPageUI(adList);
        getAdPageByServer();
        getHospitalServiceByServer();
        // An empty network type is taken as offline, so the patient is read from the cache;
        // otherwise it is fetched and the cache refreshed on success.
        if (TextUtils.isEmpty(NetUtils.GetNetworkType(context))) {
            getMemberInfoByCache();
        } else {
            getMemberInfoBySever();
        }
    }

    //加载广告页
    public void getAdPageByServer() {
        // The location code and the versioned path go through UrlWrapper, which builds the request
        // URL from the parallel name and value arrays.
        String locationCode = "MB_AN_HP_400686312";
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/getAdvert##1.2.0##", new String[]{"locationCode"},
                new String[]{locationCode}), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry baseEntry) {
                // 获取返回的Data
                String data = baseEntry.getData();
                // Stores the parsed list and rebuilds the pager with a new adapter, which also
                // installs the listener that opens the tapped ad in HtmlActivity.
                adList = JSON.parseArray(data, Advertisement.class);
                showAdPageUI(adList);
            }
        });
    }

    //加载核心服务
    public void getHospitalServiceByServer() {
        String pid = MainApplication.getCurrentPid();
        // userId    pid   serviceVersion
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/hospital_service/all##1.0.0.1##", new String[]{"userId", "pid", "serviceVersion"},
                new String[]{userId, pid, serviceVersion}), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry baseEntry) {
                // 获取返回的Data
                String data = baseEntry.getData();
                // Each reply makes showServiceUI build a fresh ServiceAdapter rather than update
                // the old one.
                serviceInfoList = JSON.parseArray(data, ServiceInfo.class);
                showServiceUI();
            }
        });
    }

    //获取用户信息
    public void getMemberInfoBySever() {
        String pid = MainApplication.getCurrentPid();
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/patient/getInfos##1.0.0.1##", new String[]{"userId", "pid", "serviceVersion"},
                new String[]{userId, pid, serviceVersion}), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry baseEntry) {
                // 获取返回的Data
                String data = baseEntry.getData();
                // The parsed patient is shown at once, the registration prompt may follow, and the
                // cache write runs on a plain background thread so disk work stays off the UI
                // thread; getMemberInfoByCache and the card row read what it saves.
                patient = JSON.parseObject(data, Patient.class);
                showMemberInfoUI();
                //主页跳转，注册产生
                if (mainActivity != null && mainActivity.isFromRegist()) {
                    // Only right after registration: the message icon is marked new and the
                    // bind-card prompt appears; the prompt's buttons clear the activity's
                    // registration flag so later fetches do not raise it again.
                    SPUtils.put(context, "report_push", true);
                    titleBar_msg.setImageResource(R.drawable.vector_menu_message_new_24);
                    dialogBindCardFromRegist();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CacheUtils.saveCurrentPatient(patient);
                    }
                }).start();
            }
        });
    }

    private void getMemberInfoByCache() {
        // May be null when nothing was saved; showMemberInfoUI then leaves the screen unchanged.
        patient = CacheUtils.getCurrentPatient();
        showMemberInfoUI();
    }

    /**
     * Does nothing while patient is null. It writes the name into this fragment's title bar and
     * into the record and doctor fragments' bars reached through mainActivity. It then chooses
     * between the three recent-record rows and the blank bind-card area by card count.
     */
    private void showMemberInfoUI() {
        if (patient != null) {
            String name = patient.getName();
            int cardCount = patient.getCardCount();
            if (titleBar_navigation != null) {
                titleBar_navigation.setText(name);
            }
            if (mainActivity != null && mainActivity.getMrFragment().getTitleBar_navigation() != null) {
                mainActivity.getMrFragment().getTitleBar_navigation().setText(name);
            }
            if (mainActivity != null && mainActivity.getDoctorFragment().getTitleBar_navigation() != null) {
                mainActivity.getDoctorFragment().getTitleBar_navigation().setText(name);
            }

            if (tv_memberName != null) {
                tv_memberName.setText(name);
            }
            if (tv_cardCount != null) {
                tv_cardCount.setText(String.valueOf(cardCount));
            }

            // With at least one card the blank area is hidden first and each row is shown or
            // hidden by whether its record exists; the check after the three rows may bring the
            // blank area back in its waiting form.
            if (cardCount > 0) {
                if (fl_bindCard_blank != null) {
                    fl_bindCard_blank.setVisibility(View.GONE);
                }
                //gone空白UI  首页小记录显示  分别 判空
                ClinicVisitRecord lastClinicVisit = patient.getLastClinicVisit();
                if (lastClinicVisit == null) {
                    rl_lastVisit.setVisibility(View.GONE);
                } else {
                    if (rl_lastVisit != null) {
                        rl_lastVisit.setVisibility(View.VISIBLE);
                    }
                    String startDateTime = lastClinicVisit.getStartDateTime();
                    if (tv_lastVisit_date != null) {
                        tv_lastVisit_date.setText(startDateTime);
                    }
                    String diagnosis = lastClinicVisit.getDiagnosis();
                    // Empty fields get fixed fallback texts, so with neither hospital nor
                    // department the line reads "暂无医院|暂无科室".
                    if (TextUtils.isEmpty(diagnosis)) {
                        diagnosis = "暂无诊断结果";
                    }
                    if (tv_lastVisit_title != null) {
                        tv_lastVisit_title.setText(diagnosis);
                    }
                    String hospitalName = lastClinicVisit.getHospitalName();
                    if (TextUtils.isEmpty(hospitalName)) {
                        hospitalName = "暂无医院";
                    }
                    String visitDept = lastClinicVisit.getVisitDept();
                    if (TextUtils.isEmpty(visitDept)) {
                        visitDept = "暂无科室";
                    }
                    String des = hospitalName + "|" + visitDept;
                    if (tv_lastVisit_des != null) {
                        tv_lastVisit_des.setText(des);
                    }
                }

                RecipeData lastDrug = patient.getLastDrug();
                if (lastDrug == null) {
                    rl_lastDrug.setVisibility(View.GONE);
                } else {
                    if (rl_lastDrug != null) {
                        rl_lastDrug.setVisibility(View.VISIBLE);
                    }
                    String lastDrugsDate = lastDrug.getLastDrugsDate();
                    if (tv_lastDrug_date != null) {
                        tv_lastDrug_date.setText(lastDrugsDate);
                    }
                    // Drug names are joined with ";" and no trailing separator: ["A","B","C"]
                    // gives "A;B;C", one name gives just that name, and an empty list leaves the
                    // text empty.
                    String des = "";
                    List<String> drugs = lastDrug.getDrugs();
                    for (int i = 0; i < drugs.size(); i++) {
                        String drug = drugs.get(i);
                        if (i == drugs.size() - 1) {
                            des += drug;
                        } else {
                            des += drug + ";";
                        }
                    }
                    if (tv_lastDrug_des != null) {
                        tv_lastDrug_des.setText(des);
                    }
                }

                LastPhysical lastPhysical = patient.getLastMedical();
                if (lastPhysical == null) {
                    if (rl_lastPhysical != null) {
                        rl_lastPhysical.setVisibility(View.GONE);
                    }
                } else {
                    if (rl_lastPhysical != null) {
                        rl_lastPhysical.setVisibility(View.VISIBLE);
                    }
                    String checkinTime = lastPhysical.getCheckinTime();
                    if (tv_lastPhysical_date != null) {
                        tv_lastPhysical_date.setText(checkinTime);
                    }
                    String hospitalName = lastPhysical.getHospitalName();
                    String testAppointmentType = lastPhysical.getTestAppointmentType();
                    // Hospital and appointment type are joined with "-", without the fallback
                    // texts used for the visit row.
                    String des = hospitalName + "-" + testAppointmentType;
                    if (tv_lastPhysical_des != null) {
                        tv_lastPhysical_des.setText(des);
                    }
                }

                // 三条记录都没有时显示等待数据的空白页
                if (rl_lastVisit != null && rl_lastDrug != null && rl_lastPhysical != null) {
                    // Compares the visibility just set above, so the waiting panel appears exactly
                    // when the patient has cards but none of the three records; its button
                    // refetches the patient.
                    if (rl_lastVisit.getVisibility() == View.GONE && rl_lastDrug.getVisibility() == View.GONE && rl_lastPhysical.getVisibility() == View.GONE) {
                        if (fl_bindCard_blank != null) {
                            fl_bindCard_blank.setVisibility(View.VISIBLE);
                        }
                        if (rl_bindCard_blank != null) {
                            rl_bindCard_blank.setVisibility(View.GONE);
                        }
                        if (rl_bindCard_blank_waiting != null) {
                            rl_bindCard_blank_waiting.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                // With no cards all three rows are hidden and the blank area shows its bind-card
                // panel instead of the waiting one.
                if (rl_lastVisit != null) {
                    rl_lastVisit.setVisibility(View.GONE);
                }
                if (rl_lastDrug != null) {
                    rl_lastDrug.setVisibility(View.GONE);
                }
                if (rl_lastPhysical != null) {
                    rl_lastPhysical.setVisibility(View.GONE);
                }
                if (fl_bindCard_blank != null) {
                    fl_bindCard_blank.setVisibility(View.VISIBLE);
                }
                if (rl_bindCard_blank_waiting != null) {
                    rl_bindCard_blank_waiting.setVisibility(View.GONE);
                }
                if (rl_bindCard_blank != null) {
                    rl_bindCard_blank.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    private void showServiceUI() {
        // context is null when the fragment is not attached, for instance when a reply arrives
        // after it was left; then nothing is built.
        if (context != null) {
            ServiceAdapter serviceAdapter = new ServiceAdapter(context);
            lv_service.setAdapter(serviceAdapter);
            serviceAdapter.setData(serviceInfoList);
        }
    }

    /**
     * Builds a new adapter on each call and ties the indicator to the pager again, so a later call
     * fully replaces the earlier list and its click listener.
     */
    private void showAdPageUI(final List<Advertisement> adList) {
        if (context != null) {
            loopPagerAdapter = new LoopPagerAdapter(context, adList);
            loopViewPager.setAdapter(loopPagerAdapter);
            circleIndicator.setViewPager(loopViewPager);

            loopPagerAdapter.setOnLoopPagerClickListener(new LoopPagerAdapter.OnLoopPagerClickListener() {
                @Override
                public void onLoopPagerClick(String targetUrl) {
                    Intent intent = new Intent(context, HtmlActivity.class);
                    //设值urlType广告10
                    intent.putExtra("urlType", 10);
                    intent.putExtra("url", targetUrl);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void setListener() {
        titleBar_msg.setOnClickListener(this);
        rl_customMr.setOnClickListener(this);
        rl_healthRecord.setOnClickListener(this);
        rl_bindCard.setOnClickListener(this);
        rl_drugRemind.setOnClickListener(this);
        rl_cardShow.setOnClickListener(this);
        titleBar_navigation.setOnClickListener(this);
        include_titleBar.setOnClickListener(this);
        rl_health_archives.setOnClickListener(this);
        rl_lastVisit.setOnClickListener(this);
        rl_lastDrug.setOnClickListener(this);
        rl_lastPhysical.setOnClickListener(this);
        btn_bindCard.setOnClickListener(this);
        btn_bindCard_waiting.setOnClickListener(this);
        collapsingLayout.setOnScrollListener(new CollapsingLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // The banner moves at half the scroll distance for a parallax effect; integer
                // division drops the remainder, so 101 gives 50.
                loopViewPager.setTranslationY(currentY / 2);
                // Float division gives the collapsed share: currentY 120 of maxY 240 gives 0.5,
                // and the bars are fully opaque once currentY reaches maxY.
                float alpha = 1f * currentY / maxY;
                statusBar_fill.setAlpha(alpha);
                titleBar_bg.setAlpha(alpha);
            }
        });
        // The empty listener goes on whichever adapter is current; the next showAdPageUI call,
        // such as the server ad reply, builds a new adapter whose listener opens the ad.
        // loopPagerAdapter must already be set by showAdPageUI when this runs.
        loopPagerAdapter.setOnLoopPagerClickListener(new LoopPagerAdapter.OnLoopPagerClickListener() {
            @Override
            public void onLoopPagerClick(String targetUrl) {


            }
        });

        //点击服务栏事件
        lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is taken from the list's adapter by position; its URL and service name
                // go to HtmlActivity with urlType 9.
                ServiceInfo serviceInfo = (ServiceInfo) lv_service.getAdapter().getItem(position);
                String targetUrl = serviceInfo.getTargetUrl();
                Logger.i("====================服务" + "  targetUrl:" + targetUrl);
                Intent intent = new Intent(context, HtmlActivity.class);
                intent.putExtra("url", targetUrl);
                //urlType  9首页服务
                intent.putExtra("urlType", 9);
                intent.putExtra("home_service_title", serviceInfo.getServiceName());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Two ids share the bind-card path; the card row opens the card list only when the cached
        // patient has cards.
        switch (view.getId()) {
            case R.id.btn_bindCard:
                bindCardFromRN();
                break;
            case R.id.rl_bindCard:
                bindCardFromRN();
                break;
            case R.id.rl_customMr:
                Intent intent_mr = new Intent(context, NewMedicineActivity.class);
                // Request code 8212 is matched in onActivityResult, which starts the upload of the
                // record this screen returns.
                startActivityForResult(intent_mr, 8212);
                break;

            case R.id.rl_healthRecord:
                //H5
                healthRecordFromH5();
                break;

            case R.id.rl_drugRemind:
                // Ignored until a patient is loaded; the RNModuleEnter preference names the module
                // the React Native screen is opened for, and bindCardFromRN writes "bandCard"
                // under the same key.
                if (patient != null) {
                    SPUtils.put(MainApplication.getContext(), "RNModuleEnter", "drugRemind");
                    Intent intent = new Intent(context, MyReactNativeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_cardShow:
               // Reads the cached patient rather than the field, so the count is whatever
               // getMemberInfoBySever last saved.
               int cardCount = CacheUtils.getCurrentPatient().getCardCount();
               if (cardCount > 0) {
                   Intent intent = new Intent(context, CardManagerActivity.class);
                   startActivity(intent);
               } else {
                   bindCardFromRN();
               }
                break;
            case R.id.rl_health_archives:
                Intent intent_archives = new Intent(context, HealthArchivesActivity.class);
                startActivity(intent_archives);
                break;
            case R.id.rl_lastVisit:
                // 进入就诊记录详情页
                ClinicVisitRecord clinicVisitRecord = patient.getLastClinicVisit();
                if (clinicVisitRecord != null){
                    Intent intent = new Intent(context, MRecordDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.rl_lastDrug:
                // 进入原始处方扫描件页
                if (patient.getLastDrug() != null && patient.getLastDrug().getDrugs().size() > 0) {
                    ArrayList<DocIndex> docIndexs = patient.getLastDrug().getDocIndexs();
                    Intent intent = new Intent(context, DiagnoseReportScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("docIndexes", docIndexs);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.rl_lastPhysical:
                // 体检报告详情页
                if (patient.getLastMedical() != null) {
                    // The physical exam is repackaged as a ClinicVisitRecord. The check-in time
                    // becomes the start time and the appointment type the diagnosis. The patient's
                    // name and id number fill the relationship and next-of-kin fields, and the
                    // data source is set to 1.
                    LastPhysical lastMedical = patient.getLastMedical();
                    ClinicVisitRecord lastPhysical = new ClinicVisitRecord();
                    lastPhysical.setStartDateTime(lastMedical.getCheckinTime());
                    lastPhysical.setHospitalName(lastMedical.getHospitalName());
                    lastPhysical.setDiagnosis(lastMedical.getTestAppointmentType());
                    lastPhysical.setRelationship(patient.getName());
                    lastPhysical.setNextOfKen(patient.getIdNo());
                    lastPhysical.setVisitId(lastMedical.getVisitId());
                    lastPhysical.setHospitalNo(lastMedical.getHospitalNo());
                    lastPhysical.setDataResoure(1);
                    lastPhysical.setPatientId(lastMedical.getPatientId());
                    Intent intent = new Intent(context, PhysicalExaminationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clinicVisitRecord", lastPhysical);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            //重新拉接口
            case R.id.btn_bindCard_waiting:
                // Same online or offline choice as initData, so the waiting panel can be refreshed
                // once records arrive.
                if (TextUtils.isEmpty(NetUtils.GetNetworkType(context))) {
                    getMemberInfoByCache();
                } else {
                    getMemberInfoBySever();
                }
                break;
            case R.id.titleBar_navigation:
                if (mainActivity != null) {
                    mainActivity.openDrawerLayout(Gravity.START);
                }
                break;
            case R.id.titleBar_msg:
                // Clears the stored flag and the icon before opening the message list, so both
                // stay cleared on return.
                SPUtils.put(context, "report_push", false);
                titleBar_msg.setImageResource(R.drawable.vectort_menu_message_24);
                Intent intent_msg = new Intent(context, MessageActivity.class);
                startActivity(intent_msg);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 8212 is handled; the upload starts only when the result holds at least one
        // file path, a non-empty visitId and the record info.
        switch (requestCode) {
            case 8212:
                if (data != null) {
                    final ArrayList<String> fileList = data.getStringArrayListExtra("fileList");
                    CustomMrInfo customMrInfo = (CustomMrInfo) data.getSerializableExtra("customMrInfo");
                    String visitId = data.getStringExtra("visitId");
                    if (fileList != null && fileList.size() > 0 && !TextUtils.isEmpty(visitId) && customMrInfo != null) {
                        new UpLoadTask(visitId, customMrInfo, fileList).execute();
                    }
                }
                break;
        }
    }

    /**
     * Builds the upload body off the UI thread in doInBackground and posts it in onPostExecute on
     * the UI thread; stringEntity carries the body between the two and stays null when there are
     * no files.
     */
    private class UpLoadTask extends AsyncTask {
        private String visitId;
        private CustomMrInfo customMrInfo;
        private ArrayList<String> fileList;
        private StringEntity stringEntity;

        public UpLoadTask(String visitId, CustomMrInfo customMrInfo, ArrayList<String> fileList) {
            this.visitId = visitId;
            this.customMrInfo = customMrInfo;
            this.fileList = fileList;
        }

        /**
         * Produces one record object holding a documents array with an entry for each kept file.
         * Each entry carries its classification, file type, the shared fields from the first
         * document info and the image as Base64.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            //1、打医疗记录单JSON
            if (fileList != null && fileList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("diagnosis", customMrInfo.getDiagnosis());
                jsonObject.put("doctorName", customMrInfo.getDoctorName());
                jsonObject.put("endDateTime", customMrInfo.getEndDateTime());
                jsonObject.put("hospitalName", customMrInfo.getHospitalName());
                jsonObject.put("hospitalNo", customMrInfo.getHospitalNo());
                jsonObject.put("pid", customMrInfo.getPid());
                jsonObject.put("startDateTime", customMrInfo.getStartDateTime());
                jsonObject.put("userId", customMrInfo.getUserId());
                jsonObject.put("visitDept", customMrInfo.getVisitDept());
                jsonObject.put("visitDeptCode", customMrInfo.getVisitDeptCode());
                jsonObject.put("visitType", customMrInfo.getVisitType());
                //2、打报告单jsonArray
                JSONArray jsonArray = new JSONArray();
                ArrayList<CustomDocInfo> documents = customMrInfo.getDoucuments();
                if (documents != null && documents.size() > 0) {
                    // Only the first document info supplies pid, hospital, visit type, user and
                    // start time for every file; with no document info the array stays empty but
                    // the record is still built and sent.
                    CustomDocInfo customDocInfo = documents.get(0);
                    ReportClassifyDbHelper dbHelper = new ReportClassifyDbHelper(context);
                    for (int i = 0; i < fileList.size(); i++) {
                        String filePath = fileList.get(i);
                        // After the helper lookup, the rows are compared by exact path and the
                        // first match sets the four classification values; a file with no row
                        // keeps empty strings and gets the type name "未分类".
                        Cursor cursor = dbHelper.selectByPath(filePath);
                        //获取报告单类型
                        String reportType = "";
                        String reportTypeName = "";
                        String reportClass = "";
                        String reportClassName = "";
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String cursorPath = cursor.getString(cursor.getColumnIndex("path"));
                                if (!TextUtils.isEmpty(cursorPath) && cursorPath.equals(filePath)) {
                                    reportType = cursor.getString(cursor.getColumnIndex("reportType"));
                                    reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                                    reportClass = cursor.getString(cursor.getColumnIndex("reportClass"));
                                    reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                                    break;
                                }
                            }
                            cursor.close();
                        }

                        JSONObject docJson = new JSONObject();
                        docJson.put("reportName", filePath);
                        docJson.put("reportType", reportType);
                        if (TextUtils.isEmpty(reportTypeName)) {
                            reportTypeName = "未分类";
                        }
                        docJson.put("reportTypeName", reportTypeName);
                        docJson.put("reportClass", reportClass);
                        docJson.put("reportClassName", reportClassName);
                        // The extension is whatever follows the last dot: "a/b/c.jpeg" gives
                        // "jpeg" and file type "1", "png" gives "2". The match is case-sensitive,
                        // so "JPG" or a path without a dot leaves the file type empty.
                        int dotIndex = filePath.lastIndexOf(".");
                        String extension = filePath.substring(dotIndex + 1, filePath.length());
                        String fileType = "";
                        switch (extension) {
                            case "jpg":
                            case "jpeg":
                                fileType = "1";
                                break;
                            case "png":
                                fileType = "2";
                                break;
                            default:
                                break;
                        }
                        docJson.put("fileType", fileType);
                        docJson.put("pid", customDocInfo.getPid());
                        docJson.put("hospitalNo", customDocInfo.getHospitalNo());
                        docJson.put("visitType", customDocInfo.getVisitType());
                        docJson.put("userId", customDocInfo.getUserId());
                        docJson.put("startDateTime", customDocInfo.getStartDateTime());
                        // Checked for every file: from index 3 on, a low-memory state drops the
                        // file completely, leaving it out of the array, and posts one toast on the
                        // UI thread per dropped file.
                        activityManager.getMemoryInfo(memoryInfo);
                        boolean lowMemory = memoryInfo.lowMemory;
                        // 内存不足时从第四张起跳过图片
                        if (i > 2 && lowMemory) {
                            if (mainActivity != null) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast("内存不足，部分图片未能上传");
                                    }
                                });
                            }
                        } else {
                            // The image is decoded, turned by its stored rotation and compressed
                            // through BitmapUtil with the limit 300, then encoded as Base64
                            // without line breaks; when compression returns null the entry is
                            // still added, only without "doc".
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            int degree = BitmapUtil.readPictureDegree(filePath);
                            bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
                            byte[] bytesByBitmap = BitmapUtil.compressImage(bitmap, 300);
                            if (bytesByBitmap != null) {
                                String docStr = Base64.encodeToString(bytesByBitmap, Base64.NO_WRAP);
                                docJson.put("doc", docStr);
                            }
                            docJson.put("visitId", visitId);
                            jsonArray.add(docJson);
                        }
                    }
                }
                jsonObject.put("doucuments", jsonArray);
                String json = jsonObject.toString();
                Logger.i("================图片上传参数：" + json);
                // The whole body is logged and wrapped in a string entity in the configured
                // encoding, ready for the post in onPostExecute.
                stringEntity = new StringEntity(json, Constant.URIEncoding);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (fileList != null && fileList.size() > 0) {
                // stringEntity is set only inside doInBackground's file branch, so no post is made
                // without files.
                if (stringEntity != null) {
                    //上传
                    HttpHelper.post(context, UrlWrapper.getRequestUrl("/app/clinic_visit/updateImgs##1.2.0##", new String[0], new String[0]), stringEntity,
                            ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse("utf-8") {
                                @Override
                                public void success(BaseEntry baseEntry) {
                                    //删除已上传记录
                                    String data = baseEntry.getData();
                                    // The reply lists the stored documents; each listed path has
                                    // its classification row removed, so rows left in the table
                                    // belong to files the reply did not list.
                                    List<CustomDocInfo> customDocInfoList = JSON.parseArray(data, CustomDocInfo.class);
                                    if (customDocInfoList != null && customDocInfoList.size() > 0) {
                                        ReportClassifyDbHelper dbHelper = new ReportClassifyDbHelper(context);
                                        for (CustomDocInfo customDocInfo : customDocInfoList) {
                                            String reportNamePath = customDocInfo.getReportNamePath();
                                            dbHelper.deleteByPath(reportNamePath);
                                        }
                                    }

                                }
                            });
                }
            }
            // The waiting dialog is dismissed whether or not a post was made; the post's reply
            // arrives later, after this runs.
            CustomedDialog.clearWaitInstanceDismiss();
        }
    }

    private void bindCardFromRN() {
        // Ignored until a patient is loaded; reached from both bind-card buttons, the card row
        // when there are no cards, and the post-registration prompt.
        if (patient != null) {
            SPUtils.put(MainApplication.getContext(), "RNModuleEnter", "bandCard");
            Intent intent = new Intent(context, MyReactNativeActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 健康档案H5 页面
     */
    private void healthRecordFromH5() {
        if (patient != null) {
            // Builds text like "userId=U&pid=P&hospitalNo=…&pageVersion=1.0.0&app=A", adding
            // patientName and idNo only when non-empty, then DES-encrypts the whole string and
            // passes it as the single "parameter" value.
            StringBuffer stringBuffer = new StringBuffer();
            String userId = MainApplication.getCurrentUserId();
            String pid = patient.getPid();
            String patientName = patient.getName();
            String idNo = patient.getIdNo();
            stringBuffer.append("userId=")
                    .append(userId)
                    .append("&pid=")
                    .append(pid)
                    .append("&hospitalNo=")
                    .append("400686312")
                    .append("&pageVersion=1.0.0")
                    .append("&app=")
                    .append(AppConfig.APP);
            if (!TextUtils.isEmpty(patientName)) {
                stringBuffer.append("&patientName=")
                        .append(patientName);
            }
            if (!TextUtils.isEmpty(idNo)) {
                stringBuffer.append("&idNo=")
                        .append(idNo);
            }
            String parameter = stringBuffer.toString();
            // If encryption or URL building throws, the trace is printed and no page opens.
            try {
                String des = DesAlgorithm.encrypt(parameter, "YOUR_DES_KEY");
                String healthRecordUrl = UrlWrapper.getHealthRecordUrl(new String[]{"parameter"}, new String[]{des});
                Intent intent = new Intent(context, HtmlActivity2.class);
                intent.putExtra("urlType", 12);
                intent.putExtra("url", healthRecordUrl);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dialogBindCardFromRegist() {
        // One instance is kept; it cannot be cancelled by back or outside taps, so one of the two
        // buttons must be pressed to leave it.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context).setCancelable(false).create();
        }
        alertDialog.show();
        // The layout is set on the window after show(), since an AlertDialog installs its own
        // content when first shown and would replace an earlier one.
        alertDialog.getWindow().setContentView(R.layout.dialog_regist_success);
        alertDialog.getWindow().findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons clear the activity's registration flag so later patient fetches do
                // not raise the prompt again; the positive button also starts card binding.
                mainActivity.setFromRegist(false);
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCardFromRN();
                mainActivity.setFromRegist(false);
                alertDialog.dismiss();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setFillStatusBarHeight() {
        // Gives the fill view exactly the status bar height, so the title bar below it starts
        // under the system bar.
        int statusHeight = SystemBarUtils.getStatusHeight(context);
        statusBar_fill.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusHeight));
    }

    @Override
    public View getScrollableView() {
        // Returned to the CollapsingLayout, which received this fragment as its container in
        // initData.
        return scrollView;
    }

    /**
     * Enables the title-bar sync, the drawer button, the registration prompt and the upload
     * toasts; until it is called those paths are skipped.
     */
    public void setActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * Returns the name button, which is null before initView runs.
     */
    public Button getTitleBar_navigation() {
        return titleBar_navigation;
    }

    public ImageButton getTitleBar_msg() {
        return titleBar_msg;
    }
}

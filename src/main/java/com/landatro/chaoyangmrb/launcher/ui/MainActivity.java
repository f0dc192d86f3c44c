/*
 * Runs the app's main screen: a three-page ViewPager (home, medical records, doctor) driven by a
 * bottom RadioGroup, a left navigation drawer listing the account's followed patients, and a right
 * drawer that holds swappable filter fragments. The patient list is fetched from the getAttentions
 * endpoint, saved through CacheUtils and always drawn from that cache by showMemberListUI.
 * Switching patient and several EventBus messages lead to refreshMrAndDoctorData, which resets
 * paging and filters in the fragments and reloads them. Startup registers for EventBus, starts the
 * network-state service, registers push aliases with the current user ID and checks the stored
 * login ticket with the server. initFragment must run before initData, because the pager adapter
 * is built from fragmentList.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.landatro.chaoyangmrb.common.service.NetworkStateService;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.doctor.ui.DoctorFragment;
import com.landatro.chaoyangmrb.home.adapter.MemberAdapter;
import com.landatro.chaoyangmrb.home.ui.HomeFragment;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.launcher.adapter.MainaActivityAdapter;
import com.landatro.chaoyangmrb.mr.ui.MRecordCategoryFragment;
import com.landatro.chaoyangmrb.mr.ui.MRecordFilterFragment;
import com.landatro.chaoyangmrb.mr.ui.MRecordFilterFragmentClass;
import com.landatro.chaoyangmrb.mr.ui.MRecordListFragment;
import com.landatro.chaoyangmrb.mr.ui.MRecordSideSlipCategoryFragment;
import com.landatro.chaoyangmrb.mr.ui.MrFragment;
import com.landatro.chaoyangmrb.mr.vo.FilterCondition;
import com.landatro.chaoyangmrb.others.ui.AddMemberActivity;
import com.landatro.chaoyangmrb.others.ui.FeedbackActivity;
import com.landatro.chaoyangmrb.others.ui.MemberManageActivity;
import com.landatro.chaoyangmrb.others.ui.PersonInfoActivity;
import com.landatro.chaoyangmrb.others.ui.SettingActivity;
import com.landatro.chaoyangmrb.others.ui.ShareManageActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.GeTuiPushUtils;
import com.landatro.chaoyangmrb.utils.MiPushUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.landatro.chaoyangmrb.utils.UmengAnalyticsUtils;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the user icon in the drawer header; every other view
 * gets its own anonymous listener in initListener.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created once in initFragment and kept here so EventBus handlers and refreshMrAndDoctorData
     * can call into them directly.
     */
    private DoctorFragment doctorFragment;
    private HomeFragment homeFragment;
    private MrFragment mrFragment;
    /**
     * Page order is home, records, doctor, which matches the index values 0, 1 and 2 used by the
     * radio listener and switchBottomTab.
     */
    private List<Fragment> fragmentList;
    private MainaActivityAdapter mainaActivityAdapter;
    private MemberAdapter memberAdapter;
    /**
     * Selected page, kept in sync by both the radio listener and onPageSelected.
     */
    private int index = 0;
    /**
     * Static so closeDrawerLayout can be called without an instance; it holds the drawer bound by
     * the most recent initWidget call.
     */
    private static DrawerLayout drawerLayout;
    /**
     * Fragment currently shown in the right drawer, set only by replaceSideSlipFragment and
     * checked on drawer close to decide which filter to post.
     */
    private Fragment currentSlideFragment;

    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private RadioButton rb_home;
    private RadioButton rb_mr;
    private RadioButton rb_doctor;

    /**
     * Read from the launching intent's "isFromRegist" extra, defaulting to false, and exposed to
     * other code through the getter and setter.
     */
    private boolean isFromRegist;
    private ImageView iv_userIcon;



    private ListView lv_member;
    private TextView tv_loginName;
    /**
     * The "add member" row, inflated once and added or removed by showMemberListUI depending on
     * the cached list size.
     */
    private View memberFooterView;
    NavigationView navigationView;

    /**
     * Becomes true only after the server accepts the stored ticket; set to false when no ticket is
     * stored.
     */
    private boolean ticket = false;


    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Runs before the layout is set, so the translucent status bar is in place when the
        // content view is inflated.
        setStateBarTranslucent();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromRegist = this.getIntent().getExtras().getBoolean("isFromRegist", false);
        // Fragments must exist before initData, which passes fragmentList to the pager adapter.
        initFragment();
        initData();
        initListener();
        // Paired with the unregister in onDestroy; onEventBus receives messages only while
        // registered.
        EventBus.getDefault().register(this);

        //启动监听网络变化的服务
        Intent intentService = new Intent(this, NetworkStateService.class);
        startService(intentService);

        //推送注册，别名为当前用户ID
        initMiPush();
        initGeTuiPush();

        setActivity(this);

        //检查更新
        checkUpdateInfo();

    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_main;
    }

    @Override
    public void initWidget() {
        // Also overwrites the static drawer reference, so closeDrawerLayout acts on this
        // activity's drawer.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        rb_mr = (RadioButton) findViewById(R.id.rb_mr);
        rb_doctor = (RadioButton) findViewById(R.id.rb_doctor);

        navigationView = (NavigationView) findViewById(R.id.navigationView);

        // The header is inflated and added at runtime, so its child views are found on the header
        // view and not through the activity's findViewById.
        View navigationHeaderView = LayoutInflater.from(this).inflate(R.layout.navigation_header, null);
        navigationView.addHeaderView(navigationHeaderView);
        iv_userIcon = (ImageView) navigationHeaderView.findViewById(R.id.iv_userIcon);
        lv_member = (ListView) navigationHeaderView.findViewById(R.id.lv_member);
        tv_loginName = (TextView) navigationHeaderView.findViewById(R.id.tv_loginName);
        memberFooterView = LayoutInflater.from(this).inflate(R.layout.view_add_member, null);
    }

    private void initData() {
        //禁止掉右边滑板
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        // Passing false lets a cached icon file be reused instead of downloading again.
        initUserInfo(false);
        switchBottomTab(index);


        if (mainaActivityAdapter == null) {
            mainaActivityAdapter = new MainaActivityAdapter(getSupportFragmentManager(), fragmentList);
        }
        viewPager.setAdapter(mainaActivityAdapter);
        viewPager.setCurrentItem(index, false);
        // With three pages, a limit of 2 keeps every page alive, so refresh calls reach fragments
        // whose views stay created.
        viewPager.setOffscreenPageLimit(2);

        if(memberAdapter == null){
            memberAdapter = new MemberAdapter(this);
        }

        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        lv_member.addFooterView(memberFooterView);
        lv_member.setAdapter(memberAdapter);
        // Draws the cached list right away; the server request on the next step replaces it when
        // it answers.
        showMemberListUI();

        getAttentionsByServer();

        checkTicket();
    }

    /**
     * Does nothing when there is no current user; when isUpdateUserIcon is true the cached file is
     * skipped and the icon is fetched from its URL.
     */
    private void initUserInfo(boolean isUpdateUserIcon) {
        int userIdLength = 6;
        User user = MainApplication.getCurrentUser();
        if (user != null) {
            String userId = user.getUserId();
            // Takes at most the first 6 characters: userId "12345678" gives "123456" and file
            // "userIcon123456.jpg", while "abc" gives "userIconabc.jpg".
            String tempUserId = userId.substring(0, userId.length() < userIdLength ? userId.length() : userIdLength);
            tv_loginName.setText(user.getLoginName());

            String userIconUrl = UrlWrapper.getHeadIcon(user.getHeadIcon(), false);
            //根据用户ID生成本地缓存的用户头像文件名
            String userIconName = "userIcon" + tempUserId + ".jpg";
            File userIconFile = new File(AppConfig.getUserIconPath(), userIconName);
            if (!isUpdateUserIcon && userIconFile.exists()) {//本地存在用户头像的缓存且用户没有上传用户头像
                Bitmap bitmap = BitmapFactory.decodeFile(userIconFile.getAbsolutePath());
                iv_userIcon.setImageBitmap(bitmap);
            } else {
                new UserIconTask(userIconUrl, iv_userIcon).execute();
            }
        }
    }

    /**
     * 各种对事件总线的监听操作
     *
     * @param eventBusMessage 监听的消息对象
     */
    @Subscribe
    public void onEventBus(EventBusMessage eventBusMessage) {
        // The integer code selects the refresh to run; codes outside 0 to 8 are ignored.
        int what = eventBusMessage.getWhat();
        switch (what) {
            case 0: {//切换用戶
                // Redraws from the cache only, with no server request.
                showMemberListUI();
            }
            break;
            case 1: {//添加新就诊人
                String pid = eventBusMessage.getPid();
                String patientName = eventBusMessage.getPatientName();

                // Re-fetches the list and then makes the newly added patient the current one.
                getAttentionsByServer(pid, patientName);
            }
            break;
            case 2: {//授权、取消授权操作
                getAttentionsByServer();

                if (homeFragment != null) {
                    homeFragment.getMemberInfoBySever();
                }
            }
            break;
            case 3: {//个人信息修改
                boolean isUpdateUserIcon = eventBusMessage.isUpdateUserIcon();
                initUserInfo(isUpdateUserIcon);

            }
            break;
            case 4: {//点击一键办卡的时候，进行数据刷新
                // Codes 4, 7 and 8 take the same path; code 5 also reloads the home ad page.
                operateCardToReFresh();

            }
            break;
            case 5: {//就诊卡变动，数据刷新操作
                operateCardToReFresh();
                if (homeFragment != null) {
                    homeFragment.getAdPageByServer();
                }

            }
            break;

            case 6:{
                // Reads the "report_push" preference, defaulting to false; true shows the
                // new-message icon, false the plain one.
                boolean isNewReport = (boolean) SPUtils.get(MainActivity.this, "report_push", false);
                ImageButton imageButton = homeFragment.getTitleBar_msg();
                if(homeFragment!=null && imageButton != null) {
                    if(isNewReport){
                        imageButton.setImageResource(R.drawable.vector_menu_message_new_24);
                    }else {
                        imageButton.setImageResource(R.drawable.vectort_menu_message_24);
                    }
                }
            }
            break;

            case 7: {//添加就诊卡后的数据刷新操作
                operateCardToReFresh();
            }
            break;
            case 8: {//删除就诊卡后的数据刷新操作
                operateCardToReFresh();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 根据返回数据刷新关注就诊人列表
     */
    private void operateCardToReFresh() {
        // Skips the request when no user ID is stored; a JSONException is only printed, so the
        // cache and the UI keep their old contents.
        String userId = MainApplication.getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {
            // isCardCount=1 is sent on all three getAttentions requests in this class.
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/user/getAttentions##1.0.0.1##", new String[]{"userId", "isCardCount"}, new String[]{userId, "1"}), new BaseEntryResponse() {
                @Override
                public void success(BaseEntry response) {
                    String content = response.getData();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // fastjson maps the "content" array of the response data onto Attention
                        // objects before they are cached.
                        ArrayList<Attention> attentions = (ArrayList<Attention>) JSON.parseArray(jsonArray.toString(), Attention.class);
                        CacheUtils.saveAttentions(MainActivity.this, attentions);

                        // List and tab updates are posted to the main thread because they touch
                        // views and fragments.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMemberListUI();
                                refreshMrAndDoctorData();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 从服务器根据用户ID获取Attention主账户信息
     */
    private void getAttentionsByServer() {
        // Same request as operateCardToReFresh, but it refreshes only the member list and the
        // title text of each tab instead of reloading tab data.
        String userId = MainApplication.getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/user/getAttentions##1.0.0.1##", new String[]{"userId", "isCardCount"}, new String[]{userId, "1"}), new BaseEntryResponse() {
                @Override
                public void success(BaseEntry response) {
                    String content = response.getData();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        ArrayList<Attention> attentions = (ArrayList<Attention>) JSON.parseArray(jsonArray.toString(), Attention.class);
                        CacheUtils.saveAttentions(MainActivity.this, attentions);

                        showMemberListUI();

                        String currentMemberName = MainApplication.getCurrentMemberName();

                        // Each tab's title is updated only if that fragment and its title view
                        // exist, so a tab whose view isn't built yet is skipped.
                        if (homeFragment != null && homeFragment.getTitleBar_navigation() !=null) {
                            homeFragment.getTitleBar_navigation().setText(currentMemberName);
                        }

                        if (mrFragment != null && mrFragment.getTitleBar_navigation() != null) {
                            mrFragment.getTitleBar_navigation().setText(currentMemberName);
                        }
                        if (doctorFragment != null && doctorFragment.getTitleBar_navigation() != null){
                            doctorFragment.getTitleBar_navigation().setText(currentMemberName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 从服务器根据用户ID获取Attention主账户信息，该方法封装了pid进去，主要用于判断：添加关注就诊人以后将该关注就诊人设置为当前就诊人
     *
     * @param currentPid 当前关注就诊人的PID
     */
    private void getAttentionsByServer(final String currentPid, final String currentPatientName) {

        // Caches the list first and then sets the given PID and name as current, so the following
        // refresh loads data for the new patient.
        String userId = MainApplication.getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/user/getAttentions##1.0.0.1##", new String[]{"userId", "isCardCount"}, new String[]{userId, "1"}), new BaseEntryResponse() {
                @Override
                public void success(BaseEntry response) {
                    String content = response.getData();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        ArrayList<Attention> attentions = (ArrayList<Attention>) JSON.parseArray(jsonArray.toString(), Attention.class);
                        CacheUtils.saveAttentions(MainActivity.this, attentions);

                        showMemberListUI();

                        //设置当前就诊人
                        MainApplication.setCurrentPid(currentPid);
                        MainApplication.setCurrentMemberName(currentPatientName);
                        refreshMrAndDoctorData();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 根据已获取的数据刷新关注就诊人列表
     */
    private void showMemberListUI() {
        // Example: 9 cached attentions remove the "add" footer, while 8 or fewer keep it; a null
        // cache also keeps the footer and passes null to the adapter.
        ArrayList<Attention> attentions = CacheUtils.getAttentions(this);
        if (attentions != null && attentions.size() > 8) {
            lv_member.removeFooterView(memberFooterView);
        } else {
            // The count check stops the same footer from being added twice when this runs
            // repeatedly.
            if (lv_member.getFooterViewsCount() == 0) {
                lv_member.addFooterView(memberFooterView);
            }
        }

        memberAdapter.setData(attentions);
    }


    private void initListener() {
        iv_userIcon.setOnClickListener(this);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button to its page index; an unknown ID leaves index
                // unchanged.
                switch (checkedId) {
                    case R.id.rb_home:
                        index = 0;
                        break;
                    case R.id.rb_mr:
                        index = 1;
                        break;
                    case R.id.rb_doctor:
                        index = 2;
                        break;
                }
                // Passing false switches pages without the scroll animation.
                viewPager.setCurrentItem(index, false);
                switchBottomTab(index);

                // Leaving for the home or doctor tab clears the records category page's side-slip
                // open flag.
                if (index == 0 || index == 2) {
                    setSideSlipOpenFlag();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update index and the tab icons and colors.
                index = position;
                switchBottomTab(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        memberFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer and clears the category open flag before opening the
                // add-member screen, the same steps taken by the other drawer actions.
                drawerLayout.closeDrawer(GravityCompat.START);

                if (mrFragment != null && mrFragment.getmRecordCategoryFragment() != null) {
                    mrFragment.getmRecordCategoryFragment().setOpenFlag(false);
                }
                Intent intent = new Intent(MainActivity.this, AddMemberActivity.class);
                startActivity(intent);
            }
        });

        lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read through the ListView's adapter, which wraps memberAdapter when a footer is
                // present, so positions line up and the footer row's item is null.
                Attention attention = (Attention) lv_member.getAdapter().getItem(position);
                if (attention != null) {
                    // showFlag 1 marks the current patient; tapping it leaves the drawer open and
                    // sends nothing.
                    if (attention.getShowFlag() == 1) {//默认选中不做任何操作
                        return;
                    }
                    drawerLayout.closeDrawer(GravityCompat.START);
                    //发送切换用户请求
                    switchMemberByServer(attention);

                    if (mrFragment != null && mrFragment.getmRecordCategoryFragment() != null) {
                        mrFragment.getmRecordCategoryFragment().setOpenFlag(false);
                    }
                }
            }
        });

        //设置侧滑菜单监听器
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Closes both drawers for every menu item, including IDs not handled in the
                // switch.
                drawerLayout.closeDrawers();
                if (mrFragment != null && mrFragment.getmRecordCategoryFragment() != null) {
                    mrFragment.getmRecordCategoryFragment().setOpenFlag(false);
                }
                switch (menuItem.getItemId()) {
                    case R.id.nav_memberManager: {
                        Intent intent_memberMamage = new Intent(MainActivity.this, MemberManageActivity.class);
                        startActivity(intent_memberMamage);
                    }
                    break;
                    case R.id.nav_shareManager: {
                        Intent intent_shareManager = new Intent(MainActivity.this, ShareManageActivity.class);
                        startActivity(intent_shareManager);
                    }
                    break;
                    case R.id.nav_feedBack: {
                        Intent intent_feedback = new Intent(MainActivity.this, FeedbackActivity.class);
                        startActivity(intent_feedback);
                    }
                    break;
                    case R.id.nav_setting: {
                        Intent intent_setting = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intent_setting);
                    }
                    break;
                }

                // Returning true marks the tapped item as selected in the NavigationView.
                return true;
            }
        });

        // Runs after either drawer closes, so closing the left drawer also posts the filter of
        // whatever fragment the right drawer holds.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Builds the filter, then moves the EventBus subscription from the category
                // fragment to the list fragment before posting, so the FilterCondition reaches the
                // list fragment; the list fragment is registered only while it is added.
                if (currentSlideFragment instanceof MRecordFilterFragment) {
                    //拼接筛选条件
                    MRecordFilterFragment mRecordFilterFragment = ((MRecordFilterFragment) currentSlideFragment).addFilterCondition();
                    //获取筛选条件
                    FilterCondition filterCondition = mRecordFilterFragment.getFilterCondition();
                    //取消分类的eventbus注册，注册列表的eventbus，然后发送筛选条件
                    MRecordCategoryFragment mRecordCategoryFragment = mrFragment.getmRecordCategoryFragment();
                    if (mRecordCategoryFragment != null) {
                        if (EventBus.getDefault().isRegistered(mRecordCategoryFragment)) {
                            EventBus.getDefault().unregister(mRecordCategoryFragment);
                        }
                    }
                    MRecordListFragment mRecordListFragment = mrFragment.getmRecordListFragment();
                    if (mRecordListFragment != null) {
                        if (mRecordListFragment.isAdded() && !EventBus.getDefault().isRegistered(mRecordListFragment)) {
                            EventBus.getDefault().register(mRecordListFragment);
                        }
                    }
                    EventBus.getDefault().post(filterCondition);
                } else if (currentSlideFragment instanceof MRecordFilterFragmentClass) {
                    MRecordFilterFragmentClass mRecordFilterFragmentClass = ((MRecordFilterFragmentClass) currentSlideFragment).addFilterCondition();
                    FilterCondition filterCondition = mRecordFilterFragmentClass.getFilterCondition();

                    MRecordListFragment mRecordListFragment = mrFragment.getmRecordListFragment();
                    if (mRecordListFragment != null) {
                        if (EventBus.getDefault().isRegistered(mRecordListFragment)) {
                            EventBus.getDefault().unregister(mRecordListFragment);
                        }
                    }
                    MRecordCategoryFragment   mRecordCategoryFragment=mrFragment.getmRecordCategoryFragment();
                    if (mRecordCategoryFragment !=null) {
                        if (mRecordCategoryFragment.isAdded() && !EventBus.getDefault().isRegistered( mRecordCategoryFragment)) {
                            EventBus.getDefault().register(mRecordCategoryFragment);
                        }
                    }

                    EventBus.getDefault().post(filterCondition);
                } else if (currentSlideFragment instanceof MRecordSideSlipCategoryFragment) {
                }
            }
        });

    }

    /**
     * 从服务器根据Pid切换主账户或者就诊人
     */
    private void switchMemberByServer(final Attention attention) {
        // On success the tapped patient becomes current in MainApplication, then the list is
        // redrawn and every tab reloaded; nothing changes if the request does not succeed.
        String userId = MainApplication.getCurrentUserId();
        final String pid = attention.getPid();
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/user/change##1.2.0##", new String[]{"userId", "pid"}, new String[]{userId, pid}), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry response) {
                //设置当前就诊人
                MainApplication.setCurrentPid(attention.getPid());
                MainApplication.setCurrentMemberName(attention.getName());

                ArrayList<Attention> attentions = CacheUtils.getAttentions(MainActivity.this);
                // The loop variable shadows the parameter, clearing showFlag on every cached
                // entry.
                for (Attention attention : attentions) {
                    attention.setShowFlag(0);
                }
                // Refers to the tapped item passed in, not to the loop variable.
                attention.setShowFlag(1);

                showMemberListUI();

                refreshMrAndDoctorData();
            }
        });
    }

    /**
     * Requires initFragment to have run, since the home, records and doctor fragments are used
     * without null checks.
     */
    private void refreshMrAndDoctorData() {
        homeFragment.getHospitalServiceByServer();
        homeFragment.getMemberInfoBySever();

        ImageButton titleBar_filter = mrFragment.getTitleBar_filter();
        if (titleBar_filter != null) {
            // Resets the records filter button to its default icon and makes it clickable again.
            titleBar_filter.setImageResource(R.mipmap.nav_screen);
            titleBar_filter.setClickable(true);
        }

        MRecordFilterFragment mRecordFilterFragment = mrFragment.getmRecordFilterFragment();
        MRecordFilterFragmentClass mRecordFilterFragmentClass = mrFragment.getmRecordFilterFragmentClass();
        if (mRecordFilterFragment != null) {
            // Both filter fragments drop their selected conditions and reload their disease lists
            // for the new patient.
            mRecordFilterFragment.clearFilterCondition();
            mRecordFilterFragment.getDiseaseListByServer();
        }
        if (mRecordFilterFragmentClass != null) {
            mRecordFilterFragmentClass.clearFilterCondition();
            mRecordFilterFragmentClass.getDiseaseListByServer();
        }

        MRecordListFragment mRecordListFragment = mrFragment.getmRecordListFragment();
        if (mRecordListFragment != null) {
            // Paging is reset to page 1 before each reload so the lists start again from the top.
            mRecordListFragment.setCurrentPage(1);
            mRecordListFragment.getClinicListByServer();
        }

        MRecordCategoryFragment mRecordCategoryFragment = mrFragment.getmRecordCategoryFragment();
        if (mRecordCategoryFragment != null) {
            mRecordCategoryFragment.setCurrentPage(1);
            mRecordCategoryFragment.getReportCategoryByServer();
        }

        //切换数据以后，重新加载医生列表
        doctorFragment.setCurrentPage(1);
        doctorFragment.getDoctorListByServer();

        // Schedules dismissal of the wait dialog; the timing does not depend on when the reloads
        // finish.
        new DiagDismissTask().execute();
    }

    /**
     * Sleeps 3000 ms on a background thread, then clears the wait dialog in onPostExecute on the
     * main thread.
     */
    private class DiagDismissTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            SystemClock.sleep(3*1000L);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            CustomedDialog.clearWaitInstanceDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header user icon is registered with this listener.
        switch (v.getId()) {
            case R.id.iv_userIcon: {//用户头像
                drawerLayout.closeDrawer(GravityCompat.START);

                if (mrFragment != null && mrFragment.getmRecordCategoryFragment() != null) {
                    mrFragment.getmRecordCategoryFragment().setOpenFlag(false);
                }
                Intent intent = new Intent(MainActivity.this, PersonInfoActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Does nothing if no drawer has been bound yet.
     */
    public void openDrawerLayout(int gravity) {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(gravity);
        }
    }

    public static void closeDrawerLayout() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    public void replaceSideSlipFragment(Fragment fragment) {
        // Skips the replace when the same fragment instance is already shown, so repeated calls do
        // not start a new fragment transaction.
        if (currentSlideFragment != fragment) {
            replaceToFragment(R.id.right_layer, fragment, 2, "menu");
            currentSlideFragment = fragment;
        }

    }

    /**
     * The null checks make repeated calls add nothing; the order of the adds fixes each fragment's
     * page index.
     */
    private void initFragment() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
            homeFragment.setActivity(MainActivity.this);
            fragmentList.add(homeFragment);
        }

        if (mrFragment == null) {
            mrFragment = MrFragment.newInstance();
            mrFragment.setMainActivity(MainActivity.this);
            fragmentList.add(mrFragment);
        }

        if (doctorFragment == null) {
            doctorFragment = DoctorFragment.newInstance();
            doctorFragment.setMainActivity(MainActivity.this);
            fragmentList.add(doctorFragment);
        }
    }

    /**
     * Resets all three tabs to their normal icon and text color, then highlights only the selected
     * one; any other index leaves all three normal.
     */
    private void switchBottomTab(int index) {
        rb_home.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_home_normal), null, null);
        rb_mr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_mr_normal), null, null);
        rb_doctor.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_doctor_normal), null, null);
        rb_home.setTextColor(getResources().getColor(R.color.textColor_nav_tab));
        rb_mr.setTextColor(getResources().getColor(R.color.textColor_nav_tab));
        rb_doctor.setTextColor(getResources().getColor(R.color.textColor_nav_tab));
        switch (index) {
            case 0:
                rb_home.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_home_action), null, null);
                rb_home.setTextColor(getResources().getColor(R.color.them_color));
                break;
            case 1:
                rb_mr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_mr_action), null, null);
                rb_mr.setTextColor(getResources().getColor(R.color.them_color));
                break;
            case 2:
                rb_doctor.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tab_doctor_action), null, null);
                rb_doctor.setTextColor(getResources().getColor(R.color.them_color));
                break;
        }

    }

    /**
     * With no user or an empty ticket, no request is made and the flag stays false.
     */
    private void checkTicket() {
        String ticket = "";
        User user = MainApplication.getCurrentUser();
        if (user != null) {
            ticket = user.getTicket();
        }

        if (TextUtils.isEmpty(ticket)) {
            //用户未登录状态
            this.ticket = false;
        } else {
            //用户登录状态，发送验证登录状态
            checkTicketFromServer(ticket);
        }
    }

    /**
     * success() marks the ticket valid and saves the user parsed from the response data; the
     * onSuccess override runs the base handling and then checks errCode.
     */
    private void checkTicketFromServer(final String ticket) {
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/user/ticket##1.2.0##", new String[]{"ticket"}, new String[]{ticket}), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry response) {
                MainActivity.this.ticket = true;

                User user = JSON.parseObject(response.getData(), User.class);

                MainApplication.saveUser(user);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                int errCode = response.getErrCode();
                // A nonzero errCode shows a dialog that cannot be cancelled; its button opens
                // LoginActivity and finishes this activity.
                if (errCode != 0) {//登录已失效

                    new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    //拦截返回键，防止对话框被关闭
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                        return true;
                                    }
                                    return false;
                                }
                            })
                            .setMessage("登录已失效，请重新登录")
                            .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    MainActivity.this.finish();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * 重置病历分类页的侧滑打开标记
     */
    private void setSideSlipOpenFlag() {
        if (mrFragment != null) {
            MRecordCategoryFragment mRecordCategoryFragment = mrFragment.getmRecordCategoryFragment();
            if (mRecordCategoryFragment != null) {
                mRecordCategoryFragment.setOpenFlag(false);
            }
        }
    }

    /**
     * 小米推送
     */
    private void initMiPush() {
        // Uses the application context and the current user ID as the push alias.
        MiPushUtils.registerPush(MainApplication.getContext());
        MiPushUtils.setAlias(MainApplication.getContext(), MainApplication.getCurrentUserId(), null);
    }

    /**
     * 个推推送
     */
    private void initGeTuiPush() {
        // Passes the current user ID along with this activity to the push setup.
        GeTuiPushUtils.initGeTuiPush(this, MainApplication.getCurrentUserId());
    }

    //点击返回键，弹toast
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes any open drawer; otherwise two presses within 3000 ms exit. Example:
        // first press at t=10000 shows the toast; a second at t=12000 (2000 ms later) exits, one
        // at t=14000 (4000 ms later) shows the toast again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawers();
            } else {
                // exitTime starts at 0, so the first press always shows the toast.
                if ((System.currentTimeMillis() - exitTime) > 3000) {
                    ToastUtils.showToast(getString(R.string.exit_once_more));
                    exitTime = System.currentTimeMillis();
                } else {
                    // Reports the process kill and profile sign-off to analytics before the
                    // activity finishes and the process exits.
                    UmengAnalyticsUtils.onKillProcess(this);
                    UmengAnalyticsUtils.onProfileSignOff();
                    finish();
                    System.exit(0);

                }
            }
            return true;
        }
        // Other keys and key-up events use the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public MrFragment getMrFragment() {
        return mrFragment;
    }

    public DoctorFragment getDoctorFragment() {
        return doctorFragment;
    }

    public boolean isFromRegist() {
        return isFromRegist;
    }

    public void setFromRegist(boolean fromRegist) {
        isFromRegist = fromRegist;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from EventBus, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    // 文件存储
    private File updateDir = null;
    private File updateFile = null;

    // 进度条与下载状态常量
    ProgressBar progressBar = null;

    private int progress;
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOADED = 2;
    private static final int DOWNLOAD_FAILED = 3;




}

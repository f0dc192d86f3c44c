/*
 * Sets up app-wide state when the process starts: a static application context, the version name
 * and push registration. The static helpers then keep the logged-in user as JSON in preferences
 * with an in-memory copy, and the chosen patient id and name in preferences with a fallback to the
 * cached attention list. They also provide a lazily opened database session and the React Native
 * host with its single native package. Every preference helper reads context, so they work only
 * after onCreate has run.
 */
package com.landatro.chaoyangmrb;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.common.db.DaoMaster;
import com.landatro.chaoyangmrb.common.db.DaoSession;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.rn.JsToJavaPackage;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用：全局 Context、登录用户与当前就诊人
 */
public class MainApplication extends Application implements ReactApplication {

    /**
     * Preference keys stored through SPUtils.
     */
    private static final String USER = "USER";
    private static final String CURRENT_PID = "CURRENT_PID";
    private static final String CURRENT_MEMBER_NAME = "CURRENT_MEMBER_NAME";

    public static Context context;
    public static String APP_VERSION_NAME = "";

    private static User currentUser;
    private static DaoSession daoSession;
    private static PushAgent mPushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because every static helper below reads it.
        context = getApplicationContext();
        try {
            // If the lookup fails, the version stays an empty string.
            APP_VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 友盟推送：注册设备，登录后绑定用户别名
        mPushAgent = PushAgent.getInstance(this);
        // Registers this device with the push service at start-up.
        mPushAgent.register();
    }

    public static PushAgent getmPushAgent() {
        return mPushAgent;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 当前登录用户，未登录时为 null
     */
    public static User getCurrentUser() {
        // After the first successful read the cached user is returned. JSON is parsed only when
        // nothing is cached and a non-empty string is stored.
        if (currentUser == null) {
            String json = (String) SPUtils.get(context, USER, "");
            if (!TextUtils.isEmpty(json)) {
                currentUser = JSON.parseObject(json, User.class);
            }
        }
        return currentUser;
    }

    public static void saveUser(User user) {
        // Only a change between two non-null users with different ids clears the stored patient
        // and the cached attention list; a first login or a logout keeps them.
        User old = getCurrentUser();
        // 换了账号，清除上一个账号的当前就诊人和就诊人列表
        if (old != null && user != null && !TextUtils.equals(old.getUserId(), user.getUserId())) {
            setCurrentPid("");
            setCurrentMemberName("");
            CacheUtils.saveAttentions(context, null);
        }
        currentUser = user;
        // Null is stored as an empty string, which getCurrentUser later treats as logged out.
        SPUtils.put(context, USER, user == null ? "" : JSON.toJSONString(user));
    }

    public static String getCurrentUserId() {
        User user = getCurrentUser();
        // Returns an empty string rather than null when nobody is logged in.
        return user == null ? "" : user.getUserId();
    }

    /**
     * 当前就诊人：切换后设置的，否则为关注列表中 showFlag 为 1 的就诊人
     */
    public static String getCurrentPid() {
        String pid = (String) SPUtils.get(context, CURRENT_PID, "");
        Attention attention = getShownAttention();
        // An explicitly stored pid wins. An empty one falls back to the shown attention's pid, and
        // if there is no such attention the empty string is returned.
        return TextUtils.isEmpty(pid) && attention != null ? attention.getPid() : pid;
    }

    public static void setCurrentPid(String pid) {
        SPUtils.put(context, CURRENT_PID, pid);
    }

    public static String getCurrentMemberName() {
        String name = (String) SPUtils.get(context, CURRENT_MEMBER_NAME, "");
        Attention attention = getShownAttention();
        return TextUtils.isEmpty(name) && attention != null ? attention.getName() : name;
    }

    private static Attention getShownAttention() {
        // Returns the first attention whose showFlag is 1, or null when the cache is missing or no
        // attention is flagged.
        ArrayList<Attention> attentions = CacheUtils.getAttentions(context);
        if (attentions != null) {
            for (Attention attention : attentions) {
                if (attention.getShowFlag() == 1) {
                    return attention;
                }
            }
        }
        return null;
    }

    public static void setCurrentMemberName(String name) {
        SPUtils.put(context, CURRENT_MEMBER_NAME, name);
    }

    /**
     * 本地数据库会话，首次调用时打开
     */
    public static DaoSession getDaoSession(Context context) {
        // Opened once on the first call; later calls ignore their context argument and return the
        // same session.
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "chaoyangmrb.db", null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    // RN页面（MyReactNativeActivity）使用的原生模块
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Only JsToJavaPackage is registered with the React host.
            return Collections.<ReactPackage>singletonList(new JsToJavaPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}

/*
 * Exposes native Android actions to React Native JavaScript: toasts, opening and closing
 * activities, and passing the current user and member context to JS through callbacks or a
 * promise. Member data comes from MainApplication and CacheUtils. On the promise path, the payload
 * is chosen by a module key read through SPUtils, not by the tag argument. The constructor stores
 * the context in a static field, which getReactContext hands to other native code. A finished card
 * binding is reported back to native code by posting an EventBus message.
 */
package com.landatro.chaoyangmrb.rn;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.UrlUtils;
import com.landatro.chaoyangmrb.home.ui.CardManagerActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DesAlgorithm;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dorredor.frame.appManager.StackManager;
import com.dorredor.frame.utils.SPUtils;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JsToJavaModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Static, so every instance shares it; each newly constructed module overwrites it.
     */
    private static ReactContext mReactContext;

    public JsToJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this exact string, as NativeModules.JsToJavaModule.
        return "JsToJavaModule";
    }

    //显示Toast提示
    @ReactMethod
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    //根据传递参数跳转原生Activity
    // activityName activity名称
    // params String参数
    @ReactMethod
    public void startActivityFromJS(String activityName, String params) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                // activityName must be a fully qualified class name; an unknown name throws
                // ClassNotFoundException, which the catch below handles.
                Class toActivity = Class.forName(activityName);
                Intent intent = new Intent(currentActivity, toActivity);
                // params is passed through unchanged under the extra key "params".
                intent.putExtra("params", params);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, including a missing class or an activity that cannot be started,
            // reaches JS as this exception carrying the original message.
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    /**
     * 用来给JS发送事件
     */
    public void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // With no context, nothing is emitted; a short toast is shown on the current activity
        // instead.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } else {
            Toast.makeText(getCurrentActivity(), "reactContext尚未实例化", Toast.LENGTH_SHORT).show();
        }
    }

    //关闭当前页面
    @ReactMethod
    public void finishCurrentActivity() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    //关闭当前页面及卡管理页面
    @ReactMethod
    public void finishCurrentActivityToHome() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.finish();
        }
        // Asks StackManager to finish the card manager page, even when there was no current
        // activity to close.
        StackManager.getAppManager().finishActivity(CardManagerActivity.class);
    }

    /**
     * callback 回调参数
     * 参数通用初始化实现
     */
    @ReactMethod
    public void setParamToJs(String tag, Callback successCallback, Callback errorCallback) {
        try {
            // A null or empty tag reports through errorCallback and returns, so successCallback is
            // never called.
            if (TextUtils.isEmpty(tag)) {
                errorCallback.invoke("JS 回调函数参数缺失");
                return;
            }
            switch (tag) {
                //用药提醒参数
                case "drugRemind":
                    String userId = MainApplication.getCurrentUserId();
                    String patientName = MainApplication.getCurrentMemberName();
                    String pid = MainApplication.getCurrentPid();
                    WritableMap map = Arguments.createMap();
                    map.putString("memberName", patientName);
                    map.putString("userId", userId);
                    map.putString("pid", pid);
                    successCallback.invoke(map);
                    break;

                // Any other tag invokes neither callback, so the JS side gets no answer.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCallback.invoke(e.getMessage());
        }
    }

    /**
     * promise 回调参数
     * 参数通用初始化实现
     */
    @ReactMethod
    public void setParamToJsPromise(String tag, Promise promise) {
        // When nothing is stored, the module key defaults to "". That value, not tag, selects the
        // case in the switch below; tag only has to be non-empty.
        String module = (String) SPUtils.get(MainApplication.getContext(), "RNModuleEnter", "");
        String addMemberParam = (String) SPUtils.get(MainApplication.getContext(), Constant.ADDMEMBER_TO_BINDCARDFROM_RN, "");

        if (!TextUtils.isEmpty(tag) && module != null) {
            String userId = MainApplication.getCurrentUserId();
            String patientName = MainApplication.getCurrentMemberName();
            String pid = MainApplication.getCurrentPid();
            String idNo = CacheUtils.getCurrentPatient().getIdNo();
            String tokenStr = CacheUtils.getToken();
            int cardCount = CacheUtils.getCurrentPatient().getCardCount();
            String defaultHost = UrlUtils.getServerUrl();
            // 新增成员后跳转绑卡时使用传入的成员信息
            if (!TextUtils.isEmpty(addMemberParam)) {
                try {
                    try {
                        // getString throws when a key is missing, and earlier assignments stay in
                        // place. For example, a JSON with pid but no patientName sets pid from the
                        // JSON but keeps the current member's name, idNo and cardCount.
                        JSONObject jsonObject = new JSONObject(addMemberParam);
                        pid = jsonObject.getString("pid");
                        patientName = jsonObject.getString("patientName");
                        idNo = "";
                        cardCount = 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Clearing inside finally means that even an unparsable value is used only
                    // once; the next call falls back to the current member.
                    SPUtils.put(MainApplication.getContext(), Constant.ADDMEMBER_TO_BINDCARDFROM_RN, "");
                }
                //避免重复进入执行清空
                SPUtils.put(MainApplication.getContext(), Constant.ADDMEMBER_TO_BINDCARDFROM_RN, "");
            }


            WritableMap map = Arguments.createMap();
            switch (module) {
                //用药提醒参数
                case "drugRemind":
                    // The encrypted parameter value is appended after this prefix.
                    String cardInfo = "?action=card_list_add&partner=PARTNER_ID&parameter=";
                    StringBuffer stringBuffer = new StringBuffer();
                    // For example, userId "u1", pid "p2", an empty name and idNo "x" give
                    // "userId=u1&pid=p2&idNo=x"; empty optional values are left out.
                    stringBuffer.append("userId=").append(userId).append("&pid=").append(pid);
                    if (!TextUtils.isEmpty(patientName)) {
                        stringBuffer.append("&patientName=").append(patientName);
                    }
                    if (!TextUtils.isEmpty(idNo)) {
                        stringBuffer.append("&idNo=").append(idNo);
                    }
                    String params = stringBuffer.toString();
                    try {
                        // The query is DES-encrypted with a fixed key, then URL-encoded so the
                        // ciphertext survives inside a query string. If either step throws,
                        // cardInfo keeps the bare prefix ending in "parameter=".
                        String des = DesAlgorithm.encrypt(params, "CHANGEME");
                        String desEncode = URLEncoder.encode(des, "UTF-8");
                        cardInfo += desEncode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // JS receives these key names as written, including "defalutHost", so renaming
                    // a key changes what JS reads.
                    map.putString("moduleName", module);
                    map.putString("patientName", patientName);
                    map.putString("userId", userId);
                    map.putString("pid", pid);
                    // Sent as text; after the add-member path the value is "0".
                    map.putString("cardCount", String.valueOf(cardCount));
                    map.putString("defalutHost", defaultHost);
                    map.putString("tokenStr", tokenStr);
                    map.putString("cardInfo", cardInfo);
                    //通过一个Promise对象进行回调
                    promise.resolve(map);
                    break;

                case "bandCard":
                    map.putString("moduleName", module);
                    map.putString("patientName", patientName);
                    map.putString("userId", userId);
                    map.putString("pid", pid);
                    map.putString("tokenStr", tokenStr);
                    map.putString("cardCount", String.valueOf(cardCount));
                    map.putString("defalutHost", defaultHost);
                    // Unlike drugRemind, which omits an empty idNo, this case always sends an idNo
                    // string, "" when it is absent.
                    if (TextUtils.isEmpty(idNo)) {
                        idNo = "";
                    }
                    map.putString("idNo", idNo);
                    //通过一个Promise对象进行回调
                    promise.resolve(map);
                    break;

                default:
                    // An unknown or empty module key is rejected with code "-1".
                    promise.reject("-1", "JS 回调函数参数缺失 promise");
                    break;
            }
        } else {
            // Uses the same code and message as the unknown-module case, so JS cannot tell the two
            // failures apart.
            promise.reject("-1", "JS 回调函数参数缺失 promise");
        }
    }


    @ReactMethod
    public void refreshNativeAfterBindCard() {
        //通知绑卡成功,刷新Native数据
        EventBusMessage eventBusMessage = new EventBusMessage();
        // The message carries nothing but what = 7, so a receiver learns only that a binding
        // finished, not which card was bound.
        eventBusMessage.setWhat(7);
        EventBus.getDefault().post(eventBusMessage);
    }


    public static ReactContext getReactContext() {
        return mReactContext;
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // When the React host is destroyed, the current activity is closed as well.
        getCurrentActivity().finish();
    }
}

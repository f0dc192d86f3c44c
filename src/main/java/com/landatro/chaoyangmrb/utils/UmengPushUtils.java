package com.landatro.chaoyangmrb.utils;

import com.umeng.message.PushAgent;

/**
 * 友盟推送工具类
 */
public class UmengPushUtils {

    /**
     * 给设备绑定别名
     * @param pushAgent MainApplication 中注册的推送代理
     * @param alias 别名（用户id）
     * @param type 别名类型
     */
    public static void addAlias(PushAgent pushAgent, String alias, String type) {
        pushAgent.addAlias(alias, type);
    }
}

/*
 * Stand-in for the Mi push SDK's client (com.xiaomi.mipush.sdk), which no registry serves here: a push service
 * cannot run here. It keeps what it is given (the registration, aliases, user accounts, topics) so a caller can
 * read it back, and sends nothing anywhere.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    private static String appId;
    private static String regId;
    private static final Set<String> aliases = new LinkedHashSet<>();
    private static final Set<String> accounts = new LinkedHashSet<>();
    private static final Set<String> topics = new LinkedHashSet<>();

    /** Registers the app (its id and key) and gives this device a registration id. */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Logger.log("registerPush " + appId + " -> " + regId);
    }

    /** Ends the registration: no push reaches this device any more. */
    public static synchronized void unregisterPush(Context context) {
        Logger.log("unregisterPush " + appId);
        regId = null;
    }

    /** The registration id, null when not registered. */
    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
        Logger.log("setAlias " + alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
        Logger.log("unsetAlias " + alias);
    }

    public static synchronized void setUserAccount(Context context, String userAccount, String category) {
        accounts.add(userAccount);
        Logger.log("setUserAccount " + userAccount);
    }

    public static synchronized List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(accounts);
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
        Logger.log("subscribe " + topic);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }
}

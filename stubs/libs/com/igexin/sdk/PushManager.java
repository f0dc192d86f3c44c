/*
 * Stand-in for the GeTui push SDK's client (com.igexin.sdk), which no registry serves here: a push service cannot
 * run here. It keeps what it is given (the client id it hands out at initialize, the bound alias, the feedback of
 * received messages) so a caller can read it back, and sends nothing anywhere.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private String clientid;
    private String alias;
    private final List<String> feedbacks = new ArrayList<>();

    public static PushManager getInstance() {
        return instance;
    }

    /** Registers this device with the service: it gets a client id, once. */
    public synchronized void initialize(Context context) {
        if (clientid == null) {
            clientid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The client id, null before initialize. */
    public synchronized String getClientid(Context context) {
        return clientid;
    }

    /** Binds the alias to this client; false before initialize. */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (clientid == null) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    public synchronized String getAlias() {
        return alias;
    }

    /** Records that a message was handled ("taskid/messageid/actionid"); false without the message's ids. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (taskid == null || messageid == null) {
            return false;
        }
        feedbacks.add(taskid + "/" + messageid + "/" + actionid);
        return true;
    }

    public synchronized List<String> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }
}

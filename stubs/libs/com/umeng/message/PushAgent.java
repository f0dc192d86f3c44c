/*
 * Stand-in for the Umeng push SDK's agent (com.umeng.message), which no registry serves here: a push service cannot
 * run here. It keeps what it is given (the registration, the aliases by type) so a caller can read it back, and
 * sends nothing anywhere.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private String deviceToken;
    private final Map<String, String> aliases = new HashMap<>();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Registers this device with the service: it gets a device token, once. */
    public synchronized void register() {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The device token, null before register. */
    public synchronized String getRegistrationId() {
        return deviceToken;
    }

    /** Adds the alias under its type (one alias a type); false before register. */
    public synchronized boolean addAlias(String alias, String type) {
        if (deviceToken == null) {
            return false;
        }
        aliases.put(type, alias);
        return true;
    }

    /** The alias added under that type, or null. */
    public synchronized String getAlias(String type) {
        return aliases.get(type);
    }
}

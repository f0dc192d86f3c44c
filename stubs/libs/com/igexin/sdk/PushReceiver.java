/*
 * Stand-in for the GeTui push SDK's receiver (com.igexin.sdk), which no registry serves here: the app's receiver
 * extends it. A push is the broadcast the push service would send it (extras "action", "payload", ...).
 */
package com.igexin.sdk;

import android.content.BroadcastReceiver;

public abstract class PushReceiver extends BroadcastReceiver {
}

// Stand-in for React Native's ReactContext (the engine cannot run here; no JavaScript runs): the native
// modules, the current activity, and the JavaScript modules, whose calls are only logged.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> nativeModules = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.add(module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostDestroy(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /** A JavaScript module: with no JavaScript running, each call is written to the log. */
    public <T> T getJSModule(Class<T> moduleClass) {
        return moduleClass.cast(Proxy.newProxyInstance(moduleClass.getClassLoader(), new Class<?>[]{moduleClass},
                (proxy, method, args) -> {
                    Log.i("ReactNativeJS", moduleClass.getSimpleName() + "." + method.getName() + Arrays.toString(args));
                    return null;
                }));
    }
}

// Stand-in for React Native's ReactNativeHost (the engine cannot run here; no JavaScript runs): it keeps the
// one React context of the app, made on first use with the native modules of the app's packages.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application application;
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /** The context through which the JavaScript side reaches the native modules. */
    public ReactApplicationContext getReactContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    reactContext.addNativeModule(module);
                }
            }
        }
        return reactContext;
    }
}

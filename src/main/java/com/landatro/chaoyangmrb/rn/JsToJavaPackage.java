/*
 * React Native package that gives the bridge one native module, a JsToJavaModule built on the
 * supplied application context, whenever the framework asks for native modules.
 */
package com.landatro.chaoyangmrb.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 向RN注册原生模块 JsToJavaModule
 */
public class JsToJavaPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Each call builds a new module instance; the returned list is mutable and holds only this
        // entry.
        modules.add(new JsToJavaModule(reactContext));
        return modules;
    }
}

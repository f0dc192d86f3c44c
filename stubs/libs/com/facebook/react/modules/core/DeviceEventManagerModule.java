// Stand-in for React Native's DeviceEventManagerModule (the engine cannot run here): events emitted to JavaScript.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}

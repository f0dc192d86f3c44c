// Stand-in for React Native's NativeModule (the engine cannot run here): a Java module the JavaScript side
// calls by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}

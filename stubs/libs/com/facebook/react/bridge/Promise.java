// Stand-in for React Native's Promise (the engine cannot run here): the JavaScript promise a native method settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}

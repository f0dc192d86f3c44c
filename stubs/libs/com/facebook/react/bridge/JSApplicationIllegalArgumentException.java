// Stand-in for React Native's JSApplicationIllegalArgumentException (the engine cannot run here): a native
// method's answer to a bad argument from the JavaScript side.
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {

    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}

// Stand-in for React Native's Arguments (the engine cannot run here): makes the maps handed to JavaScript.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap();
    }
}

// Stand-in for React Native's ReactApplication (the engine cannot run here): the Application that hands
// the React host its packages.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

/*
 * Hosts the React Native root component registered as "PatientMRB"; key-up events go unchanged to
 * ReactActivity's handling.
 */
package com.landatro.chaoyangmrb.rn;

import android.view.KeyEvent;

import com.facebook.react.ReactActivity;

public class MyReactNativeActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "PatientMRB";
    }

    @Override
    //当按键按下又松开时发出该监听
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}

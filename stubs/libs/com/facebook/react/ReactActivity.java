// Stand-in for React Native's ReactActivity (the engine cannot run here; no JavaScript bundle is loaded): it
// shows the main component's name, and while it is in front it is the current activity of the app's React
// context, whose native modules the JavaScript side calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    private ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(getMainComponentName());
        setContentView(view);
        getReactNativeHost().getReactContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactNativeHost().getReactContext().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        getReactNativeHost().getReactContext().onHostDestroy(this);
        super.onDestroy();
    }
}

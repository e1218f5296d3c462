/*
 * Starts the app as a Capacitor bridge activity with AdMobNativePlugin added, so the web side can
 * call that plugin.
 */
package com.elnevik.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Local plugins are registered before the bridge starts.
        registerPlugin(AdMobNativePlugin.class);
        super.onCreate(savedInstanceState);
    }
}

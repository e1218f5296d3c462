// Stand-in for Capacitor's Plugin base class: gives a plugin the activity that loaded it.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {

    // Set by BridgeActivity when it creates the plugin.
    BridgeActivity activity;

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    // Runs when the activity that loaded the plugin is destroyed.
    public void handleOnDestroy() {
    }
}

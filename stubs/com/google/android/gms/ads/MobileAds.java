// Stand-in for the Google Mobile Ads SDK's MobileAds (play-services-ads is not served here):
// initialization completes at once; the stand-in has no mediation adapters.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    public interface InitializationStatus {
        Map<String, ?> getAdapterStatusMap();
    }

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus status);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once; the SDK calls back once initialization finishes.
        listener.onInitializationComplete(Collections::emptyMap);
    }

    public static void initialize(Context context) {
    }
}

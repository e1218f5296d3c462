// Stand-in for the Google Mobile Ads SDK's AdLoader, which plays the ad server: a load gets the
// native ad that was put into the inventory for its ad unit (once), else a "no fill" error (3).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdLoader {

    public static final int ERROR_CODE_NO_FILL = 3;

    private static final Map<String, NativeAd> INVENTORY = new ConcurrentHashMap<>();

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    // What the party playing the ad server calls to have an ad served for an ad unit.
    public static void putNativeAd(String adUnitId, NativeAd nativeAd) {
        INVENTORY.put(adUnitId, nativeAd);
    }

    public void loadAd(AdRequest request) {
        // Calls back before loadAd returns and takes the ad out, so a second load of the unit
        // fails; the SDK calls back later.
        NativeAd nativeAd = INVENTORY.remove(builder.adUnitId);
        if (nativeAd != null && builder.nativeAdListener != null) {
            builder.nativeAdListener.onNativeAdLoaded(nativeAd);
        } else if (nativeAd == null && builder.adListener != null) {
            builder.adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * Ignores the options, which the SDK applies to the load.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

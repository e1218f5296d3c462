// Stand-in for the Google Mobile Ads SDK's NativeAd: the assets of one native ad, each of which
// may be null; whoever plays the ad server builds it, and destroy() releases its assets.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {

    private String headline;
    private String body;
    private String advertiser;
    private String callToAction;
    private Image icon;
    private MediaContent mediaContent;
    private Double starRating;
    private String price;
    private String store;

    /**
     * The SDK's NativeAd is abstract and made only by the SDK; this public constructor lets a test
     * serve any assets.
     */
    public NativeAd(String headline, String body, String advertiser, String callToAction, Image icon,
                    MediaContent mediaContent, Double starRating, String price, String store) {
        this.headline = headline;
        this.body = body;
        this.advertiser = advertiser;
        this.callToAction = callToAction;
        this.icon = icon;
        this.mediaContent = mediaContent;
        this.starRating = starRating;
        this.price = price;
        this.store = store;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public Double getStarRating() {
        return starRating;
    }

    public String getPrice() {
        return price;
    }

    public String getStore() {
        return store;
    }

    public void destroy() {
        headline = body = advertiser = callToAction = price = store = null;
        icon = null;
        mediaContent = null;
        starRating = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Uri uri;
        private final Drawable drawable;

        public Image(Uri uri, Drawable drawable) {
            this.uri = uri;
            this.drawable = drawable;
        }

        public Uri getUri() {
            return uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}

// Stand-in for the Google Mobile Ads SDK's MediaContent: an ad's image or video, of which the
// stand-in keeps the aspect ratio.
package com.google.android.gms.ads;

public class MediaContent {

    private final float aspectRatio;

    public MediaContent(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}

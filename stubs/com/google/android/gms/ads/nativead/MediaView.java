// Stand-in for the Google Mobile Ads SDK's MediaView: the place of an ad's image or video; the
// stand-in has no media to draw, so the content is only taken.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent mediaContent) {
    }
}

/*
 * Runs the plugin the way the web page would and prints each outcome instead of asserting it, so
 * the output shows the whole call sequence. Two ad units are filled and a third is left empty. The
 * SDK is then initialized, and one ad is loaded, shown, moved, hidden, shown again and destroyed.
 * The ad view's px position and visibility are printed after each change.
 */
package com.elnevik.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plays the web side (and the ad server's inventory): starts MainActivity and sends the calls
 * that the web side makes to AdMobNative, printing each outcome and where the ad view stands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class WebSideExample {

    // A web-side call: Capacitor.Plugins.AdMobNative[method]({key: value, ...}).
    static PluginCall call(BridgeActivity activity, String method, Object... keysAndValues) {
        // Arguments alternate key and value; keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        JSObject options = new JSObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // callPlugin runs the plugin method before it returns, so the call already holds its
        // result or rejection.
        return activity.callPlugin("AdMobNative", method, options);
    }

    private static PluginCall send(BridgeActivity activity, String method, Object... keysAndValues) {
        PluginCall call = call(activity, method, keysAndValues);
        // A null result means the call was rejected.
        System.out.println(method + " -> " + (call.getResult() != null ? call.getResult()
                : "rejected: " + call.getErrorMessage() + " (code " + call.getErrorCode() + ")"));
        return call;
    }

    private static void printAdView(BridgeActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof NativeAdView) {
                NativeAdView adView = (NativeAdView) content.getChildAt(i);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                // Takes the headline as the second child of the ad view's first LinearLayout, so
                // this throws a ClassCastException if the plugin's layout changes.
                TextView headline = (TextView) ((LinearLayout) adView.getChildAt(0)).getChildAt(1);
                System.out.println("   ad view: left " + lp.leftMargin + " px, top " + lp.topMargin
                        + " px, " + lp.width + "x" + lp.height + " px, "
                        + (adView.getVisibility() == android.view.View.VISIBLE ? "visible" : "invisible")
                        + ", headline \"" + headline.getText() + "\"");
            }
        }
    }

    @Test
    public void webSide() {
        AdLoader.putNativeAd("unit-app", new NativeAd("Elnevik Pro", "Plan your week in two taps.",
                "Elnevik Labs", "Install", new NativeAd.Image(Uri.parse("https://ads.example/icon.png"),
                new ColorDrawable(Color.BLUE)), new MediaContent(1.91f), 4.5, "Free", "Google Play"));
        // Only headline and body, to show an ad without optional assets; unit-empty gets nothing,
        // so its load fails with no fill.
        AdLoader.putNativeAd("unit-text", new NativeAd("Weekly digest", "The news that matters, on Sunday.",
                null, null, null, null, null, null, null));
        BridgeActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // xxhdpi gives density 3.0, so x 16, y 100 and 320x250 dp print as left 48, top 300 and
        // 960x750 px.
        System.out.println("density " + activity.getResources().getDisplayMetrics().density);

        send(activity, "initialize");
        String adId = send(activity, "loadNativeAd", "adUnitId", "unit-app").getResult().optString("adId");
        // This ad is loaded but never shown.
        send(activity, "loadNativeAd", "adUnitId", "unit-text");
        send(activity, "loadNativeAd", "adUnitId", "unit-empty");
        send(activity, "showAdAt", "adId", adId, "x", 16, "y", 100, "width", 320, "height", 250);
        printAdView(activity);
        send(activity, "updatePosition", "adId", adId, "x", 16, "y", 400, "width", 320, "height", 180);
        printAdView(activity);
        send(activity, "hideAd", "adId", adId);
        // A hidden ad view stays attached and prints as invisible.
        printAdView(activity);
        send(activity, "showAdAt", "adId", adId, "x", 16, "y", 400, "width", 320, "height", 180);
        printAdView(activity);
        send(activity, "destroyAd", "adId", adId);
        // Nothing prints here, as destroyAd removed the view.
        printAdView(activity);
        // Rejected, because destroyAd forgot the adId.
        send(activity, "showAdAt", "adId", adId, "x", 16, "y", 100, "width", 320, "height", 250);
    }
}

/*
 * Drives the native ad plugin through the bridge the way the web side would. Each test puts a
 * NativeAd into AdLoader's shared inventory, sends calls with WebSideExample.call, and checks the
 * resolved JSON or the rejection, along with the ad view placed in the activity's content frame. A
 * fresh activity is built before every test, but the inventory is static and a load removes its
 * entry, so every load needs its own putNativeAd. Calls must come in order: an ad is loaded to get
 * its adId, then shown, then moved, hidden or destroyed.
 */
package com.elnevik.app;

import static com.elnevik.app.WebSideExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// hdpi: density 1.5, so dp values turn into px with a fraction to truncate.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class AdMobNativePluginTest {

    /**
     * Kept so destroyingTheActivityDestroysEveryAdViewAndAd can drive the activity through pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The frame the plugin adds the ad view to; shownAdView expects the ad view to be its only
     * child.
     */
    private ViewGroup content;

    @Before
    public void start() {
        // setup() runs onCreate, where BridgeActivity creates the registered plugins, so calls
        // work from the first line of each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        content = activity.findViewById(android.R.id.content);
    }

    /**
     * Every asset is set, with aspect ratio 1.5 and 4.5 stars; loadNativeAdResolvesTheAdsFields
     * expects exactly these values back.
     */
    private static NativeAd fullAd() {
        return new NativeAd("Headline", "Body", "Advertiser", "Install",
                new NativeAd.Image(Uri.parse("https://ads.example/icon.png"), new ColorDrawable(0xFF0000FF)),
                new MediaContent(1.5f), 4.5, "Free", "Store");
    }

    /**
     * The load takes the ad out of the inventory again, so each call serves exactly the ad given;
     * a rejected load throws a NullPointerException here because getResult() is null.
     */
    private String load(NativeAd ad) {
        AdLoader.putNativeAd("unit", ad);
        return call(activity, "loadNativeAd", "adUnitId", "unit").getResult().optString("adId");
    }

    private PluginCall show(String adId, double x, double y, double width, double height) {
        return call(activity, "showAdAt", "adId", adId, "x", x, "y", y, "width", width, "height", height);
    }

    /**
     * Depth-first, parent before children, starting with the view itself.
     */
    private static List<View> viewsIn(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(viewsIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    private static List<String> textsIn(View view) {
        List<String> texts = new ArrayList<>();
        for (View v : viewsIn(view)) {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /**
     * Fails unless the content frame holds exactly one child, so a missing ad view or a second
     * view breaks every test that uses it.
     */
    private NativeAdView shownAdView() {
        assertEquals(1, content.getChildCount());
        return (NativeAdView) content.getChildAt(0);
    }

    /**
     * Reads the position from the FrameLayout margins and size, in px, since that is where the
     * plugin's placement shows.
     */
    private static void assertAt(View view, int left, int top, int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(left, lp.leftMargin);
        assertEquals(top, lp.topMargin);
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
    }

    @Test
    public void startedAppAnswersCallsToAdMobNative() {
        assertTrue(call(activity, "initialize").getResult().optBoolean("initialized"));
    }

    @Test
    public void repeatedInitializeAnswersAlreadyInitialized() {
        call(activity, "initialize");
        JSObject again = call(activity, "initialize").getResult();
        assertTrue(again.optBoolean("alreadyInitialized"));
        // The second answer carries only alreadyInitialized, with no initialized flag beside it.
        assertFalse(again.has("initialized"));
    }

    @Test
    public void loadNativeAdResolvesTheAdsFields() {
        AdLoader.putNativeAd("unit", fullAd());
        JSObject res = call(activity, "loadNativeAd", "adUnitId", "unit").getResult();
        assertFalse(res.optString("adId").isEmpty());
        res.remove("adId");
        // JSONObject.toString escapes the slashes, and comparing whole strings also fixes the
        // order in which the plugin puts the keys.
        assertEquals("{\"headline\":\"Headline\",\"body\":\"Body\",\"advertiser\":\"Advertiser\","
                + "\"callToAction\":\"Install\",\"iconUrl\":\"https:\\/\\/ads.example\\/icon.png\",\"hasMedia\":true,"
                + "\"mediaAspectRatio\":1.5,\"starRating\":4.5,\"price\":\"Free\",\"store\":\"Store\"}", res.toString());
    }

    @Test
    public void showAdAtAttachesTheAdViewAtThePositionInPx() {
        String adId = load(fullAd());
        // At density 1.5 the px values are cut, not rounded: x 10.5 dp is 15.75 px, so 15; y 20 is
        // 30; width 300 is 450; height 250.5 is 375.75, so 375.
        assertTrue(show(adId, 10.5, 20, 300, 250.5).getResult().optBoolean("ok"));
        NativeAdView adView = shownAdView();
        assertAt(adView, 15, 30, 450, 375);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(textsIn(adView).containsAll(List.of("Headline", "Body", "Advertiser", "Install")));
    }

    @Test
    public void updatePositionMovesAndResizesTheSameView() {
        String adId = load(fullAd());
        show(adId, 0, 0, 100, 100);
        NativeAdView adView = shownAdView();
        PluginCall moved = call(activity, "updatePosition", "adId", adId, "x", 4, "y", 8, "width", 200, "height", 60);
        assertTrue(moved.getResult().optBoolean("ok"));
        // updatePosition changes the layout of the view already shown instead of adding a new one.
        assertSame(adView, shownAdView());
        // 4, 8, 200 and 60 dp times 1.5 give 6, 12, 300 and 90 px.
        assertAt(adView, 6, 12, 300, 90);
    }

    @Test
    public void hideAdHidesTheViewAndShowAdAtBringsItBack() {
        String adId = load(fullAd());
        show(adId, 0, 0, 100, 100);
        assertTrue(call(activity, "hideAd", "adId", adId).getResult().optBoolean("ok"));
        // Hiding keeps the view as the content frame's only child; only its visibility changes.
        assertEquals(View.INVISIBLE, shownAdView().getVisibility());
        show(adId, 0, 0, 100, 100);
        assertEquals(View.VISIBLE, shownAdView().getVisibility());
    }

    @Test
    public void destroyAdRemovesTheViewAndForgetsTheAd() {
        NativeAd ad = fullAd();
        String adId = load(ad);
        show(adId, 0, 0, 100, 100);
        assertTrue(call(activity, "destroyAd", "adId", adId).getResult().optBoolean("destroyed"));
        assertEquals(0, content.getChildCount());
        // NativeAd.destroy() nulls the assets, so a null headline shows the plugin destroyed the
        // ad.
        assertNull(ad.getHeadline());
        // The adId is forgotten, so showing it again is rejected.
        assertNotNull(show(adId, 0, 0, 100, 100).getErrorMessage());
    }

    @Test
    public void destroyingTheActivityDestroysEveryAdViewAndAd() {
        NativeAd shown = fullAd();
        NativeAd loaded = fullAd();
        show(load(shown), 0, 0, 100, 100);
        load(loaded);
        NativeAdView adView = shownAdView();
        // Destroying the activity runs each plugin's handleOnDestroy through
        // BridgeActivity.onDestroy.
        controller.pause().stop().destroy();
        // NativeAdView.destroy() removes all children, so an empty view shows the plugin destroyed
        // it.
        assertEquals(0, adView.getChildCount());
        assertNull(shown.getHeadline());
        // The ad that was loaded but never shown is destroyed as well.
        assertNull(loaded.getHeadline());
    }

    @Test
    public void loadNativeAdRejectsAMissingUnitAndAFailedLoad() {
        assertEquals("adUnitId requerido", call(activity, "loadNativeAd").getErrorMessage());
        assertEquals("adUnitId requerido", call(activity, "loadNativeAd", "adUnitId", "").getErrorMessage());
        // No ad was put for this unit, so AdLoader reports no fill with code 3, which the plugin
        // passes on as the string "3".
        PluginCall noFill = call(activity, "loadNativeAd", "adUnitId", "unit-with-no-ad");
        assertNull(noFill.getResult());
        assertEquals("3", noFill.getErrorCode());
    }

    @Test
    public void loadNativeAdBeforeInitializeMakesInitializeAnswerAlreadyInitialized() {
        // A load before initialize counts as initialization, so the later initialize only answers
        // alreadyInitialized.
        load(fullAd());
        assertTrue(call(activity, "initialize").getResult().optBoolean("alreadyInitialized"));
    }

    @Test
    public void missingOrUnknownAdIds() {
        for (String method : List.of("showAdAt", "hideAd", "destroyAd")) {
            assertEquals("adId requerido", call(activity, method).getErrorMessage());
        }
        // An unknown adId rejects showAdAt but resolves hideAd and destroyAd, so hiding or
        // destroying twice gives no error.
        assertNotNull(show("never-loaded", 0, 0, 100, 100).getErrorMessage());
        assertTrue(call(activity, "hideAd", "adId", "never-loaded").getResult().optBoolean("ok"));
        assertTrue(call(activity, "destroyAd", "adId", "never-loaded").getResult().optBoolean("destroyed"));
    }

    @Test
    public void adWithoutOptionalAssets() {
        AdLoader.putNativeAd("unit", new NativeAd("Headline", null, null, null, null, null, null, null, null));
        JSObject res = call(activity, "loadNativeAd", "adUnitId", "unit").getResult();
        String adId = (String) res.remove("adId");
        // Null assets come back as empty strings, while iconUrl, mediaAspectRatio and starRating
        // are left out and hasMedia is false.
        assertEquals("{\"headline\":\"Headline\",\"body\":\"\",\"advertiser\":\"\",\"callToAction\":\"\","
                + "\"hasMedia\":false,\"price\":\"\",\"store\":\"\"}", res.toString());
        show(adId, 0, 0, 100, 100);
        // Without media content, no MediaView is built.
        assertTrue(viewsIn(shownAdView()).stream().noneMatch(v -> v instanceof MediaView));
        // With no call to action, the view still shows the text "Abrir", which the ad did not
        // supply.
        assertTrue(textsIn(shownAdView()).contains("Abrir"));
    }
}

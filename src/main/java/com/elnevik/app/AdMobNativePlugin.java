/*
 * Bridges a web layer to Google Mobile Ads native ads through Capacitor. `loadNativeAd` starts a
 * load under a fresh random id and resolves with the ad's text fields. `showAdAt` then builds a
 * `NativeAdView` in code and pins it over the activity's content view at the given dp rectangle.
 * `hideAd`, `updatePosition` and `destroyAd` act on that same id. Two maps keyed by the id hold
 * the shared state: the loaded ad, and its view once shown. `handleOnDestroy` releases whatever is
 * left in both.
 */
package com.elnevik.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JavaScript reaches these methods through the plugin name given here.
 */
@CapacitorPlugin(name = "AdMobNative")
public class AdMobNativePlugin extends Plugin {

    private static final String TAG = "AdMobNative";

    // Almacén local de NativeAds cargados (clave = adId random)
    private final ConcurrentHashMap<String, NativeAd> loadedAds = new ConcurrentHashMap<>();
    // Views renderizadas para los ads mostrados
    private final ConcurrentHashMap<String, NativeAdView> displayedViews = new ConcurrentHashMap<>();

    /**
     * Becomes true either in `initialize`'s completion callback or as soon as `loadNativeAd`
     * starts initialization itself. From then on `initialize` answers immediately.
     */
    private boolean sdkInitialized = false;

    // ------------------------------------------------------------------
    // initialize
    // ------------------------------------------------------------------
    @PluginMethod
    public void initialize(PluginCall call) {
        Context ctx = getContext();
        // A repeat call resolves with the key `alreadyInitialized` instead of `initialized`, so
        // callers that check one key must accept both.
        if (sdkInitialized) {
            call.resolve(result("alreadyInitialized", true));
            return;
        }
        // The plugin call is held open until the SDK reports adapter status; only then is the flag
        // set and the call resolved.
        MobileAds.initialize(ctx, initializationStatus -> {
            sdkInitialized = true;
            Log.i(TAG, "MobileAds initialized: " + initializationStatus.getAdapterStatusMap());
            call.resolve(result("initialized", true));
        });
    }

    // ------------------------------------------------------------------
    // loadNativeAd
    // ------------------------------------------------------------------
    @PluginMethod
    public void loadNativeAd(PluginCall call) {
        String adUnitId = call.getString("adUnitId");
        // Null and empty ids are both rejected before any SDK work starts.
        if (adUnitId == null || adUnitId.isEmpty()) {
            call.reject("adUnitId requerido");
            return;
        }

        Context ctx = getContext();

        // Inicializar si no se ha hecho
        if (!sdkInitialized) {
            MobileAds.initialize(ctx);
            sdkInitialized = true;
        }

        // The random UUID, not the ad unit id, is the handle for every later call. Loading the
        // same unit twice therefore gives two independent entries.
        String adId = UUID.randomUUID().toString();

        // The load is built and started on the UI thread. The call is settled later by the success
        // callback or the failure listener, not here.
        getActivity().runOnUiThread(() -> buildAndLoadAd(ctx, adUnitId, adId, call));
    }

    private void buildAndLoadAd(Context ctx, String adUnitId, String adId, PluginCall call) {
        // Exactly one of `forNativeAd` or `onAdFailedToLoad` settles the call for a given load.
        AdLoader.Builder builder = new AdLoader.Builder(ctx, adUnitId)
            .forNativeAd(nativeAd -> {
                // Guardar en caché
                loadedAds.put(adId, nativeAd);

                JSObject res = new JSObject();
                res.put("adId", adId);
                // `safe` maps null to an empty string, so these keys are always strings. By
                // contrast, `iconUrl`, `mediaAspectRatio` and `starRating` are simply omitted when
                // absent.
                res.put("headline", safe(nativeAd.getHeadline()));
                res.put("body", safe(nativeAd.getBody()));
                res.put("advertiser", safe(nativeAd.getAdvertiser()));
                res.put("callToAction", safe(nativeAd.getCallToAction()));
                if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
                    res.put("iconUrl", nativeAd.getIcon().getUri().toString());
                }
                // `hasMedia` tells JavaScript whether `mediaAspectRatio` follows. For example, a
                // ratio of 1.6 lets a 320‑wide slot reserve 200 for the media.
                res.put("hasMedia", nativeAd.getMediaContent() != null);
                if (nativeAd.getMediaContent() != null) {
                    res.put("mediaAspectRatio", nativeAd.getMediaContent().getAspectRatio());
                }
                if (nativeAd.getStarRating() != null) res.put("starRating", nativeAd.getStarRating());
                res.put("price", safe(nativeAd.getPrice()));
                res.put("store", safe(nativeAd.getStore()));
                call.resolve(res);
            })
            .withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.w(TAG, "Ad failed to load: " + adError.getMessage());
                    // The numeric SDK error code is passed as the rejection code, converted to a
                    // string.
                    call.reject("Ad failed to load: " + adError.getMessage(), String.valueOf(adError.getCode()));
                }
            })
            .withNativeAdOptions(new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                .setRequestMultipleImages(false)
                .build());

        builder.build().loadAd(new AdRequest.Builder().build());
    }

    // ------------------------------------------------------------------
    // showAdAt  – renderiza la view nativa en la posición indicada
    // ------------------------------------------------------------------
    @PluginMethod
    public void showAdAt(PluginCall call) {
        String adId = call.getString("adId");
        // Missing values default to 0. A missing width or height therefore gives the view zero
        // pixels in that direction.
        double xDp = call.getDouble("x", 0.0);
        double yDp = call.getDouble("y", 0.0);
        double wDp = call.getDouble("width", 0.0);
        double hDp = call.getDouble("height", 0.0);

        if (adId == null) { call.reject("adId requerido"); return; }

        // The lookup happens before the hop to the UI thread, so an unknown or destroyed id is
        // rejected without touching views.
        NativeAd nativeAd = loadedAds.get(adId);
        if (nativeAd == null) {
            call.reject("Ad no cargado. Llama loadNativeAd primero.");
            return;
        }

        Context ctx = getContext();
        // Converting dp to pixels truncates toward zero. With density 2.75, x=100 becomes 275 and
        // 10.5 becomes 28.
        float density = ctx.getResources().getDisplayMetrics().density;
        int xPx = (int)(xDp * density);
        int yPx = (int)(yDp * density);
        int wPx = (int)(wDp * density);
        int hPx = (int)(hDp * density);

        // All four values are already pixels here, so `doShowAdAt` deals only in pixel layout.
        getActivity().runOnUiThread(() -> doShowAdAt(adId, nativeAd, call, wPx, hPx, xPx, yPx));
    }

    /**
     * The first call for an id builds and attaches the view. Later calls reuse it, so the ad is
     * bound to a view only once.
     */
    private void doShowAdAt(String adId, NativeAd nativeAd, PluginCall call,
                             int wPx, int hPx, int xPx, int yPx) {

        NativeAdView adView = displayedViews.get(adId);

        if (adView == null) {
            // Crear la vista de NativeAd con el layout inline
            adView = buildNativeAdView(nativeAd);
            displayedViews.put(adId, adView);

            // Adjuntar al root view de la activity
            ViewGroup root = getActivity().findViewById(android.R.id.content);
            if (root == null) { call.reject("No se pudo obtener root view"); return; }

            // The content view is a FrameLayout, so these params place the ad by margins from its
            // top-left corner with an exact pixel size.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wPx, hPx);
            lp.leftMargin = xPx;
            lp.topMargin = yPx;
            lp.gravity = android.view.Gravity.TOP | android.view.Gravity.START;

            root.addView(adView, lp);
        } else {
            // Actualizar posición si ya existe
            ViewGroup.LayoutParams existingLp = adView.getLayoutParams();
            // The new size and position are applied only when the params are FrameLayout ones.
            // Otherwise the view keeps its old geometry but is still made visible.
            if (existingLp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) existingLp;
                flp.width = wPx;
                flp.height = hPx;
                flp.leftMargin = xPx;
                flp.topMargin = yPx;
                adView.setLayoutParams(flp);
            }
            // This undoes the INVISIBLE set by `doHideAd`.
            adView.setVisibility(View.VISIBLE);
        }

        call.resolve(result("ok", true));
    }

    // Construye el layout nativo del anuncio con fondo claro
    private NativeAdView buildNativeAdView(NativeAd nativeAd) {
        // Builds the ad card in code as a vertical stack: a row with the "Ad" badge and
        // advertiser, the headline, a body of at most two lines, optional media 140dp tall, and a
        // row with a 36dp icon beside a button that fills the rest.
        Context ctx = getContext();
        float density = ctx.getResources().getDisplayMetrics().density;

        NativeAdView adView = new NativeAdView(ctx);
        adView.setBackgroundColor(Color.WHITE);
        // Gives 12dp of white padding on every side of the card.
        adView.setPadding(dpToPx(density, 12), dpToPx(density, 12), dpToPx(density, 12), dpToPx(density, 12));

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootLp);

        // --- Badge "Ad" + Advertiser ---
        LinearLayout headerRow = new LinearLayout(ctx);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView adBadge = new TextView(ctx);
        adBadge.setText("Ad");
        adBadge.setTextColor(Color.WHITE);
        adBadge.setBackgroundColor(Color.parseColor("#F59E0B"));
        adBadge.setPadding(dpToPx(density, 6), dpToPx(density, 2), dpToPx(density, 6), dpToPx(density, 2));
        adBadge.setTextSize(10);
        adBadge.setTypeface(null, Typeface.BOLD);
        headerRow.addView(adBadge);

        TextView advertiserView = new TextView(ctx);
        advertiserView.setPadding(dpToPx(density, 8), 0, 0, 0);
        advertiserView.setTextSize(11);
        advertiserView.setTextColor(Color.parseColor("#71717A"));
        if (nativeAd.getAdvertiser() != null) advertiserView.setText(nativeAd.getAdvertiser());
        headerRow.addView(advertiserView);
        // The header row spans the full card width and sizes its height to the badge and
        // advertiser text.
        root.addView(headerRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // --- Headline ---
        TextView headline = new TextView(ctx);
        headline.setText(nativeAd.getHeadline() != null ? nativeAd.getHeadline() : "");
        headline.setTextSize(15);
        headline.setTypeface(null, Typeface.BOLD);
        headline.setTextColor(Color.parseColor("#18181B"));
        LinearLayout.LayoutParams headLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headLp.topMargin = dpToPx(density, 6);
        root.addView(headline, headLp);

        // --- Body ---
        TextView bodyView = new TextView(ctx);
        if (nativeAd.getBody() != null) bodyView.setText(nativeAd.getBody());
        bodyView.setTextSize(12);
        bodyView.setTextColor(Color.parseColor("#52525B"));
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyLp.topMargin = dpToPx(density, 4);
        root.addView(bodyView, bodyLp);

        // --- MediaView (imagen/video) ---
        MediaView mediaView = null;
        // The `MediaView` exists only when the ad has media. Without it the card is 150dp shorter,
        // from the 140dp height plus its 10dp top margin.
        if (nativeAd.getMediaContent() != null) {
            mediaView = new MediaView(ctx);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            LinearLayout.LayoutParams mediaLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(density, 140));
            mediaLp.topMargin = dpToPx(density, 10);
            root.addView(mediaView, mediaLp);
        }

        // --- CTA button + Icon ---
        LinearLayout ctaRow = new LinearLayout(ctx);
        ctaRow.setOrientation(LinearLayout.HORIZONTAL);
        ctaRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams ctaRowLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ctaRowLp.topMargin = dpToPx(density, 10);
        root.addView(ctaRow, ctaRowLp);

        ImageView iconView = new ImageView(ctx);
        // The icon slot is added even without a drawable, so it always takes 36dp plus its 8dp
        // right margin.
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dpToPx(density, 36), dpToPx(density, 36));
        iconLp.setMargins(0, 0, dpToPx(density, 8), 0);
        ctaRow.addView(iconView, iconLp);
        if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        Button ctaBtn = new Button(ctx);
        // Falls back to the label "Abrir" when the ad has no call to action.
        ctaBtn.setText(nativeAd.getCallToAction() != null ? nativeAd.getCallToAction() : "Abrir");
        ctaBtn.setTextColor(Color.WHITE);
        ctaBtn.setBackgroundColor(Color.parseColor("#15803D"));
        ctaBtn.setAllCaps(false);
        ctaBtn.setTypeface(null, Typeface.BOLD);
        // Zero width with weight 1 makes the button take all row width left after the icon.
        LinearLayout.LayoutParams ctaBtnLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        ctaRow.addView(ctaBtn, ctaBtnLp);

        // --- Registrar vistas con el NativeAdView ---
        adView.addView(root);
        adView.setHeadlineView(headline);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaBtn);
        adView.setIconView(iconView);
        // Media is registered only when a `MediaView` was created above.
        if (mediaView != null) adView.setMediaView(mediaView);
        adView.setAdvertiserView(advertiserView);

        adView.setNativeAd(nativeAd);
        return adView;
    }

    // ------------------------------------------------------------------
    // updatePosition  – reposiciona sin reconstruir el ad
    // ------------------------------------------------------------------
    @PluginMethod
    public void updatePosition(PluginCall call) {
        // Reutiliza showAdAt con los nuevos parámetros
        showAdAt(call);
    }

    // ------------------------------------------------------------------
    // hideAd
    // ------------------------------------------------------------------
    @PluginMethod
    public void hideAd(PluginCall call) {
        // `hideAd` rejects a missing id; an unknown id still reaches `doHideAd`.
        String adId = call.getString("adId");
        if (adId == null) { call.reject("adId requerido"); return; }

        getActivity().runOnUiThread(() -> doHideAd(adId, call));
    }

    private void doHideAd(String adId, PluginCall call) {
        // An id that was never shown or is unknown still resolves `ok`. INVISIBLE keeps the view
        // attached and its space reserved, and `showAdAt` restores it.
        NativeAdView adView = displayedViews.get(adId);
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
        call.resolve(result("ok", true));
    }

    // ------------------------------------------------------------------
    // destroyAd
    // ------------------------------------------------------------------
    @PluginMethod
    public void destroyAd(PluginCall call) {
        String adId = call.getString("adId");
        if (adId == null) { call.reject("adId requerido"); return; }
        getActivity().runOnUiThread(() -> doDestroyAd(adId, call));
    }

    private void doDestroyAd(String adId, PluginCall call) {
        // Each map is cleared independently, so an ad that was loaded but never shown is still
        // released. An unknown id resolves `destroyed` as well.
        NativeAdView adView = displayedViews.remove(adId);
        if (adView != null) {
            // The view is detached from the content view before its own `destroy`, so nothing is
            // left on screen.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) parent.removeView(adView);
            adView.destroy();
        }
        NativeAd nativeAd = loadedAds.remove(adId);
        if (nativeAd != null) nativeAd.destroy();
        call.resolve(result("destroyed", true));
    }

    // ------------------------------------------------------------------
    // Cleanup al destruir la activity
    // ------------------------------------------------------------------
    @Override
    public void handleOnDestroy() {
        // Each destroy is wrapped on its own, so one failure does not stop the rest. Views are
        // destroyed here without being removed from their parent.
        for (NativeAdView v : displayedViews.values()) {
            try { v.destroy(); } catch (Exception ignored) {}
        }
        displayedViews.clear();
        for (NativeAd n : loadedAds.values()) {
            try { n.destroy(); } catch (Exception ignored) {}
        }
        loadedAds.clear();
        // The base class runs its cleanup only after both maps are emptied.
        super.handleOnDestroy();
    }

    // ------------------------------------------------------------------
    // Utilidades
    // ------------------------------------------------------------------
    private static int dpToPx(float density, int dp) {
        // The cast truncates: with density 1.5, 7dp gives 10.5 and becomes 10.
        return (int)(dp * density);
    }

    private static String safe(CharSequence cs) {
        // Turns null into an empty string and any other `CharSequence` into its string form.
        return cs != null ? cs.toString() : "";
    }

    /**
     * Builds the single-key result objects used by the status-only calls.
     */
    private JSObject result(String key, Object value) {
        JSObject obj = new JSObject();
        obj.put(key, value);
        return obj;
    }
}

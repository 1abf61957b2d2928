// Stand-in for the Chartboost SDK: cache marks a location's ad cached and tells the delegate; show,
// later on the main looper as the real ad shows, asks the delegate, then tells display, (reward
// complete), dismiss and close. Lifecycle calls do nothing.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public enum CBPIDataUseConsent { YES_BEHAVIORAL, NO_BEHAVIORAL }

    private static CBPIDataUseConsent consent;
    private static ChartboostDelegate delegate;
    private static final Set<String> cachedRewarded = new HashSet<>();
    private static final Set<String> cachedInterstitials = new HashSet<>();

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent value) {
        consent = value;
    }

    public static CBPIDataUseConsent getPIDataUseConsent() {
        return consent;
    }

    /**
     * Ignores the app id and signature and only empties the caches; the real SDK starts its
     * session with them.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        cachedRewarded.clear();
        cachedInterstitials.clear();
    }

    public static void setDelegate(ChartboostDelegate value) {
        delegate = value;
        // Calls didInitialize at once, where the real SDK calls it when its start-up finishes.
        if (delegate != null) delegate.didInitialize();
    }

    public static void cacheRewardedVideo(String location) {
        cachedRewarded.add(location);
        if (delegate != null) delegate.didCacheRewardedVideo(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewarded.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> showCachedRewardedVideo(location));
    }

    private static void showCachedRewardedVideo(String location) {
        if (!cachedRewarded.contains(location) || delegate == null || !delegate.shouldDisplayRewardedVideo(location)) return;
        cachedRewarded.remove(location);
        delegate.willDisplayVideo(location);
        delegate.didDisplayRewardedVideo(location);
        // The reward is always 1 here; the real SDK passes the amount set for the location.
        delegate.didCompleteRewardedVideo(location, 1);
        delegate.didDismissRewardedVideo(location);
        delegate.didCloseRewardedVideo(location);
    }

    public static void cacheInterstitial(String location) {
        cachedInterstitials.add(location);
        if (delegate != null) delegate.didCacheInterstitial(location);
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> showCachedInterstitial(location));
    }

    private static void showCachedInterstitial(String location) {
        if (!cachedInterstitials.contains(location) || delegate == null || !delegate.shouldDisplayInterstitial(location)) return;
        cachedInterstitials.remove(location);
        delegate.didDisplayInterstitial(location);
        delegate.didDismissInterstitial(location);
        delegate.didCloseInterstitial(location);
    }

    public static void onCreate(Activity activity) {}

    public static void onStart(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onDestroy(Activity activity) {}
}

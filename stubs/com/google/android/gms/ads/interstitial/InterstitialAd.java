// Stand-in for AdMob's interstitial: every load gives an ad; show reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        // Ignores the ad unit id.
        MAIN.post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MAIN.post(() -> {
            // With no callback nothing happens, where AdMob still shows the ad.
            if (callback == null) return;
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }
}

// Stand-in for the AdMob SDK (com.google.android.gms.ads), which these machines can't have.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // Reports ready on the next main-loop turn without starting any ad SDK.
        MAIN.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}

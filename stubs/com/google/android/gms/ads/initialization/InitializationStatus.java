// Stand-in for AdMob's initialization status: the SDK is ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}

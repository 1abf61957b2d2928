/*
 * Checks the banner, interstitial and rewarded ad paths by calling DGRenderer's ad methods or the
 * SDK callbacks that ActivityPlay's ad objects store, then comparing Engine.calls, the recorded
 * list of engine calls as strings. Most tests begin with startEngine, so the record only holds
 * what the ad step itself caused. A renderer call only posts work to the main looper, so idle()
 * must run before each assertion. Setting InterAd.m_ChartboostAd or RewardAd.m_ChartboostAd to
 * null takes Chartboost out, so only the first ad network's path is exercised.
 */
package eu.evrezo.acrobatgeckonewyork;

import static dg.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

import dg.Engine;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The banner, interstitial and rewarded ads. */
public class AdsTest extends GameTestBase {
    @Test
    public void bannerIsPlacedSizedAndHidden() {
        DGRenderer renderer = startEngine();
        // An argument of 1 asks for the banner at the bottom; the call to InitAD(0) below moves it
        // to the top.
        renderer.InitAD(1);
        idle();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) BannerAd.m_BannerAd.getLayoutParams();
        assertEquals(activity.m_Layout, BannerAd.m_BannerAd.getParent());
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(1024, params.width);
        // Written as the surface height of 768, times 95, over 768, so the expected banner height
        // on this surface is 95 while the width fills all 1024.
        assertEquals(768 * 95 / 768, params.height);
        assertEquals(View.VISIBLE, BannerAd.m_BannerAd.getVisibility());

        renderer.InitAD(0);
        idle();
        params = (RelativeLayout.LayoutParams) BannerAd.m_BannerAd.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        // The bottom rule must be cleared as well as the top one set, or the banner would be held
        // to both edges at once.
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        renderer.FreeAD();
        idle();
        // INVISIBLE rather than GONE, so the hidden banner still keeps its place in the layout.
        assertEquals(View.INVISIBLE, BannerAd.m_BannerAd.getVisibility());
    }

    @Test
    public void bannerLoadAndFailureReachTheEngine() {
        launch();
        // launch alone is enough for -100000, without any engine frame; the failure is then forced
        // through the banner's stored listener.
        assertTrue(Engine.calls.contains("BackFromJava(-100000)"));
        ActivityPlay.m_BannerAd.m_Listener.onAdFailedToLoad(new LoadAdError());
        assertTrue(Engine.calls.contains("BackFromJava(-200000)"));
    }

    @Test
    public void loadedInterstitialShowsPausedAndTheNextIsRequested() {
        DGRenderer renderer = startEngine();
        InterAd.m_ChartboostAd = null;
        // The second pass only records the same pair if a new interstitial was loaded after the
        // first one closed.
        for (int show = 0; show < 2; show++) {
            renderer.InitInterAD();
            idle();
            assertEquals("[SetAndroidLoop(4), SetAndroidLoop(-1)]", Engine.calls.toString());
            Engine.calls.clear();
        }
    }

    @Test
    public void interstitialFallsBackToChartboost() {
        DGRenderer renderer = startEngine();
        // The load callback is failed by hand, so no interstitial of the first network is ready
        // and InitInterAD must show one from Chartboost.
        ActivityPlay.m_InterAd.m_LoadCallBack.onAdFailedToLoad(new LoadAdError());
        renderer.InitInterAD();
        idle();
        assertEquals("[SetAndroidLoop(4), SetAndroidLoop(-1)]", Engine.calls.toString());
        // Chartboost still holds a "Default" interstitial after the show, so one has been cached
        // for next time.
        assertTrue(Chartboost.hasInterstitial("Default"));
    }

    @Test
    public void adsThatFailToShowAreDroppedAndTheNextLoaded() {
        startEngine();
        InterAd.m_ChartboostAd = null;
        RewardAd.m_ChartboostAd = null;
        // The private interstitial is read by reflection, so the test can see that a different
        // object replaces the one that failed.
        Object failed = ReflectionHelpers.getField(ActivityPlay.m_InterAd, "m_InterAD");
        ActivityPlay.m_InterAd.m_CallBack.onAdFailedToShowFullScreenContent(new AdError());
        ActivityPlay.m_RewardAd.m_CallBack.onAdFailedToShowFullScreenContent(new AdError());
        idle();
        Object next = ReflectionHelpers.getField(ActivityPlay.m_InterAd, "m_InterAD");
        assertNotNull(next);
        assertNotSame(failed, next);
        // Both failures lead to a reload, but only the rewarded reload reports -100001; the
        // interstitial reload adds nothing to the record.
        assertEquals("[BackFromJava(-100001)]", Engine.calls.toString());
    }

    @Test
    public void rewardedAdShowsRewardsAndAsksAgain() {
        DGRenderer renderer = startEngine();
        RewardAd.m_ChartboostAd = null;
        renderer.IsRewardADReady();
        idle();
        assertEquals("[BackFromJava(-100001)]", Engine.calls.toString());
        Engine.calls.clear();
        renderer.InitRewardAD();
        idle();
        // The expected order is: loop set to 4 and -100002 while the ad shows, loop back to -1
        // when it closes, and -100001 once the next ad has loaded.
        assertEquals("[SetAndroidLoop(4), BackFromJava(-100002), SetAndroidLoop(-1), BackFromJava(-100001)]", Engine.calls.toString());
    }

    @Test
    public void failedRewardedLoadFallsBackToChartboostOrReportsFailure() {
        DGRenderer renderer = startEngine();
        ChartboostAd chartboost = RewardAd.m_ChartboostAd;
        RewardAd.m_ChartboostAd = null;
        ActivityPlay.m_RewardAd.m_LoadCallBack.onAdFailedToLoad(new LoadAdError());
        // With no Chartboost fallback, the failure is reported at once as -100003, with no idle
        // needed.
        assertEquals("[BackFromJava(-100003)]", Engine.calls.toString());

        Engine.calls.clear();
        RewardAd.m_ChartboostAd = chartboost;
        ActivityPlay.m_RewardAd.m_LoadCallBack.onAdFailedToLoad(new LoadAdError());
        // With Chartboost restored, the same failure reports -100001 instead, since a Chartboost
        // ad is ready.
        assertEquals("[BackFromJava(-100001)]", Engine.calls.toString());
        Engine.calls.clear();
        renderer.InitRewardAD();
        idle();
        // The filter removes the -100001 reports of later loads, so only the show sequence itself
        // is compared.
        assertEquals("[SetAndroidLoop(4), BackFromJava(-100002), SetAndroidLoop(-1)]",
                Engine.calls.stream().filter(call -> !call.equals("BackFromJava(-100001)")).collect(Collectors.toList()).toString());
    }
}

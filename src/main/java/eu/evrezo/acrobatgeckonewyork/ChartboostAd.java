/*
 * Wraps the Chartboost SDK for rewarded videos and interstitials, always at the "Default"
 * location. Init sets the data-use consent from EUConsent, starts the SDK, installs the nested
 * delegate and runs its create and start hooks, so it must run before the other methods. Two flags
 * block repeated cache requests while one is pending, and the delegate clears them on display,
 * failure, dismissal, close or completion. Showing an ad pauses rendering through DGRenderer and
 * dismissing or closing it resumes rendering. Video loaded, failed and reward events reach native
 * code as codes passed to DGRenderer.BackFromJava.
 */
package eu.evrezo.acrobatgeckonewyork;

import androidx.annotation.NonNull;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostAd
{
    /**
     * True from a cacheRewardedVideo request until a delegate callback clears it. A successful
     * cache does not clear it, so RequestNewReward does nothing while a cached video waits to be
     * shown.
     */
    private boolean m_LoadingReward   = false;
    /**
     * The same guard, for interstitial cache requests.
     */
    private boolean m_LoadingInter    = false;
    private ActivityPlay m_MainActivity = null;

    /**
     * Built when the object is constructed, so setDelegate in Init receives a non-null delegate.
     */
    final DGChartboostAdListener m_Listener = new DGChartboostAdListener();
    // ------------------------------------------------------------------------------------------------------------
    public void Init(ActivityPlay mainActivity)
    {
        m_MainActivity = mainActivity;
        // Consent is set before startWithAppId, so the SDK starts with the chosen value already in
        // place.
        if (EUConsent.m_PersonalizedAds)
            Chartboost.setPIDataUseConsent(mainActivity, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
        else
            Chartboost.setPIDataUseConsent(mainActivity, Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);

        Chartboost.startWithAppId(mainActivity,
                "YOUR_CHARTBOOST_APP_ID",
                "YOUR_CHARTBOOST_APP_SIGNATURE");

        Chartboost.onCreate(mainActivity);
        Chartboost.setDelegate(m_Listener);
        Chartboost.onStart(mainActivity);
    }
    public class DGChartboostAdListener extends ChartboostDelegate
    {
        @Override public void didInitialize() {}
        
        // ---- REWARD VIDEO
        @Override public boolean shouldDisplayRewardedVideo(@NonNull String s)
        {
            m_LoadingReward = false;
            DGRenderer.PauseRender();
            // Returning true lets the SDK show the video once rendering is paused. PauseRender
            // ignores repeat calls, so the later pauses in didDisplay and willDisplay change
            // nothing.
            return true;
        }
        @Override public void didDisplayRewardedVideo(@NonNull String s)
        {
            m_LoadingReward = false;
            DGRenderer.PauseRender();
        }
        @Override public void didCacheRewardedVideo(@NonNull String s)
        {
            DGRenderer.BackFromJava(-100001); // video loaded
        }
        @Override public void didFailToLoadRewardedVideo(@NonNull String s, @NonNull CBError.CBImpressionError error)
        {
            m_LoadingReward = false;
            DGRenderer.BackFromJava(-100003); // video failed
        }
        @Override public void didDismissRewardedVideo(@NonNull String s)
        {
            m_LoadingReward = false;
            DGRenderer.ResumeRender();
            // Either reports a ready video to native code or starts caching the next one, so a new
            // video is requested after each viewing. Dismiss and close both do this, and a second
            // pass is absorbed because ResumeRender and RequestNewReward ignore calls that would
            // not change their state.
            IsReadyReward();
        }
        @Override public void didCloseRewardedVideo(@NonNull String s)
        {
            m_LoadingReward = false;
            DGRenderer.ResumeRender();
            IsReadyReward();
        }
        @Override public void didCompleteRewardedVideo(@NonNull String s, int i)
        {
            m_LoadingReward = false;
            // The reward code is sent on completion only; a video that is dismissed or closed
            // early resumes rendering without it.
            DGRenderer.BackFromJava(-100002); // video reward
        }
        @Override public void didClickRewardedVideo(@NonNull String s) {}

        @Override public void willDisplayVideo(@NonNull String location)
        {
            m_LoadingReward = false;
            DGRenderer.PauseRender();
        }

        // ---- INTERSTITIAL
        @Override public boolean shouldDisplayInterstitial(@NonNull String s)
        {
            m_LoadingInter = false;
            DGRenderer.PauseRender();
            return true;
        }
        @Override public void didDisplayInterstitial(@NonNull String s)
        {
            m_LoadingInter = false;
            DGRenderer.PauseRender();
        }
        @Override public void didCacheInterstitial(@NonNull String s) {}
        @Override public void didFailToLoadInterstitial(@NonNull String s, @NonNull CBError.CBImpressionError error)
        {
            // Only the flag is cleared. No code reaches native code for a failed interstitial, and
            // nothing retries until the next ShowInterstitial or close.
            m_LoadingInter = false;
        }
        @Override public void didDismissInterstitial(@NonNull String s)
        {
            m_LoadingInter = false;
            DGRenderer.ResumeRender();
        }
        @Override public void didCloseInterstitial(@NonNull String s)
        {
            m_LoadingInter = false;
            DGRenderer.ResumeRender();
            // Only close starts caching the next interstitial; dismiss just resumes rendering.
            RequestNewInterstitial();
        }
        @Override public void didClickInterstitial(@NonNull String s) {}
    }
    // ------------------------------------------------------------------------------------------------------------
    public void RequestNewReward() // nb: will make an ad available as soon as possible
    {
        if (!m_LoadingReward)
        {
            m_LoadingReward = true;
            Chartboost.cacheRewardedVideo("Default");
        }
    }
    // ------------------------------------------------------------------------------------------------------------
    public void ShowReward()
    {
        // When nothing is cached, this starts a load but sends no code back. The caller learns
        // that a video is ready only from the later didCacheRewardedVideo callback.
        if (Chartboost.hasRewardedVideo("Default"))
        {
            Chartboost.showRewardedVideo("Default");
            DGRenderer.PauseRender();
        }
        else
            RequestNewReward();
    }
    // ------------------------------------------------------------------------------------------------------------
    public void IsReadyReward()
    {
        // Called both from outside and by the delegate after a video ends.
        if (Chartboost.hasRewardedVideo("Default"))
            DGRenderer.BackFromJava(-100001); // video loaded
        else
            RequestNewReward();
    }
    // ------------------------------------------------------------------------------------------------------------
    public void RequestNewInterstitial() // nb: will make an ad available as soon as possible
    {
        if (!m_LoadingInter)
        {
            m_LoadingInter = true;
            Chartboost.cacheInterstitial("Default");
        }
    }
    // ------------------------------------------------------------------------------------------------------------
    public void ShowInterstitial()
    {
        if (Chartboost.hasInterstitial("Default"))
        {
            Chartboost.showInterstitial("Default");
            DGRenderer.PauseRender();
        }
        else
            RequestNewInterstitial();
    }
    // ------------------------------------------------------------------------------------------------------------
    public void Start()
    {
        // These lifecycle forwards use the activity saved by Init, so Init must have run first.
        Chartboost.onStart(m_MainActivity);
    }
    // ------------------------------------------------------------------------------------------------------------
    public void Stop()
    {
        Chartboost.onStop(m_MainActivity);
    }
    // ------------------------------------------------------------------------------------------------------------
    public void Pause()
    {
        Chartboost.onPause(m_MainActivity);
    }
    // ------------------------------------------------------------------------------------------------------------
    public void Resume()
    {
        Chartboost.onResume(m_MainActivity);
    }
    // ------------------------------------------------------------------------------------------------------------
    public void Destroy()
    {
        Chartboost.onDestroy(m_MainActivity);
    }

}

/*
 * Keeps one AdMob interstitial loaded and shows it on demand, falling back to the shared
 * ChartboostAd when none is ready. RequestNewInterstitial starts a load through m_LoadCallBack.
 * Show uses the held ad and pauses rendering, and the full-screen callbacks clear the ad, resume
 * rendering and request the next one.
 */
package eu.evrezo.acrobatgeckonewyork;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterAd 
{
	static ChartboostAd m_ChartboostAd = null;
	private ActivityPlay m_MainActivity = null;
	/**
	 * Blocks overlapping loads. It stays true after a successful load until the ad is shown or
	 * fails, so no second ad is fetched while one is held.
	 */
	private boolean m_Loading = false;
	public InterAd() 
	{
		
	}
    private InterstitialAd m_InterAD = null;
	final DGInterAdLoadCallBack   m_LoadCallBack = new DGInterAdLoadCallBack();
	final DGInterAdCallBack       m_CallBack = new DGInterAdCallBack();
	
	public void Init(ActivityPlay main_activity)
	{
		m_MainActivity = main_activity;
		InterAd.m_ChartboostAd = main_activity.m_ChartboostAd;
		RequestNewInterstitial();
	}
	public void Hide()
	{
	}
	public void RequestNewInterstitial() 
	{
		if( !m_Loading )
		{
			m_Loading = true;
			InterstitialAd.load
			(
					m_MainActivity,
					"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
					new AdRequest.Builder().build(),
					m_LoadCallBack
			);		
		}
		// Chartboost is asked to preload on every call, even when an AdMob load is already
		// running.
		if( m_ChartboostAd != null ) m_ChartboostAd.RequestNewInterstitial();
	}
	
	public void Show()
	{
		if( m_InterAD != null )
		{
			m_InterAD.setFullScreenContentCallback(m_CallBack);
			m_InterAD.show(m_MainActivity);
			DGRenderer.PauseRender();
		}
		else
		{
			// With no ad held, a load is started for next time and Chartboost shows one now if it
			// is present.
			RequestNewInterstitial();
			if( m_ChartboostAd != null ) m_ChartboostAd.ShowInterstitial();
		}
	}
	public class DGInterAdLoadCallBack extends InterstitialAdLoadCallback
	{
		@Override 
		public void onAdLoaded(InterstitialAd ad)
		{
			m_InterAD = ad;
		}
		@Override 
		public void onAdFailedToLoad(LoadAdError adError)
		{
			m_InterAD = null;
			m_Loading = false;
		}
	}
	public class DGInterAdCallBack extends FullScreenContentCallback
	{
		@Override 
		public void onAdShowedFullScreenContent()
		{
			// The ad object is single-use, so it is dropped as soon as it appears.
			m_InterAD = null;
			m_Loading = false;
			DGRenderer.PauseRender();
		}
		@Override 
		public void onAdDismissedFullScreenContent()
		{
			m_Loading = false;
			DGRenderer.ResumeRender();
			RequestNewInterstitial();
		}
		@Override 
		public void onAdFailedToShowFullScreenContent(AdError adError)
		{
			m_InterAD = null;
			m_Loading = false;
			DGRenderer.ResumeRender();
			RequestNewInterstitial();
		}
	}
}

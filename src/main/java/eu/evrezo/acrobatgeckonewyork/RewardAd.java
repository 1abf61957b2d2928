/*
 * Manages one AdMob rewarded ad, with the shared ChartboostAd as fallback, and reports state to
 * the renderer through DGRenderer.BackFromJava codes. It sends -100001 when an ad is loaded or
 * already held, -100002 when the reward is earned, and -100003 when loading fails and no
 * Chartboost is set. Loading, showing and reloading follow the same cycle as the interstitial,
 * with m_Loading preventing overlapping requests.
 */
package eu.evrezo.acrobatgeckonewyork;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardAd 
{
	static ChartboostAd m_ChartboostAd = null;
	private ActivityPlay m_MainActivity = null;
	private boolean m_Loading = false;
	
	public RewardAd() 
	{
		
	}
	
    private RewardedAd m_RewardAd = null;
	final DGRewardAdLoadCallBack  m_LoadCallBack = new DGRewardAdLoadCallBack();
	final DGRewardAdCallBack      m_CallBack = new DGRewardAdCallBack();
	final DGEarnedRewardAdCallBack      m_EarnedCallBack = new DGEarnedRewardAdCallBack();
	
	public void Init(ActivityPlay main_activity)
	{
		m_MainActivity = main_activity;
		RewardAd.m_ChartboostAd = main_activity.m_ChartboostAd;
		RequestNewReward();
	}
	public void Start()
	{
		
	}
	public void Stop()
	{
		
	}
	public void Destroy()
	{
		
	}
	
	public void Resume()
	{
		
	}
	public void Pause()
	{
		
	}
	public void Hide()
	{
	}
	public void RequestNewReward() 
	{
		if( !m_Loading )
		{
			m_Loading = true;
	        RewardedAd.load(m_MainActivity,
	        		"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
	                new AdRequest.Builder().build(),
	       		    m_LoadCallBack
	       	 );		
		}
		if( m_ChartboostAd != null ) m_ChartboostAd.RequestNewReward();
	}
	public void Show()
	{
		if( m_RewardAd != null )
		{
			m_RewardAd.setFullScreenContentCallback(m_CallBack);
			m_RewardAd.show(m_MainActivity, m_EarnedCallBack);
			DGRenderer.PauseRender();
		}
		else
		{
			RequestNewReward();
			if( m_ChartboostAd != null ) m_ChartboostAd.ShowReward();
		}
	}
	
	/**
	 * Reports -100001 at once if an ad is held; otherwise it starts a load whose callback reports
	 * later. Chartboost is also asked to report when it is present.
	 */
	public void IsReady() 
    {
       	if(m_RewardAd != null ) DGRenderer.BackFromJava(-100001);
		else  RequestNewReward();
		
		if( m_ChartboostAd != null ) m_ChartboostAd.IsReadyReward();
    }
	public class DGRewardAdLoadCallBack extends RewardedAdLoadCallback
	{
		@Override 
		public void onAdLoaded(RewardedAd rewardedAd)
		{
			m_RewardAd = rewardedAd;
			DGRenderer.BackFromJava(-100001);
		}
		@Override 
		public void onAdFailedToLoad(LoadAdError adError)
		{
			m_Loading = false;
			m_RewardAd = null;
			// With Chartboost present, its readiness check answers in place of the -100003 failure
			// code.
			if( m_ChartboostAd != null ) m_ChartboostAd.IsReadyReward();
			else DGRenderer.BackFromJava(-100003);
		}
	}
	
	public class DGRewardAdCallBack extends FullScreenContentCallback
	{
		@Override 
		public void onAdShowedFullScreenContent()
		{
			m_Loading = false;
			m_RewardAd = null;
			DGRenderer.PauseRender();
		}
		@Override 
		public void onAdDismissedFullScreenContent()
		{
			m_Loading = false;
			DGRenderer.ResumeRender();
			// The ad was already cleared in onAdShowedFullScreenContent, so in the usual
			// show-then-dismiss order this starts a new load.
			IsReady();
		}
		@Override 
		public void onAdFailedToShowFullScreenContent(AdError adError)
		{
			m_RewardAd = null;
			m_Loading = false;
			DGRenderer.ResumeRender();
			RequestNewReward();
		}
	}
	public class DGEarnedRewardAdCallBack implements OnUserEarnedRewardListener
	{
		@Override 
		public void onUserEarnedReward(RewardItem item)
		{
			// -100002 is sent apart from dismissal, so the reward is reported even while the ad
			// may still be on screen.
			m_Loading = false;
			DGRenderer.BackFromJava(-100002);
		}
	}
}

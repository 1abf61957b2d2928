/*
 * Manages one AdMob banner view, held in static fields and placed inside ActivityPlay's layout.
 * Init creates the banner once, starts loading it and keeps it hidden. SetPos makes it visible and
 * attaches it at the top or bottom, sized from DGRenderer's current surface size. The nested
 * listener reapplies the layout once the view is attached and reports load results to native code
 * through DGRenderer.BackFromJava. Every public method swallows any Throwable, so ad failures
 * never reach the caller.
 */
package eu.evrezo.acrobatgeckonewyork;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

class BannerAd
{    
    /**
     * Static, so the banner outlives any one BannerAd instance; Init builds a new AdView only
     * while this is null.
     */
    static AdView m_BannerAd = null;
    /**
     * Stays null until the first SetPos. A non-null value also marks that the banner has been
     * added to the layout, and both onAdLoaded and SetPos rely on that.
     */
    static RelativeLayout.LayoutParams m_LayoutParams = null;
    /**
     * Last placement passed to SetPos, where non-zero means bottom. The next call compares against
     * it to decide whether the view must be re-added.
     */
    static int m_Bottom = 0;
    private ActivityPlay m_MainActivity = null;
    
    // ------------------------------------------------------------------------------------------------------------
    public void Init(ActivityPlay mainActivity)
    {
        m_MainActivity = mainActivity;
        
        try
        {
            // A second Init keeps the existing banner and listener and only replaces
            // m_MainActivity.
            if (m_BannerAd == null)
            {
                m_BannerAd = new AdView(mainActivity);
                m_BannerAd.setAdUnitId("0"); 
                m_BannerAd.setAdSize(AdSize.SMART_BANNER);
                // Loading starts before the view is in any layout, so the load callback can arrive
                // before SetPos runs.
                m_BannerAd.loadAd(new AdRequest.Builder().build());
                m_BannerAd.setVisibility(View.INVISIBLE);
                // m_Listener is an instance field that is set at construction, so it is already
                // non-null here even though it is declared further down.
                m_BannerAd.setAdListener(m_Listener);
            }
        }
        catch (Throwable e)
        {
        }
    }
    
    public class DGBannerAdListener extends AdListener
    {
        @Override
        public void onAdLoaded()
        {
            try
            {
                // A load can finish before SetPos has added the view. updateViewLayout needs a
                // view that already has a parent, so the call waits until m_LayoutParams exists.
                if (m_BannerAd != null && m_LayoutParams != null)
                    m_MainActivity.m_Layout.updateViewLayout(m_BannerAd, m_LayoutParams);
                // Sent whether or not the layout was updated, so native code learns of a loaded ad
                // even before the banner is placed.
                DGRenderer.BackFromJava(-100000); // ad loaded
            }
            catch (Throwable e)
            {
            }
        }
        
        @Override
        public void onAdFailedToLoad (LoadAdError adError)
        {
            DGRenderer.BackFromJava(-200000); // no ad
        }
        
        @Override
        public void onAdOpened()
        {
        }
        
        @Override
        public void onAdClosed()
        {
        }
    }
    final DGBannerAdListener m_Listener = new DGBannerAdListener();
    
    // ------------------------------------------------------------------------------------------------------------
    public void SetPos(int bottom)
    {
        try
        {
            if (m_BannerAd != null)
            {
                m_BannerAd.setVisibility(View.VISIBLE);
                
                // The layout is rebuilt only on the first call or when the placement changes.
                // Repeated calls with the same value just make the banner visible again.
                if (m_LayoutParams == null || m_Bottom != bottom)
                {
                    // A view that already has a parent cannot be added a second time, so the
                    // earlier attachment is removed before addView below.
                    if (m_LayoutParams != null) // remove old view
                        m_MainActivity.m_Layout.removeView(m_BannerAd);
                        
                    m_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (bottom != 0)
                        m_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    else
                        m_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    m_LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    
                    // The height scales with the surface at 95 per 768. For example, a surface
                    // 1080 pixels high gives 1080 * 95 / 768 = 133 pixels after integer division.
                    m_LayoutParams.height = DGRenderer.m_Height * 95 / 768;
                    m_LayoutParams.width = DGRenderer.m_Width;
                    
                    m_BannerAd.setBackgroundColor(Color.BLACK);
                    m_MainActivity.m_Layout.addView(m_BannerAd, m_LayoutParams);
                }
                
                m_Bottom = bottom;
            }
        }
        catch (Throwable e)
        {
        }
    }
    
    // ------------------------------------------------------------------------------------------------------------
    public void Pause()
    {
        try
        {
            if (m_BannerAd != null)
                m_BannerAd.pause();
        }
        catch (Throwable e)
        {
        }
    }
    
    // ------------------------------------------------------------------------------------------------------------
    public void Resume()
    {
        try
        {
            if (m_BannerAd != null)
                m_BannerAd.resume();
        }
        catch (Throwable e)
        {
        }
    }
    
    // ------------------------------------------------------------------------------------------------------------
    public void Hide()
    {
        try
        {
            // This only hides the banner. The view keeps its place in the layout, so a later
            // SetPos with the same placement simply shows it again.
            if (m_BannerAd != null)
                m_BannerAd.setVisibility(View.INVISIBLE);
        }
        catch (Throwable e)
        {
        }
    }
    
    // ------------------------------------------------------------------------------------------------------------
    public void Destroy()
    {
        try
        {
            if (m_BannerAd != null)
                m_BannerAd.destroy();
        }
        catch (Throwable e)
        {
        }
    }
}

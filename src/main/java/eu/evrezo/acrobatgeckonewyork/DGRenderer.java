/*
 * Runs the native game engine inside a GLSurfaceView and links that engine to the Android side.
 * GLSurfaceView calls the renderer callbacks on its GL thread. onSurfaceChanged stores the surface
 * size and starts the engine once through CheckInit. onDrawFrame runs one native frame and caps
 * the rate near 30 frames per second, and onSurfaceCreated reloads textures after initialization.
 * Most other methods pack their arguments into a Bundle and post a Message to
 * ActivityPlay.mHandler, so the work runs on that handler's thread rather than the GL thread. The
 * surface size, pause flag and frame timing are static and shared with the ad classes.
 */
package eu.evrezo.acrobatgeckonewyork;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DGRenderer implements GLSurfaceView.Renderer
{
    /**
     * Set by CheckInit after AndroidInit. It gates the one-time engine start-up and the texture
     * reload in onSurfaceCreated.
     */
    private boolean m_EngineInitialized = false;
    Activity m_Activity;
    /**
     * Static so the ad listeners can pause and resume without a renderer instance. Checking it
     * makes PauseRender and ResumeRender ignore repeated calls.
     */
    private static boolean m_PauseRender = false;
    /**
     * m_StartTime is taken after the previous frame's wait, so each delta measures from the end of
     * that wait to the end of the current native frame.
     */
    static long m_StartTime = 0, m_EndTime = 0, m_DeltaTime = 0;

    /**
     * These defaults apply until the first non-zero onSurfaceChanged. BannerAd reads them to size
     * the banner.
     */
    public static int m_Width = 320, m_Height = 240;

    // ------------------------------------------------------------------------------------------------------------
    DGRenderer(Activity activity)
    {
        m_Activity = activity;
        m_EngineInitialized = false;
    }
    // ------------------------------------------------------------------------------------------------------------
    public static void PauseRender()
    {
        if (m_PauseRender == false)
        {
            m_PauseRender = true;
            SetAndroidLoop(4); // paused loop

            // Music is paused only when it is playing, and a missing player is skipped.
            if (ActivityPlay.m_MusicPlayer != null && ActivityPlay.m_MusicPlayer.isPlaying())
                ActivityPlay.m_MusicPlayer.pause();
        }
    }
    // ------------------------------------------------------------------------------------------------------------
    public static void ResumeRender()
    {
        if (m_PauseRender == true)
        {
            m_PauseRender = false;
            SetAndroidLoop(-1); // render loop

            // Starts any existing player that is not playing, whether or not PauseRender was what
            // stopped it.
            if (ActivityPlay.m_MusicPlayer != null && !ActivityPlay.m_MusicPlayer.isPlaying())
                ActivityPlay.m_MusicPlayer.start();
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // GOOGLE PLAY GAMES
    // ------------------------------------------------------------------------------------------------------------
    public void GooglePlayGamesInit(boolean prompt)
    {
    }
    // ------------------------------------------------------------------------------------------------------------
    public void GooglePlayGamesLeaderboardShow(String lb_id)
    {
    }
    // ------------------------------------------------------------------------------------------------------------
    public void GooglePlayGamesLeaderboardSubmit(String lb_id, int score)
    {
    }
    // ------------------------------------------------------------------------------------------------------------
    public void GooglePlayGamesAchievementsShow()
    {
    }
    // ------------------------------------------------------------------------------------------------------------
    public void GooglePlayGamesAchievementComplete(String lb_id)
    {
    }
    // ------------------------------------------------------------------------------------------------------------
    public void GooglePlayGamesAchievementIncrement(String lb_id, int val)
    {
    }

    // =========================================================================================================
    // INAPP
    // =========================================================================================================
    public void InAppProductData(String InApp_ID)
    {
        // Every posting method below follows the same pattern. It takes a pooled Message, sets its
        // what code, fills the Bundle from getData under keys the handler must read by the same
        // names, then enqueues it. sendMessage returns before the handler runs, so no result comes
        // back through the call. ActivityPlay.mHandler must already exist when any of these
        // methods runs.
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_INAPPPRODUCTDATA;
        Bundle b = m.getData();
        b.putString("inApp_ID", InApp_ID);
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void InAppPayment(String InApp_ID)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_INAPPPAYMENT;
        Bundle b = m.getData();
        b.putString("inApp_ID", InApp_ID);
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void InAppCheck(String InApp_ID)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_INAPPCHECK;
        Bundle b = m.getData();
        b.putString("inApp_ID", InApp_ID);
        ActivityPlay.mHandler.sendMessage(m);
    }

    // =========================================================================================================
    // INTERNET
    // =========================================================================================================
    public void StartURL(String url, float timeout)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_STARTURL;

        Bundle b = m.getData();
        b.putString("url", url);
        b.putFloat("timeout", timeout);
        ActivityPlay.mHandler.sendMessage(m);
    }

    public void StartURLToTextFile(String url, String postData, float timeout, String file_name)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_STARTURLTOTEXTFILE;

        Bundle b = m.getData();
        b.putString("url", url);
        // postData is stored under the key "params" rather than its own name, and the target file
        // goes under "fname", the same key the download methods use.
        b.putString("params", postData);
        b.putFloat("timeout", timeout);
        b.putString("fname", file_name);
        ActivityPlay.mHandler.sendMessage(m);
    }

    public void DownloadFileFromURL(String url, float timeout, String file_name)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_DOWNLOAD_FILE_FROMURL;

        Bundle b = m.getData();
        b.putString("url", url);
        b.putFloat("timeout", timeout);
        b.putString("fname", file_name);
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void DownloadGameUIMapFromURL(String url, float timeout, String file_name, int num_gameui, int map_type)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_DOWNLOAD_GAMEUIMAP_FROMURL;

        Bundle b = m.getData();
        b.putString("url", url);
        b.putFloat("timeout", timeout);
        b.putString("fname", file_name);
        // Besides the shared url, timeout and fname keys, this request carries two ints,
        // num_gameui and map_type.
        b.putInt("num_gameui", num_gameui);
        b.putInt("map_type", map_type);

        ActivityPlay.mHandler.sendMessage(m);
    }

    // =========================================================================================================
    // WEB BROWSERS
    // =========================================================================================================
    public void OpenURL(String url, boolean ignoreBrowser)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_OPENURL;
        Bundle b = m.getData();
        b.putString("url", url);
        // ignoreBrowser is stored under the key "use_webview", and the handler reads it by that
        // name.
        b.putBoolean("use_webview", ignoreBrowser);
        ActivityPlay.mHandler.sendMessage(m);
    }

    /**
     * Implemented in the native library. In this file they are called only from CheckInit and the
     * renderer callbacks.
     */
    native public void AndroidReLoadAllTextures();
    native public void AndroidLoop();
    native public void AndroidInit(int a_Width, int a_Height, char a_lang1, char a_lang2, String a_Name);
    native public void AndroidOnSurfaceChanged(int a_Width, int a_Height);

    // =========================================================================================================
    // DIALOG
    // =========================================================================================================
    public void ShowDialog(String title, String message)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_SHOWSIMPLEDIALOG;
        Bundle b = m.getData();
        b.putString("title", title);
        b.putString("message", message);
        ActivityPlay.mHandler.sendMessage(m);
    }

    // =========================================================================================================
    // EXIT APP
    // =========================================================================================================
    public void Exit(boolean destroyApp)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_APPFINISH;
        Bundle b = m.getData();
        b.putBoolean("destroy_app", destroyApp);
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void EndInit()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_INITDIALOG_END;
        ActivityPlay.mHandler.sendMessage(m);
    }

    // =========================================================================================================
    // ADVERTS START AND STOP
    // =========================================================================================================
    public void InitAD(int bottom)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_INITAD;
        Bundle b = m.getData();
        // The placement int goes under "bBottom".
        b.putInt("bBottom", bottom);
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void FreeAD()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_FREEAD;
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void FreeNativeAD()
    {
    }
    public void InitInterAD()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_INITINTERAD;
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void FreeInterAD()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_FREEINTERAD;
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void InitRewardAD()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_INITREWARDAD;
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void FreeRewardAD()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_FREEREWARDAD;
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void IsRewardADReady()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_ISREWARDADREADY;
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void EnableOfferwallAD()
    {
    }
    public void RequestRewardOfferwallAD(String user)
    {
    }
    public void PayoutOfferwallAD()
    {
    }
    public void IsOfferwallADReady()
    {
    }

    // =========================================================================================================
    // NATIVE ADVERTS
    // =========================================================================================================
    public void InitNativeAD(float x, float y, float width, float height)
    {
    }
    // =========================================================================================================
    // FACEBOOK
    // =========================================================================================================
    public void SendFacebookMessage(String filename, String message)
    {
    }
    // =========================================================================================================
    // SET GAMEUI MESSAGES
    // =========================================================================================================
    public native static void AndroidSendStrToGameUI(String msg, int num_gameui);

    /**
     * The token arrives asynchronously. The listener is tied to m_Activity, so the task API drops
     * it if the activity stops first, and it runs on the main thread rather than the GL thread. If
     * the lookup fails, nothing is sent. num_gameui is final so the callback can capture it.
     */
    public void SetGameUITextFromFirebaseToken(final int num_gameui)
    {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(m_Activity
                , new OnSuccessListener<InstanceIdResult>()
        {
            @Override public void onSuccess(InstanceIdResult instanceIdResult)
            {
                AndroidSendStrToGameUI(instanceIdResult.getToken(), num_gameui);
            }
        });
    }

    public void SetGameUITextFromDeviceID(final int num_gameui)
    {
        // Unlike the token variant, this reads the value at once and calls native code on the
        // caller's own thread.
        String message = Settings.System.getString(m_Activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AndroidSendStrToGameUI(message, num_gameui);
    }


    // ----- Video
    public void PlayVideo(String path)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        // The what codes in these two video methods are literal numbers rather than ActivityPlay
        // constants, so they must match the handler's cases exactly.
        m.what = 22;
        Bundle b = m.getData();
        b.putString("video", path);
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void StopVideo()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = 23;
        ActivityPlay.mHandler.sendMessage(m);
    }
    // ----- Music
    public void PlayMusic(String path)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_PLAYMUSIC;
        Bundle b = m.getData();
        b.putString("music", path);
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void SetMusicVolume(float vol)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_SETMUSICVOLUME;
        Bundle b = m.getData();
        // The volume is passed as given, with no range check on this side.
        b.putFloat("vol", vol);
        ActivityPlay.mHandler.sendMessage(m);
    }
    public void StopMusic()
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_STOPMUSIC;
        ActivityPlay.mHandler.sendMessage(m);
    }

    // ------------------------------------------------------------------------------------------------------------
    // accelerometer
    // ------------------------------------------------------------------------------------------------------------
    public void UseAccelerometer(boolean shouldUse)
    {
        Message m = ActivityPlay.mHandler.obtainMessage();
        m.what = ActivityPlay.MSG_ACCELEROMETER_USE;
        Bundle b = m.getData();
        b.putBoolean("use_accel", shouldUse);
        ActivityPlay.mHandler.sendMessage(m);
    }
    // ------------------------------------------------------------------------------------------------------------
    // vibrations
    // ------------------------------------------------------------------------------------------------------------
    public void StartVibrate()
    {
    }
    // ------------------------------------------------------------------------------------------------------------
    // Location
    // ------------------------------------------------------------------------------------------------------------
    public void StartLocation()
    {
    }
    public void StopLocation()
    {
    }
    // ------------------------------------------------------------------------------------------------------------
    // Keyboard
    // ------------------------------------------------------------------------------------------------------------
    public void OpenKeyboard(int max_text)
    {
    }
    public void CloseKeyboard()
    {
    }

    // ------------------------------------------------------------------------------------------------------------
    // -- Engine initialization
    // ------------------------------------------------------------------------------------------------------------
    public String getUserName()
    {
        // Fallback used when the setting is missing or reading it throws.
        String returnValue = "UserName";
        try
        {
            String message = Settings.System.getString(m_Activity.getContentResolver(), "name");
            if (message != null)
                returnValue = message;
        }
        catch (Throwable e)
        {
        }
        return returnValue;
    }

    // ------------------------------------------------------------------------------------------------------------
    public void CheckInit()
    {
        if (!m_EngineInitialized)
        {
            String lang = "00";
            try
            {
                // Before API 24 there is only the single legacy locale; from API 24 the first
                // entry of the locale list is used. getCountry gives the region code, for example
                // "US" for en_US. Only its first two characters reach AndroidInit, so a
                // three-digit region such as "419" passes '4' and '1'.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                   lang = m_Activity.getResources().getConfiguration().locale.getCountry();
                else
                    lang = m_Activity.getResources().getConfiguration().getLocales().get(0).getCountry();
                // An empty region, as for a language-only locale, becomes "00", so charAt(1) below
                // cannot fail. An exception while reading the locale leaves the "00" default.
                if (lang.length() < 2)
                    lang = "00";
            }
            catch (Throwable e)
            {
            }

            String userName = getUserName();

            // When called from onSurfaceChanged, this uses the size stored there, so the engine
            // starts with the real surface dimensions rather than the 320 by 240 defaults.
            AndroidInit(m_Width, m_Height, lang.charAt(0), lang.charAt(1), userName);

            m_StartTime = 0; // instant deltaTime the first time...
            // Posted only after AndroidInit returns, so the handler hears of the end of
            // initialization after native start-up has finished.
            EndInit();
            m_EngineInitialized = true;
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // -- Call to draw the GL scene.
    // ------------------------------------------------------------------------------------------------------------
    @Override public void onDrawFrame(GL10 glUnused)
    {
        // The native frame runs first; the timing below only adds a wait after it.
        AndroidLoop();

        m_EndTime = System.currentTimeMillis();
        m_DeltaTime = m_EndTime - m_StartTime;
        // 1000 / 30 is 33 in integer math. A frame measured at 12 ms sleeps 21 ms, and a frame of
        // 33 ms or more does not sleep at all. The first frame after CheckInit measures from
        // m_StartTime 0, so its delta is huge and it never sleeps. An interrupt just ends the
        // sleep early.
        if (m_DeltaTime < (1000 / 30))
        {
            try
            {
                Thread.sleep((1000 / 30) - m_DeltaTime);
            }
            catch (InterruptedException e)
            {
            }
        }
        // Taken after the sleep, so the next delta counts work done since this point and not the
        // wait itself.
        m_StartTime = System.currentTimeMillis();
    }

    @Override public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
    {
        // A newly created surface comes with a fresh GL context that has lost its textures, so
        // they are reloaded. On the very first creation the engine is not initialized yet, so the
        // reload is skipped.
        if (m_EngineInitialized)
            AndroidReLoadAllTextures();
    }

    // ------------------------------------------------------------------------------------------------------------
    @Override public void onSurfaceChanged(GL10 glUnused, int w, int h)
    {
        // A zero width or height is ignored, so neither the stored size nor the engine ever sees
        // it.
        if (w != 0 && h != 0)
        {
            m_Width = w;
            m_Height = h;
            ActivityPlay.mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            // On the first valid size, the engine is told about the surface before AndroidInit
            // runs. On later size changes, CheckInit does nothing.
            AndroidOnSurfaceChanged(w, h);
            CheckInit();
        }
    }

    /**
     * Static so the ad classes can send status codes to native code without a renderer instance.
     */
    public static native void BackFromJava(int returnCode);
    /**
     * Receives the loop mode chosen by PauseRender and ResumeRender.
     */
    native static void SetAndroidLoop(int loopMode);
}

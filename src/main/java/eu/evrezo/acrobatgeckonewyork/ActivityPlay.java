/*
 * Hosts a native game engine on an OpenGL ES 2.0 surface and connects it to Android services.
 * Native code posts messages to the static handler, which picks an ap_ helper or billing method by
 * msg.what for music, dialogs, URL requests, downloads, ads, billing or accelerometer use.
 * Background tasks and billing callbacks report outcomes back through BackFromJava as integer
 * codes. Startup runs onCreate, then ContinueActivityPlayInit (at once when consent init returns
 * true), then PermissionStorageDone, which starts UnpackTask; UnpackTask extracts bundled data and
 * only then attaches the GL view. Most static helpers reach the activity through
 * m_MainActivityRef, so they depend on onCreate having run.
 */
package eu.evrezo.acrobatgeckonewyork;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ActivityPlay extends Activity implements SensorEventListener {
	static {
		// The native methods below are bound to this library, so it must load before any of them
		// is called.
		System.loadLibrary( "DG" );
	}
	
	/**
	 * Touch entry points fed by MyGLSurfaceView.onTouchEvent: x and y are view coordinates and no
	 * is the pointer id, so the native side can track several fingers at once.
	 */
	public static native void AndroidLButtonDown( float x, float y, int no );
	public static native void AndroidLButtonUp( float x, float y, int no );
	public static native void AndroidMove( float x, float y, int no );
	
	/**
	 * Called from onCreate with the DATAS folder under pathToDatas and the internal files
	 * directory, both ending in a separator.
	 */
	public native void AndroidSetPath( String data, String files );
	/**
	 * Receives acceleration in units of g, already remapped for the display rotation by
	 * onSensorChanged.
	 */
	public native void AndroidAccelerometer( float x, float y, float z );
	
	/**
	 * Only the back key reaches these, passed as key 20 from onKeyDown and onKeyUp.
	 */
	public native void AndroidGameKeyDown( int key );
	public native void AndroidGameKeyUp( int key );
	
	/**
	 * Called from onDestroy just before the process is killed.
	 */
	public native void AndroidUninit();
	
	/**
	 * Used in pairs by pauseGame and resumeGame around the MediaPlayer music.
	 */
	public static native void AndroidPauseAllWav();
	public static native void AndroidResumeAllWav();
	/**
	 * Receives the first line of a text response from ap_StartURLToTextFile.
	 */
	public static native void AndroidSavePhtFile( String fname, String text );
	/**
	 * Called only after the downloaded file has been fully written and closed.
	 */
	public static native void AndroidSetGameUIMapFromFile( String fname, int num_gameui, int map_type );
	
	/**
	 * Channel for asynchronous results back to native code: HTTP tasks pass -404 on failure, 0 on
	 * success, or for ap_StartURL the integer read from the response; lifecycle, music and billing
	 * paths pass their own fixed negative codes.
	 */
	public static native void BackFromJava( int num );
	
	private DGRenderer m_Renderer = null;
	/**
	 * The progress spinner and splash image are visible during startup and are released by
	 * ap_InitDialogEnd.
	 */
	private ProgressBar m_ProgressBar = null;
	private ImageView m_ProgressSplash = null;
	private SensorManager sensorManager = null;
	/**
	 * True only when the device lists an accelerometer; every register and unregister call in this
	 * class is guarded by it.
	 */
	boolean bHasAccel = false;
	/**
	 * In this class the display rotation is read only once, in ContinueActivityPlayInit;
	 * onSensorChanged uses it to remap axes.
	 */
	public int DeviceOrient;
	
	public RelativeLayout m_Layout;
	/**
	 * Root folder for extracted data, built in onCreate; UnpackTask writes the archive entries
	 * under it.
	 */
	public String pathToDatas = null;
	
	/**
	 * Set first thing in onCreate; the handler and every static helper reach instance state
	 * through it.
	 */
	public static ActivityPlay m_MainActivityRef = null;
	public Context stContext;
	/**
	 * Created in onCreate but added to m_Layout only in UnpackTask.onPostExecute, after data is
	 * ready.
	 */
	public static MyGLSurfaceView mGLView = null;
	/**
	 * Static guard so the body of ContinueActivityPlayInit runs once per process, even if it is
	 * called again from onCreate or from consent handling.
	 */
	private static boolean m_ActivityContinued = false;
	
	/**
	 * One shared player, created lazily by ap_PlayMusic and released in onDestroy.
	 */
	static MediaPlayer m_MusicPlayer = null;
	static DGMusicPlayerListener m_MusicPlayerListener = null;
	
	static BannerAd m_BannerAd = null;
	static InterAd m_InterAd = null;
	static RewardAd m_RewardAd = null;
	ChartboostAd m_ChartboostAd = null;
	
	/**
	 * Request code that onRequestPermissionsResult matches to route the storage permission answer.
	 */
	static final int PERMISSION_STORAGE = 3;
	
	/**
	 * Values of msg.what understood by mHandler; codes not listed here fall through the switch and
	 * are ignored.
	 */
	public static final int MSG_PLAYMUSIC = 1;
	public static final int MSG_SHOWSIMPLEDIALOG = 2;
	public static final int MSG_SHOWDIALOGFROMURL = 3;
	public static final int MSG_OPENURL = 4;
	public static final int MSG_STARTURL = 5;
	public static final int MSG_STARTURLTOTEXTFILE = 6;
	public static final int MSG_DOWNLOAD_FILE_FROMURL = 7;
	public static final int MSG_DOWNLOAD_GAMEUIMAP_FROMURL = 8;
	public static final int MSG_INITAD = 9;
	public static final int MSG_FREEAD = 10;
	public static final int MSG_INITINTERAD = 11;
	public static final int MSG_FREEINTERAD = 12;
	public static final int MSG_INITREWARDAD = 15;
	public static final int MSG_FREEREWARDAD = 16;
	public static final int MSG_ISREWARDADREADY = 17;
	public static final int MSG_SETMUSICVOLUME = 24;
	public static final int MSG_STOPMUSIC = 25;
	public static final int MSG_APPFINISH = 26;
	public static final int MSG_INAPPPRODUCTDATA = 27;
	public static final int MSG_INAPPPAYMENT = 28;
	public static final int MSG_INAPPCHECK = 29;
	public static final int MSG_INITDIALOG_END = 36;
	public static final int MSG_ACCELEROMETER_USE = 39;
	
	/**
	 * Handler() with no argument binds to the looper of the thread that initialises this static
	 * field, and handleMessage runs there; the dialog, view and activity calls below need that to
	 * be the main thread.
	 */
	public static final Handler mHandler = new Handler() {
		public void handleMessage( Message msg ) {
			Bundle b;
			switch ( msg.what ) {
				case MSG_PLAYMUSIC:
					b = msg.getData();
					ap_PlayMusic( b.getString( "music" ) );
					break;
				case MSG_SHOWSIMPLEDIALOG:
				case MSG_SHOWDIALOGFROMURL:
					b = msg.getData();
					MessageDlg( b.getString( "title" ), b.getString( "message" ) );
					break;
				case MSG_OPENURL:
					b = msg.getData();
					ap_OpenURL( b.getString( "url" ), b.getBoolean( "use_webview" ) );
					break;
				case MSG_STARTURL:
					b = msg.getData();
					// Timeouts arrive in seconds and are scaled to milliseconds here; for example
					// 2.5 becomes 2500.0, which the task later truncates to the int 2500.
					ap_StartURL( b.getString( "url" ), b.getFloat( "timeout" ) * 1000.0f );
					break;
				case MSG_STARTURLTOTEXTFILE:
					b = msg.getData();
					ap_StartURLToTextFile( b.getString( "url" ), b.getString( "params" ), b.getFloat( "timeout" ) * 1000.0f, b.getString( "fname" ) );
					break;
				case MSG_DOWNLOAD_FILE_FROMURL:
					b = msg.getData();
					ap_DownloadFileFromURL( b.getString( "url" ), b.getFloat( "timeout" ) * 1000.0f, b.getString( "fname" ) );
					break;
				case MSG_DOWNLOAD_GAMEUIMAP_FROMURL:
					b = msg.getData();
					ap_DownloadGameUIMapFromURL( b.getString( "url" ), b.getFloat( "timeout" ) * 1000.0f, b.getString( "fname" ), b.getInt( "num_gameui" ), b.getInt( "map_type" ) );
					break;
				case MSG_INITAD:
					ap_InitAD( msg.getData().getInt( "bBottom" ) );
					break;
				case MSG_FREEAD:
					ap_FreeAD();
					break;
				case MSG_INITINTERAD:
					ap_InitInterAD();
					break;
				case MSG_FREEINTERAD:
					ap_FreeInterAD();
					break;
				case MSG_INITREWARDAD:
					ap_InitRewardAD();
					break;
				case MSG_FREEREWARDAD:
					ap_FreeRewardAD();
					break;
				case MSG_ISREWARDADREADY:
					ap_IsRewardADReady();
					break;
				case MSG_SETMUSICVOLUME:
					ap_SetMusicVolume( msg.getData().getFloat( "vol" ) );
					break;
				case MSG_STOPMUSIC:
					ap_StopMusic();
					break;
				case MSG_APPFINISH:
					ap_AppFinish( msg.getData().getBoolean( "destroy_app" ) );
					break;
				// Accepted but does nothing.
				case MSG_INAPPPRODUCTDATA:
					break;
				case MSG_INAPPPAYMENT:
					b = msg.getData();
					// Each purchase request builds a fresh BillingClient inside Billing_Purchase.
					m_MainActivityRef.Billing_Purchase( b.getString( "inApp_ID" ) );
					break;
				case MSG_INAPPCHECK:
					b = msg.getData();
					m_MainActivityRef.Billing_Check( b.getString( "inApp_ID" ) );
					break;
				case MSG_INITDIALOG_END:
					ap_InitDialogEnd();
					break;
				case MSG_ACCELEROMETER_USE:
					ap_UseAccelerometer( msg.getData().getBoolean( "use_accel" ) );
					break;
			}
		}
	};
	
	/**
	 * Hides and drops both startup views; nulling the references makes repeated calls no-ops, and
	 * clearing the image bitmap lets the splash picture be freed.
	 */
	public static void ap_InitDialogEnd() {
		try {
			if ( m_MainActivityRef.m_ProgressBar != null ) {
				m_MainActivityRef.m_ProgressBar.setVisibility( View.GONE );
				m_MainActivityRef.m_ProgressBar = null;
			}
			if ( m_MainActivityRef.m_ProgressSplash != null ) {
				m_MainActivityRef.m_ProgressSplash.setVisibility( View.GONE );
				m_MainActivityRef.m_ProgressSplash.setImageBitmap( null );
				m_MainActivityRef.m_ProgressSplash = null;
			}
		}
		catch ( Throwable tr ) {
		}
		return;
	}
	
	/**
	 * Hands the URI to whatever activity handles ACTION_VIEW; errors such as a missing handler are
	 * swallowed, so native code gets no result for this call.
	 */
	public static void ap_OpenURL( final String url, final boolean use_webview ) {
		try {
			Uri uri = Uri.parse( url );
			Intent intent = new Intent( Intent.ACTION_VIEW, uri );
			m_MainActivityRef.stContext.startActivity( intent );
		}
		catch ( Throwable tr ) {
		}
		return;
	}
	
	/**
	 * Sends a GET from an AsyncTask and passes BackFromJava the integer on the first line of a 200
	 * response. A non-200 status, an empty body, non-numeric text, a timeout or any exception
	 * leaves result at -404. execute() queues on AsyncTask's shared serial executor, so this
	 * request waits behind any task already running, such as UnpackTask.
	 */
	public static void ap_StartURL( final String url, final float timeOut ) {
		AsyncTask<String, Void, Void> httpsend = new AsyncTask<String, Void, Void>() {
			protected Void doInBackground( String... params ) {
				int result = -404;
				try {
					HttpURLConnection connection=(HttpURLConnection)new URL( params[0] ).openConnection();
					// The float is truncated to whole milliseconds; a value below 1 ms becomes 0,
					// which HttpURLConnection treats as no timeout.
					connection.setConnectTimeout((int)timeOut);
					connection.setReadTimeout((int)timeOut);
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setDoOutput(false);
					
					if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
						try ( BufferedReader in = new BufferedReader( new InputStreamReader( connection.getInputStream() ) ) ) {
							String tmp = in.readLine();
							if ( tmp != null ) {
								// For a body of "42" this yields 42, which is forwarded unchanged
								// to BackFromJava.
								result = Integer.valueOf( tmp );
							}
						}
					}
					
					connection.disconnect();
				}
				catch ( Throwable e ) {
				}
				// Runs on the background thread, not the main thread, for both success and
				// failure.
				BackFromJava( result );
				return null;
			}
		};
		httpsend.execute( url );
		return;
	}
	
	/**
	 * Requests the URL and stores the first response line through AndroidSavePhtFile under fname.
	 * A null params string sends a GET; otherwise params is written as the raw POST body. Any 200
	 * response reports 0, even when the body is empty or fname is null; everything else reports
	 * -404.
	 */
	public static void ap_StartURLToTextFile( final String url, final String params, final float timeOut, final String fname ) {
		AsyncTask<String, Void, Void> httpsend = new AsyncTask<String, Void, Void>() {
			protected Void doInBackground( String... params_src ) {
				int result = -404;
				try {
					HttpURLConnection connection=(HttpURLConnection)new URL( params_src[0] ).openConnection();
					connection.setConnectTimeout((int)timeOut);
					connection.setReadTimeout((int)timeOut);
					
					if ( params == null ) {
						connection.setRequestMethod("GET");
					}
					else {
						connection.setRequestMethod("POST");
						connection.setDoInput(true);
						connection.setDoOutput(true);
						// The body is written with the platform default charset and closed before
						// getResponseCode sends the request.
						OutputStreamWriter out = new OutputStreamWriter( connection.getOutputStream() );
						out.write( params );
						out.flush();
						out.close();
					}
					
					if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
						try ( BufferedReader in = new BufferedReader( new InputStreamReader( connection.getInputStream() ) ) ) {
							String text = in.readLine();
							if ( text != null ) {
								if ( fname != null ) {
									try {
										AndroidSavePhtFile( fname, text );
									}
									catch ( Throwable tr ) {
									}
								}
							}
						}
						// Reached after reading whatever the body held, because errors inside
						// AndroidSavePhtFile are swallowed above.
						result = 0;
					}
					
					connection.disconnect();
				}
				catch ( Throwable e ) {
				}
				BackFromJava( result );
				return null;
			}
		};
		httpsend.execute( url );
		return;
	}
	
	/**
	 * Streams a 200 response body into fname in 4096-byte chunks, replacing any existing file,
	 * then reports 0. A non-200 status or an exception during the copy skips result = 0, so -404
	 * is reported.
	 */
	public static void ap_DownloadFileFromURL( final String url, final float timeOut, final String fname ) {
		AsyncTask<String, Void, Void> httpdownload = new AsyncTask<String, Void, Void>() {
			protected Void doInBackground( String... params ) {
				int result = -404;
				try {
					HttpURLConnection connection=(HttpURLConnection)new URL( params[0] ).openConnection();
					connection.setConnectTimeout((int)timeOut);
					connection.setReadTimeout((int)timeOut);
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setDoOutput(false);
					
					if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
						try ( InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream( fname ) ) {
							byte[] buffer = new byte[4096];
							int len;
							while ( ( len = in.read( buffer ) ) != -1 ) {
								out.write(buffer, 0, len);
							}
						}
						result = 0;
					}
					
					connection.disconnect();
				}
				catch ( Throwable e ) {
				}
				BackFromJava( result );
				return null;
			}
		};
		httpdownload.execute( url );
		return;
	}
	
	/**
	 * Same download as ap_DownloadFileFromURL, followed by handing the saved file to native code
	 * as a game UI map with num_gameui and map_type.
	 */
	public static void ap_DownloadGameUIMapFromURL( final String url, final float timeOut, final String fname, final int num_gameui, final int map_type ) {
		AsyncTask<String, Void, Void> httpdownloadgameui = new AsyncTask<String, Void, Void>() {
			protected Void doInBackground( String... params ) {
				int result = -404;
				try {
					HttpURLConnection connection=(HttpURLConnection)new URL( params[0] ).openConnection();
					connection.setConnectTimeout((int)timeOut);
					connection.setReadTimeout((int)timeOut);
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setDoOutput(false);
					
					if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
						try ( InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream( fname ) ) {
							byte[] buffer = new byte[4096];
							int len;
							while ( ( len = in.read( buffer ) ) != -1 ) {
								out.write(buffer, 0, len);
							}
						}
						
						// Placed after the try-with-resources block so the file is flushed and
						// closed before native code reads it; a native failure is swallowed and 0
						// is still reported.
						try {
							AndroidSetGameUIMapFromFile( fname, num_gameui, map_type );
						}
						catch ( Throwable tr ) {
						}
						result = 0;
					}
					
					connection.disconnect();
				}
				catch ( Throwable e ) {
				}
				BackFromJava( result );
				return null;
			}
		};
		httpdownloadgameui.execute( url );
		return;
	}
	
	/**
	 * Each ad helper below does nothing when its ad object has not been created yet, and swallows
	 * any error from the ad class.
	 */
	public static void ap_InitAD( int bBottom ) {
		try {
			if ( m_BannerAd != null ) {
				// bBottom arrives as an int from the message bundle and is passed on unchanged to
				// the banner.
				m_BannerAd.SetPos( bBottom );
			}
		}
		catch ( Throwable th ) {
		}
		return;
	}
	
	public static void ap_FreeAD()
	{
		try {
			if ( m_BannerAd != null ) {
				m_BannerAd.Hide();
			}
		}
		catch ( Throwable th ) {
		}
		return;
	}
	
	public static void ap_InitInterAD()
	{
		try {
			if ( m_InterAd != null ) {
				m_InterAd.Show();
			}
		}
		catch ( Throwable th ) {
		}
		return;
	}
	
	public static void ap_FreeInterAD()
	{
		try {
			if ( m_InterAd != null ) {
				m_InterAd.Hide();
			}
		}
		catch ( Throwable th ) {
		}
		return;
	}
	
	public static void ap_InitRewardAD()
	{
		try {
			if ( m_RewardAd != null ) {
				m_RewardAd.Show();
			}
		}
		catch ( Throwable th ) {
		}
		return;
	}
	
	public static void ap_FreeRewardAD()
	{
		try {
			if ( m_RewardAd != null ) {
				m_RewardAd.Hide();
			}
		}
		catch ( Throwable th ) {
		}
		return;
	}
	
	public static void ap_IsRewardADReady()
	{
		try {
			if ( m_RewardAd != null ) {
				// Asks the reward ad for its readiness; this method itself returns nothing to the
				// caller.
				m_RewardAd.IsReady();
			}
		}
		catch ( Throwable th ) {
		}
		return;
	}
	
	/**
	 * Plays an audio file path through the shared MediaPlayer. The player and one listener, which
	 * serves as prepared, error and completion callback, are created on first use. reset() returns
	 * the player to the idle state so setDataSource is allowed whatever it was doing, and
	 * prepareAsync ends in DGMusicPlayerListener.onPrepared, which starts playback.
	 */
	public static void ap_PlayMusic( final String fname_mp3 ) {
		try {
			if ( m_MusicPlayer == null ) {
				m_MusicPlayer = new MediaPlayer();
				
				if ( m_MusicPlayerListener == null ) {
					m_MusicPlayerListener = new DGMusicPlayerListener();
				}
				m_MusicPlayer.setOnCompletionListener( m_MusicPlayerListener );
				m_MusicPlayer.setOnPreparedListener( m_MusicPlayerListener );
				m_MusicPlayer.setOnErrorListener( m_MusicPlayerListener );
			}
			m_MusicPlayer.reset();
			m_MusicPlayer.setDataSource( fname_mp3 );
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (Throwable tr) {
		}
		// Kept in its own try so a failed setDataSource does not stop the prepare attempt, whose
		// own failure is also swallowed.
		try { m_MusicPlayer.prepareAsync(); } catch ( Throwable tr ) { }
		return;
	}
	
	public static void ap_SetMusicVolume( float vol ) {
		try {
			if ( m_MusicPlayer != null ) {
				// The same level goes to left and right; MediaPlayer takes levels from 0.0 to 1.0.
				m_MusicPlayer.setVolume( vol, vol );
			}
		} catch ( Throwable tr ) {}
		return;
	}
	
	public static void ap_StopMusic() {
		try {
			if ( m_MusicPlayer != null ) {
				// Leaves the player stopped; the next ap_PlayMusic call recovers through reset().
				m_MusicPlayer.stop();
			}
		}
		catch ( Throwable tr ) {
		}
	}
	
	public static void ap_UseAccelerometer( boolean use ) {
		// Sensor listeners are attached to the activity itself, whose onSensorChanged forwards
		// readings to native code.
		if ( m_MainActivityRef.sensorManager != null && m_MainActivityRef.bHasAccel ) {
			if ( use ) m_MainActivityRef.sensorManager.registerListener( m_MainActivityRef, m_MainActivityRef.sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME );
			else m_MainActivityRef.sensorManager.unregisterListener( m_MainActivityRef, m_MainActivityRef.sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ) );
		}
	}
	
	public static void ap_AppFinish( boolean destroyapp ) {
		// true runs onDestroy directly, which ends by killing the process; false only moves the
		// task to the background.
		if ( destroyapp ) m_MainActivityRef.onDestroy();
		else m_MainActivityRef.moveTaskToBack( true );
		return;
	}
	
	public void onConfigurationChanged( Configuration conf )
	{
		super.onConfigurationChanged( conf );
	}
	
	/**
	 * Shows a dialog with a single "ok" button; setCancelable(false) means back presses and
	 * outside taps do not close it.
	 */
	public static void MessageDlg( String title, String text ) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					m_MainActivityRef.stContext);

			alertDialog.setTitle(title);

			alertDialog.setMessage(text);

			alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.create().show();
		}
		catch ( Throwable tr ) {
		}
	}

	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// m_MainActivityRef and stContext are set before anything else because the static helpers
		// and nested tasks read them.
		super.onCreate( savedInstanceState );
		setContentView( R.layout.play );
		stContext = this;
		m_MainActivityRef = this;
		
		// Ads SDK start-up runs with an empty completion callback; nothing here waits for it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
		
		m_Layout = findViewById( R.id.mainLayout );
		// Lets content draw under the system bars, together with the immersive flags applied by
		// SetFullscreen.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		SetFullscreen();
		
		try {
			m_ProgressSplash = findViewById( R.id.splashscreen );
			m_ProgressSplash.setVisibility( View.VISIBLE );
			
			m_ProgressBar=findViewById( R.id.progressRound );
			m_ProgressBar.setVisibility( View.VISIBLE );
		}
		catch ( Throwable tr ) {
		}
		
		String str_pkg = getPackageName();
		// Builds the data root by appending Android/data/<package>/<app_name>/files to the app's
		// external files directory; UnpackTask, AndroidSetPath and the DATAS paths all derive from
		// it.
		pathToDatas = new File( this.getExternalFilesDir( null ) + File.separator + "Android" + File.separator + "data" + File.separator + str_pkg + File.separator + getString( R.string.app_name ) + File.separator + "files" ).getAbsolutePath();
		
		// Built here so it exists before UnpackTask.onPostExecute adds it to the layout.
		mGLView = new MyGLSurfaceView( this );
		
		// When consent init returns false, the rest of the startup sequence does not run from
		// here.
		if ( EUConsent.InitConsent( this ) ) {
			ContinueActivityPlayInit();
		}
		
		try {
			// Runs even when startup continuation was held back, so the native side always knows
			// both paths.
			AndroidSetPath( pathToDatas + File.separator + "DATAS" + File.separator, getFilesDir() + File.separator );
		} catch ( Throwable tr ) {
		}
	}
	
	/**
	 * Runs the permission, ads and sensor setup once; later calls return at the guard.
	 */
	public void ContinueActivityPlayInit() {
		if ( m_ActivityContinued ) return;
		m_ActivityContinued = true;
		
		// Below API level M the storage permission goes through askForPermission; from M on,
		// unpacking starts directly.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
			askForPermission( android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE );
		}
		else PermissionStorageDone();
		
		InitAds();
		
		try {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// An empty sensor list leaves bHasAccel false, which disables every accelerometer call
			// in this class.
			if ( sensorManager != null ) bHasAccel = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
		}
		catch ( Throwable tr ) {
		}

		try {
			// Captured once and read by onSensorChanged for axis remapping.
			DeviceOrient = ( (WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			if ( sensorManager != null && bHasAccel ) {
				sensorManager.registerListener( this, sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME );
			}
		} catch ( Throwable tr ) {
		}
	}
	
	/**
	 * Creates and initialises the four ad objects, each given this activity; the static fields
	 * make them reachable from the handler helpers.
	 */
	public void InitAds() {
		m_ChartboostAd = new ChartboostAd();
		m_ChartboostAd.Init( this );
		
		m_BannerAd = new BannerAd();
		m_BannerAd.Init( this );
		
		m_InterAd = new InterAd();
		m_InterAd.Init( this );
		
		m_RewardAd = new RewardAd();
		m_RewardAd.Init( this );
		
	}

	public void UpdateAds() {
	}
	
	private void askForPermission( String permission, int reqcode )
    {
        // Both branches below send the same request; when permission is already granted, the
        // storage path continues at once.
        if ( ContextCompat.checkSelfPermission( this, permission ) != PackageManager.PERMISSION_GRANTED )
        {
            if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission ) ) {
                ActivityCompat.requestPermissions( this, new String[]{permission}, reqcode );
            }
            else {
                ActivityCompat.requestPermissions( this, new String[]{permission}, reqcode );
            }
        }
        else {
        	if ( reqcode == PERMISSION_STORAGE ) PermissionStorageDone();
        }
    }
	
	@Override
    public void onRequestPermissionsResult( int reqcode, String[] perms, int[] res )
    {
        switch ( reqcode )
        {
            case PERMISSION_STORAGE:
            {
                // An empty result array, as on an interrupted request, counts as a denial.
                if ( ( res.length > 0 ) && ( res[0] == PackageManager.PERMISSION_GRANTED ) ) {
                	PermissionStorageDone();
                }
                else {
                    // A denial ends the app below KITKAT through onDestroy; on newer versions
                    // unpacking still goes ahead.
                    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) onDestroy();
                    else PermissionStorageDone();
                }
                return;
            }
        }
    }
	
	/**
	 * Every permission outcome except the pre-KITKAT denial ends here and starts extraction of the
	 * bundled data.
	 */
	public void PermissionStorageDone() {
		new UnpackTask().execute( pathToDatas );
	}
	
	/**
	 * Checks a one-byte marker file in the background, extracts the bundled zip when the marker
	 * differs from 16, then on the main thread writes the marker and attaches the GL view. Being a
	 * static nested class, it reaches the activity only through m_MainActivityRef.
	 */
	private static class UnpackTask extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * Marker value read from AppInfo.bin; stays 0 when the file is missing or unreadable,
		 * which forces extraction.
		 */
		int m_VersionCode = 0;
		String m_AppInfoPath;
		/**
		 * Set only when the whole archive was extracted without an IOException; it decides whether
		 * the marker is written.
		 */
		boolean m_UnpackDone = false;
		
		public UnpackTask()
		{
			// Computed in the constructor on the calling thread from the activity's paths.
			m_AppInfoPath = m_MainActivityRef.pathToDatas + File.separator + "DATAS" + File.separator + m_MainActivityRef.getFilesDir() + File.separator;
		}
		
		protected void onPreExecute()
		{
		}
		
		@Override
		protected void onPostExecute( Integer num )
		{
			// Runs on the main thread after doInBackground; the marker is written only after a
			// complete extraction, so an interrupted one is retried on the next launch.
			if ( m_VersionCode != 16 )
			{
				if ( m_UnpackDone )
				{
					m_VersionCode = 16;
					try {
						File file = new File( m_AppInfoPath + "AppInfo.bin" );
						if ( !file.exists() ) {
							(new File( m_AppInfoPath )).mkdirs();
							file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream( file, false );
						// write(int) stores only the low byte, so the file holds the single byte
						// 16, which doInBackground reads back as 16.
						fos.write( m_VersionCode );
						fos.close();
					}
					catch ( IOException e ) {}
				}
			}
			
			try {
				// Index 0 puts the GL view first among the layout's children, so it draws under
				// the splash and progress views added from the layout file.
				m_MainActivityRef.m_Layout.addView( mGLView, 0 );
				m_MainActivityRef.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
			catch ( Throwable tr ) {
			}
		}
		
		@Override
		protected Integer doInBackground( String... sPath )
		{
			try {
				File file = new File( m_AppInfoPath + "AppInfo.bin" );
				if ( file.exists() ) {
					FileInputStream fis = new FileInputStream( file );
					InputStreamReader ir = new InputStreamReader( fis );
					BufferedReader br = new BufferedReader( ir );
					// read() returns one character as an int, or -1 for an empty file, which
					// differs from 16 and triggers extraction.
					m_VersionCode = br.read();
					br.close();
					fis.close();
				}
			} catch ( IOException e ) {}
			
			// data already unpacked for this version
			if ( m_VersionCode == 16 )
			{
				return 1;
			}
			
			Resources res = m_MainActivityRef.getResources();
			ZipEntry ze;
			final byte[] buffer = new byte[2048];
			// Each archive entry is written under pathToDatas with its relative name; an existing
			// file is deleted first and directory entries become folders.
			try ( ZipInputStream zip = new ZipInputStream( res.openRawResource( R.raw.datas_zip ) ) ) {
				while( ( ze = zip.getNextEntry() ) != null ) {
	
					String path = m_MainActivityRef.pathToDatas + File.separator + ze.getName();
					File unzipFile = new File( path );
					if ( unzipFile.exists() ) {
						unzipFile.delete();
					}
					
					if ( ze.isDirectory() ) {
						unzipFile.mkdirs();
					}
					else {
						FileOutputStream fout = new FileOutputStream( path );
						try ( BufferedOutputStream baos = new BufferedOutputStream(fout, 2048) ) {
							int size;
	
							// Copies the current entry in 2048-byte chunks; read returns -1 at the
							// end of each entry, not the end of the archive.
							while ( ( size = zip.read( buffer, 0, 2048 ) ) != -1 ) {
								baos.write(buffer, 0, size);
							}
							baos.flush();
						}
					}
					zip.closeEntry();
				}
				m_UnpackDone = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// onPostExecute ignores this value, so the same number is returned on both paths.
			return 1;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Lifecycle events are reported to native code as fixed codes: start, stop, pause and
		// resume each send their own value.
		BackFromJava( -650000 );
		if ( m_RewardAd != null ) m_RewardAd.Start();
		if ( m_ChartboostAd != null ) m_ChartboostAd.Start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BackFromJava( -600000 );
		if ( m_RewardAd != null ) m_RewardAd.Stop();
		if ( m_ChartboostAd != null ) m_ChartboostAd.Stop();
	}
	
	@Override
	protected void onDestroy() {
		// Tears down music, ads and native state, then kills the process, so no code after this
		// method runs and all static fields start fresh on the next launch.
		super.onDestroy();
		
		try {
			if ( m_MusicPlayer != null ) {
				m_MusicPlayer.stop();
				m_MusicPlayer.release();
				m_MusicPlayer = null;
				// Dropping the listener as well makes ap_PlayMusic build a new player and listener
				// together.
				m_MusicPlayerListener = null;
			}
		}
		catch ( Throwable tr ) {
			// On failure the player reference is dropped without release.
			m_MusicPlayer = null;
		}
		
		if ( m_BannerAd != null ) m_BannerAd.Destroy();
		if ( m_RewardAd != null ) m_RewardAd.Destroy();
		if ( m_ChartboostAd != null ) m_ChartboostAd.Destroy();
		AndroidUninit();
		android.os.Process.killProcess( android.os.Process.myPid() );
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		if ( hasFocus ) {
			SetFullscreen();
		}
	}
	
	private void SetFullscreen() {
		// Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly
		// and they hide again by themselves.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			try {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				);
				setImmersive( true );
			}
			catch ( Throwable tr ) {
			}
		}
	}
	
	/**
	 * Pauses native sounds and any playing music, then pauses rendering through DGRenderer.
	 */
	static void pauseGame() {
        try {
        	AndroidPauseAllWav();
            if ( m_MusicPlayer != null ) {
	        	if ( m_MusicPlayer.isPlaying() ) {
	        		m_MusicPlayer.pause();
	        	}
            }
        }
        catch ( Throwable th ) {
        }
        
        DGRenderer.PauseRender();
    }

    /**
     * Reverses pauseGame: rendering resumes first, then music restarts if not playing, then native
     * sounds.
     */
    static void resumeGame() {
        DGRenderer.ResumeRender();
        try {
            if ( m_MusicPlayer != null ) {
	        	if ( !m_MusicPlayer.isPlaying() ) {
	        		m_MusicPlayer.start();
	        	}
            }
            AndroidResumeAllWav();
        }
        catch ( Throwable th ) {
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		
		// Sent before anything is paused, so native code hears about the pause first.
		BackFromJava( -500000 );
		
		try {
			if ( mGLView != null ) {
				// MyGLSurfaceView overrides onPause and onResume as empty, so this does not stop
				// the GL thread; pauseGame pauses rendering through DGRenderer instead.
				mGLView.onPause();
			}
			if ( sensorManager != null && bHasAccel ) sensorManager.unregisterListener( this, sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ) );
	        pauseGame();
	        if ( m_BannerAd != null ) m_BannerAd.Pause();
	        if ( m_RewardAd != null ) m_RewardAd.Pause();
	        if ( m_ChartboostAd != null ) m_ChartboostAd.Pause();
		}
		catch ( Throwable th ) {
		}
	}

	/**
	 * Restores fullscreen, sensors, rendering, audio and ads, and notifies native code last, once
	 * all of them are running again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		SetFullscreen();
		try {
			if ( mGLView != null ) {
				mGLView.onResume();
			}
			if ( sensorManager != null && bHasAccel ) sensorManager.registerListener( this, sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME );
	        resumeGame();
	        if ( m_BannerAd != null ) m_BannerAd.Resume();
	        if ( m_RewardAd != null ) m_RewardAd.Resume();
	        if ( m_ChartboostAd != null ) m_ChartboostAd.Resume();
		}
		catch ( Throwable th ) {
		}
		BackFromJava( -550000 );
	}
    
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )  {
		// The back key goes only to native code; super is not called, so the Activity's own back
		// handling never runs.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			AndroidGameKeyDown( 20 );
			return false;
		}

		return super.onKeyDown( keyCode, event );
	}
	
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )  {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			AndroidGameKeyUp( 20 );
			return false;
		}

		return super.onKeyUp( keyCode, event );
	}
	
	/**
	 * Inner GL view that builds the renderer, checks for ES 2.0 support and forwards touches to
	 * native code; being non-static, it sets the outer m_Renderer and calls the outer finish().
	 */
	class MyGLSurfaceView extends GLSurfaceView {
		public MyGLSurfaceView( Activity act ) {
			super( act );
			
			m_Renderer = new DGRenderer( act );

			try {
				ActivityManager activityManager = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );
				ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

				// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the
				// lower 16, so 0x20000 is 2.0; a device reporting 0x30001 (3.1) passes.
				final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

				if ( supportsEs2 ) {
					// Request an OpenGL ES 2.0 context.
					setEGLContextClientVersion( 2 );
					// Requests 8 bits each for red, green, blue and alpha, a 24-bit depth buffer
					// and no stencil buffer.
					setEGLConfigChooser( 8, 8, 8, 8, 24, 0 );
				} else {
					// Returning before setRenderer leaves this view without a renderer while the
					// activity finishes.
					MessageDlg( "OpenGL ERROR", "This App needs at least OpenGL 2.0" );
					finish();
					return;
				}
			}
			catch ( Throwable tr ) {
				MessageDlg( "OpenGL ERROR", "Failed in initializing OpenGL Config" );
				finish();
				return;
			}
			setRenderer( m_Renderer );
			// Frames are drawn continuously; pausing is done through DGRenderer rather than by
			// changing the render mode.
			setRenderMode( RENDERMODE_CONTINUOUSLY );
		}
		
	    @Override
	    public void onPause() {
	    }
	    
	    @Override
	    public void onResume() {
	    }
	    
	    @Override
	    public void surfaceDestroyed( SurfaceHolder arg0 ) {
	    	super.surfaceDestroyed( arg0 );
	    }

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			// The raw action carries the pointer index in its upper bits; ACTION_MASK strips them
			// for the switch.
			final int action = event.getAction();

			switch (action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					try {
						AndroidLButtonDown(event.getX(0), event.getY(0), event.getPointerId(0));
					}
					catch ( Throwable th )
					{
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					try {
						// For action 0x0105, masking gives 5 (ACTION_POINTER_DOWN) and (0x0100 &
						// 0xff00) >> 8 gives index 1, the second finger.
						int idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						AndroidLButtonDown(event.getX( idx ), event.getY( idx ), event.getPointerId( idx ) );
					}
					catch ( Throwable th )
					{
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
				{
					try {
						int idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						AndroidLButtonUp(event.getX( idx ), event.getY( idx ), event.getPointerId( idx ) );
					}
					catch ( Throwable th )
					{
					}
					break;
				}
				case MotionEvent.ACTION_UP: // 1
				{
					try {
						// Lifting the last finger also resumes rendering in case it was paused.
						DGRenderer.ResumeRender();
						AndroidLButtonUp(event.getX(0), event.getY(0), event.getPointerId(0));
					}
					catch ( Throwable th )
					{
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: // 2
				{
					try {
						// One move event carries the positions of all active pointers, so each is
						// forwarded with its own id.
						for (int i = 0; i < event.getPointerCount(); i++)
						{
							AndroidMove(event.getX(i), event.getY(i), event.getPointerId(i));
						}
					}
					catch ( Throwable th )
					{
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					try {
						// A cancelled gesture is reported as a lift of the first pointer only.
						AndroidLButtonUp(event.getX(0), event.getY(0), event.getPointerId(0));
					}
					catch ( Throwable th )
					{
					}
					break;
				}
				case MotionEvent.ACTION_OUTSIDE:
				{
				}
			}
			// Returning true keeps the rest of each gesture coming to this view.
			return true;
		}
	}
	
	/**
	 * One instance serves as prepare, error and completion callback for the shared music player.
	 */
	public static class DGMusicPlayerListener 
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
        	try
        	{
	        	// Each track plays once; the end is reported by onCompletion instead of looping.
	        	mp.setLooping(false);
	        	mp.start();
        	}
        	catch ( Throwable tr ) {
        	}
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
        	if ( mp != null ) {
        		try {
        			mp.stop();
        		}
        		catch ( Throwable tr ) {
        		}
        	}
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }
        
        @Override
        public void onCompletion(MediaPlayer mp) {
        	// Tells native code that the track finished playing.
        	BackFromJava( -601 );
        }
	}
	
	@Override
	public void onSensorChanged( SensorEvent event ) {
		// Readings are divided by 9.81 to get units of g and remapped by DeviceOrient. With the
		// device lying flat at ROTATION_0, values[2] near 9.81 gives z = -1.0; at ROTATION_90,
		// values (0, 9.81, 0) give x = 1.0 and y = 0.
		if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
			switch (DeviceOrient)
			{
				case Surface.ROTATION_0:
					AndroidAccelerometer(-event.values[0] / 9.81f, event.values[1] / 9.81f, -event.values[2] / 9.81f);
					break;
				case Surface.ROTATION_90:
					AndroidAccelerometer(event.values[1] / 9.81f, event.values[0] / 9.81f, -event.values[2] / 9.81f);
					break;
				case Surface.ROTATION_180:
					AndroidAccelerometer(event.values[0] / 9.81f, -event.values[1] / 9.81f, -event.values[2] / 9.81f);
					break;
				case Surface.ROTATION_270:
					AndroidAccelerometer(-event.values[1] / 9.81f, -event.values[0] / 9.81f, -event.values[2] / 9.81f);
					break;
				default:
					AndroidAccelerometer(event.values[0] / 9.81f, event.values[1] / 9.81f, event.values[2] / 9.81f);
					break;
			}
		}
	}
	
	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy ) {
	}
	
	/**
	 * Replaced by Billing_Init on every purchase or ownership check.
	 */
	private BillingClient billingClient;
	/**
	 * Receives purchase results after launchBillingFlow: OK with a purchased item sends -151, OK
	 * without one -153, user cancel -154, already owned -152, and any other code -153.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated( @NonNull BillingResult billingResult, @Nullable List<Purchase> purchases ) {
			int responseCode = billingResult.getResponseCode();
			if ( responseCode == BillingClient.BillingResponseCode.OK ) {
				if ( hasCompletedPurchase( purchases, null ) ) {
					BackFromJava( -151 );
				}
				else {
					BackFromJava( -153 );
				}
			}
			else if ( responseCode == BillingClient.BillingResponseCode.USER_CANCELED ) {
				BackFromJava( -154 );
			}
			else { 
				if ( responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {
					BackFromJava( -152 );
				}
				else {
					BackFromJava( -153 );
				}
			}
			
			// Closes the per-request client after every update, since each new request builds its
			// own.
			billingClient.endConnection();
		}
	};
	
	public void Billing_Init() {
		// The billing library refuses to build a client unless pending purchases are enabled.
		billingClient = BillingClient.newBuilder( m_MainActivityRef ).setListener( purchasesUpdatedListener ).enablePendingPurchases().build();
	}
	
	/**
	 * A null list gives false and only PURCHASED entries count. A null sku matches any such
	 * purchase, as in onPurchasesUpdated; otherwise the sku must match exactly, so a list holding
	 * one PENDING purchase of "x" gives false for "x".
	 */
	private static boolean hasCompletedPurchase( List<Purchase> purchases, String sku ) {
		if ( purchases == null ) return false;
		for ( Purchase purch : purchases ) {
			if ( purch.getPurchaseState() != Purchase.PurchaseState.PURCHASED ) continue;
			if ( sku == null || sku.equals( purch.getSku() ) ) return true;
		}
		return false;
	}
	
	public void Billing_Purchase( String inApp_id ) {
		Billing_Init();
		Billing_PurchasePay( inApp_id );
	}
	
	/**
	 * Connects, looks up the sku, and when the item is already owned reports -152 without opening
	 * the purchase screen. An empty lookup or any failed step reports -153 and closes the
	 * connection; otherwise it launches the purchase screen, and purchasesUpdatedListener reports
	 * the outcome.
	 */
	public void Billing_PurchasePay( final String inapp_id ) {
		billingClient.startConnection( new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
				if ( billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK ) {
					List<String> skuList = new ArrayList<>();
					skuList.add( inapp_id );
					SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList( skuList ).setType( BillingClient.SkuType.INAPP ).build();
					billingClient.querySkuDetailsAsync( params,
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse( @NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList ) {
								// Process the result.
								if ( billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK ) {
									Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases( BillingClient.SkuType.INAPP );
									List<Purchase> purchases = purchasesResult.getPurchasesList();
									if ( hasCompletedPurchase( purchases, inapp_id ) ) {
										BackFromJava( -152 );
										billingClient.endConnection();
										return;
									}
									
									if ( skuDetailsList == null || skuDetailsList.isEmpty() ) {
										BackFromJava( -153 );
										billingClient.endConnection();
										return;
									}
									
									// Only one sku was requested, so the first detail entry is
									// used.
									BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails( skuDetailsList.get(0) ).build();
									BillingResult responseResult = billingClient.launchBillingFlow( m_MainActivityRef, flowParams );
									// After a successful launch the connection stays open until
									// purchasesUpdatedListener ends it.
									if ( responseResult.getResponseCode() != BillingClient.BillingResponseCode.OK ) {
										BackFromJava( -153 );
										billingClient.endConnection();
									}
								}
								else {
									BackFromJava( -153 );
									billingClient.endConnection();
								}
							}
						}
					);
				}
				else {
					BackFromJava( -153 );
					billingClient.endConnection();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				// Reports -153 without ending the connection, which the service has already
				// dropped.
				BackFromJava( -153 );
			}
		});
	}
	
	public void Billing_Check( String inApp_id ) {
		Billing_Init();
		Billing_CheckOwned( inApp_id );
	}
	
	/**
	 * Reports -155 when the item has a completed purchase, -156 when it has none, and -157 when
	 * setup or the lookup fails. The sku details are not read; only the lookup's response code
	 * decides whether local purchases are checked.
	 */
	public void Billing_CheckOwned( final String inapp_id ) {
		billingClient.startConnection( new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
				if ( billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK ) {
					List<String> skuList = new ArrayList<>();
					skuList.add( inapp_id );
					SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList( skuList ).setType( BillingClient.SkuType.INAPP ).build();
					billingClient.querySkuDetailsAsync( params,
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse( @NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList ) {
								// Process the result.
								if ( billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK ) {
									Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases( BillingClient.SkuType.INAPP );
									List<Purchase> purchases = purchasesResult.getPurchasesList();
									if ( hasCompletedPurchase( purchases, inapp_id ) ) {
										BackFromJava( -155 );
										billingClient.endConnection();
										return;
									}
									
									BackFromJava( -156 );
									billingClient.endConnection();
								}
								else {
									BackFromJava( -157 );
									billingClient.endConnection();
								}
							}
						}
					);
				}
				else {
					BackFromJava( -157 );
					billingClient.endConnection();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				BackFromJava( -157 );
			}
		});
	}
}

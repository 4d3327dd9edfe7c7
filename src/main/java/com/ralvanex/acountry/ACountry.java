/*
 * Hosts the game in an abstract Android activity. It builds the fullscreen view, then hands most
 * lifecycle events to a single game thread, where a GameMain instance is created in onCreate,
 * driven through start, resume, pause and stop, and destroyed in onDestroy. Subclasses supply the
 * application names and the back-button dialog. Around that core it wires Helpshift support, FCM
 * push tokens, Facebook and Google Play delegates, Crashlytics and Sentry, audio focus and an HTTP
 * client. The static generateNotification keeps a message history and an increasing id in
 * SharedPreferences, and clearNotifications empties that history when the app is opened from a
 * notification.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.ralvanex.acountry.socnetapi.FacebookDelegate;
import com.ralvanex.acountry.socnetapi.GooglePlayServicesDelegate;
import com.ralvanex.acountry.support.HelpshiftSupportDelegate;
import com.ralvanex.west3dint.R;

import io.sentry.Sentry;
import io.sentry.SentryOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public abstract class ACountry extends Activity 
{
    /**
     * Logs any uncaught throwable with its full stack trace. It then passes the throwable on to
     * whichever default handler was installed before this one, or exits the process with status 1
     * if there was none. onCreate installs it from the game thread.
     */
    public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler 
    {
        private Thread.UncaughtExceptionHandler defaultHandler = null;

        public UnhandledExceptionHandler() 
        {
            // Captured at construction, before onCreate makes this object the default, so the
            // chain reaches the previous handler rather than calling back into itself.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Logger.info("UncaughtExceptionHandler:" + defaultHandler);
        }

    	@Override
    	public void uncaughtException(final Thread thread, final Throwable ex) 
        {
            Logger.fatal("ASSERTION (EXCEPTION!!!) JavaUnhandledExceptionHandler, thread: " + thread);
                	
            // Now get a stack trace and write it out
            String stackTrace = null;
            // Printing into a StringWriter turns the whole trace into one string, so it reaches
            // the Logger as a single fatal entry.
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            stackTrace = writer.toString();
            printWriter.close();
                    
            Logger.fatal(stackTrace);
                           
            // Delegating keeps whatever behaviour was installed earlier, whether by the platform
            // or a crash reporter. Without a previous handler the process is ended directly with
            // exit code 1.
            if (defaultHandler != null) 
            {
            	defaultHandler.uncaughtException(thread, ex);
            }
            else
            {
            	System.exit(1);
            }
    	}
    }
    /**
     * Set by openHelpShiftSupportWindow and cleared in every onResume task, so it is true only
     * between opening the support FAQ screen and the activity resuming again.
     */
    public static boolean isHSOpened(){
        return hs_opened;
    }
    /**
     * Registers the FCM token with Helpshift. An empty token is only logged. A null token is not
     * allowed, because isEmpty is called on it directly. Any exception from the SDK is logged and
     * swallowed.
     */
    public void setFCMTokenForHelpshift(String token) {
        if (!token.isEmpty()) {
            try {
                Core.registerDeviceToken(this, token);
                Logger.verbose("Set fcm token for HS success");
            } catch (Exception e) {
                Logger.error("Set fcm token for HS failed with exception: " + e.toString());
            }
        } else {
            Logger.info("Set fcm token for HS failed: helpshift is " + (token.isEmpty() ? "" : "not ") + "empty...");
        }
    }

    /**
     * Logs the user into Helpshift under the identifier, using auth as the display name and
     * passing "" as the second builder argument. The locale string is first mapped through
     * HelpshiftSupportDelegate.getLocale and then set as the SDK language. Failures are only
     * logged.
     */
    void loginHelpshiftWithIdentifier( String identifier, String auth, String locale)
    {
        try {
            String language = HelpshiftSupportDelegate.getLocale(locale);
            Logger.info("[ACTIVITY] Helpshift login: " + identifier + "locale: " + locale);
            final HelpshiftUser user = new HelpshiftUser
                    .Builder(identifier, "")
                    .setName(auth)
                    .build();
            Core.login(user);
            Core.setSDKLanguage(language);
        } catch (Exception e) {
            Logger.error("[ACTIVITY] Helpshift login exception: " + e.getMessage());
        }
    }

    /**
     * Returns false both when no conversation is active and when the Helpshift call throws, so
     * callers cannot tell the two apart.
     */
    public boolean isActiveHelpshiftSession()
    {
        try {
            return Support.isConversationActive();
        } catch (Exception e) {
            Logger.error("[ACTIVITY] isActiveHelpshiftSession exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Opens the FAQ screen, offering Contact Us only after FAQs have been viewed and attaching the
     * tier and the platform string as custom metadata. Returns true and sets hs_opened on success,
     * or false if any step throws.
     */
    public boolean openHelpShiftSupportWindow(final int tier, final String locale, final String platform) {
        try {
            Logger.info("[ACTIVITY] openHelpShiftSupportWindow");
            HashMap<String, Object> metadata = new HashMap<String, Object>();
            // Concatenating with "" turns the int tier into a string; for example, tier 3 is
            // stored as "3".
            metadata.put("pay_group", "" + tier);
            metadata.put("log_url", platform);
            Metadata customMetaData = new Metadata(metadata);

            final ApiConfig.Builder configBuilder = new ApiConfig.Builder();
            configBuilder.setCustomMetadata(customMetaData);
            configBuilder.setShowConversationInfoScreen(true);
            configBuilder.setEnableContactUs(Support.EnableContactUs.AFTER_VIEWING_FAQS);
            Support.showFAQs(this, configBuilder.build());
            hs_opened = true;
        } catch (Exception e){
            Logger.error("[ACTIVITY] openHelpShiftSupportWindow exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    public GooglePlayServicesDelegate getGooglePlayServices() 
    {
        return gpsDelegate;
    }

    /**
     * Action of the broadcast fired when a notification is dismissed on devices below API 26.
     * generateNotification registers receiver for it.
     */
    private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";
    /**
     * Static so that generateNotification, which only has a Context, can register it. On the first
     * dismissal it empties the stored message history and unregisters itself, so it has to be
     * registered again for each new notification.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.info("[NOTIFICATIONS] BroadcastReceiver clear");
            ACountry.clearNotifications(context);
            context.getApplicationContext().unregisterReceiver(this);
        }
    };

    /**
     * One shared receiver for screen on, screen off and unlock events. Each onResume task points
     * it at the current gameMain and registers it, and each onPause task unregisters it.
     */
    private static ScreenBroadcastReceiver screenreceiver = new ScreenBroadcastReceiver();


    /**
     * Asks Firebase asynchronously for the instance id. When the token arrives, the callback
     * passes it to Helpshift and then to gameMain. The method always returns true, because the
     * outcome is only known later inside the callback.
     */
    public boolean registerPushNotifications()
    {
        try
        {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Logger.error("[ACTIVITY] FCM, getInstanceId failed: " + task.getException());
                                return;
                            }
                            String token = task.getResult().getToken();
                            Logger.info("[ACTIVITY] retrieve FCM token: " + token);
                            setFCMTokenForHelpshift(token);
                            // gameMain is read when the callback fires, not when the request was
                            // made.
                            gameMain.setGCMRegistrationId(token);
                        }
                    });
        }
        catch (java.lang.IllegalStateException e)
        {
            Logger.error("[ACTIVITY] FCM, getInstanceId IllegalStateException: " + e.getMessage());
        }
        catch (Exception e)
        {
            Logger.error("[ACTIVITY] FCM, getInstanceId Exception: " + e.getMessage());
        }
        return true;
    }

    /**
     * Called instead of onCreate when a notification reopens the running activity, because the
     * notification intent carries FLAG_ACTIVITY_SINGLE_TOP. If the intent has the
     * INTENT_NOTIFICATION extra, the stored history is cleared. An intent without extras makes
     * getExtras return null, and the catch only logs that.
     */
    @Override
    protected void onNewIntent(Intent intent) 
    {
        try
        {
            if(intent.getExtras().containsKey(INTENT_NOTIFICATION))
            {
                clearNotifications(this);
            }   
        }
        catch (Exception e)
        {
            Logger.info("[NOTIFICATIONS] onNewIntent clear notifications exeption: " + e.getMessage());
        }
    	Logger.info("[NOTIFICATIONS] onNewIntent");
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls see this intent rather than the launch intent.
        // That matters for handleUrl in the onStart task and for the "used" extra set in onPause.
        setIntent(intent);
    }

    /**
     * Called from onCreate, onWindowFocusChanged and the delayed re-hide posted by the visibility
     * listener.
     */
    private void hideSystemUi() 
    {
    	enableEmmersive();
    }

    private void registerListenerNavigationBarReappears()
    {
    	createListenerNavigationBarReappears();
    }

    /**
     * Lays content out behind the status and navigation bars and hides both. With plain
     * SYSTEM_UI_FLAG_IMMERSIVE, a user swipe brings the bars back and clears these flags, which is
     * the change the listener from createListenerNavigationBarReappears reacts to.
     */
    public void enableEmmersive()
    {
    	try
    	{
    		int uiOptions  = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
    		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    	}
    	catch (Exception e)
    	{
    		Logger.error("[ACTIVITY] enableEmmersive exception: " + e.toString()); 
    	}
    }

    /**
     * Installs a listener on the decor view that re-applies immersive mode two seconds after the
     * bars become fully visible. Calling this again replaces the earlier listener, because a view
     * holds only one.
     */
    public void createListenerNavigationBarReappears()
    {
    	try
    	{
	    	View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(
			        new View.OnSystemUiVisibilityChangeListener() 
			        {
			            @Override
			            public void onSystemUiVisibilityChange(int visibility) 
			            {
			                // system bars became visible again: hide them after a delay
			                if(visibility == View.SYSTEM_UI_FLAG_VISIBLE)
			                {
			                    // No hide flags remain, so the bars are showing. They are hidden
			                    // again after 2000 ms. The Handler uses the looper of the thread
			                    // delivering this callback.
			                    new Handler().postDelayed(new Runnable() 
			                    {
			                        @Override
			                        public void run() 
			                        {
			                            hideSystemUi();
			                        }
			                    }, 2000);
			                }
			            }
			        });
    	}
    	catch (Exception e)
    	{
    		Logger.error("[ACTIVITY] createListenerNavigationBarReappears exception: " + e.toString()); 
    	}
		
    }

    /**
     * Posts work to the game thread. gameMain.onStart and handleUrl run only if gameMain already
     * exists, but the Facebook delegate is notified whenever it has been created.
     */
    @Override
    public void onStart() 
    {
    	Logger.info("[ACTIVITY] onStart");
        super.onStart();

        gameThread.post_task(new Runnable() 
        {
            @Override
            public void run() 
            {
                if(gameMain != null)
                {
                	gameMain.onStart();
                	handleUrl();
                }
                if(facebookDelegate != null)
            	{	
            		facebookDelegate.onStart();
            	}
            }
        });
    }

    @Override
    public void onRestart()
    {
        Logger.info("[ACTIVITY] onRestart");
        super.onRestart();
    }

    /**
     * Counts both the LARGE and XLARGE screen size classes as tablets, so SMALL and NORMAL layouts
     * return false.
     */
    public boolean isTablet(Context context) 
    {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Created in onCreate's game-thread task and set to null in onDestroy's task.
     * restoreAudioFocus does nothing while this field or audioManager is null.
     */
    private AFListener afListenerMusic; 
    private AudioManager audioManager;
    
    public ACountryView getCountryView()
    {
    	return mView;
    }

    public GameMain getGameMain()
    {
    	return gameMain;
    }

    /**
     * Delegates to gameMain, so it must only be called between onCreate's game-thread task
     * creating the game and onDestroy clearing it.
     */
    public Preferences getSharedPrefs()
    {
    	return gameMain.getSharedPrefs();
    }

    /**
     * The game gets the first chance to consume the back press, on the game thread. Only when
     * gameMain.onBackButtonPressed returns false is the subclass's showAlertDialog called, and it
     * is posted back to the UI thread.
     */
    public void onBackButtonPressed()
    {
        runOnGameThread(new Runnable(){
        	@Override
        	public void run(){
        		if (!gameMain.onBackButtonPressed())
        		{
        			runOnUiThread(new Runnable()
        			{
        				
        				@Override
        				public void run() 
        				{
        					showAlertDialog();
        				}
        			});
        		}
        	}
        });
    }

    public abstract String getApplicationName(); 

    public abstract String getLocalizeApplicationName();
    
    /**
     * Requests music audio focus with AUDIOFOCUS_GAIN. If focus is granted while the sound manager
     * reports its music volume as reduced, the volume is restored. It returns early when the audio
     * objects do not exist yet or the game has no sound manager. It is called at the end of
     * onCreate's setup task and in each onResume task.
     */
    void restoreAudioFocus()
    {
    	try
        {
    		if ( audioManager!=null && afListenerMusic !=null)
    		{
	    		Logger.info("[ACTIVITY] try to restore audiofocus: audioManager=" + audioManager + "  afListenerMusic=" + afListenerMusic + " gameMain=" + gameMain);
	    		if (gameMain.getSoundManager() == null)
	    		{
	    			return;
		    	}
	    		
	    		// Starting from FAILED means that if requestAudioFocus throws, the volume is left
	    		// untouched.
	    		int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
	    		try
	    		{
	    			result = audioManager.requestAudioFocus(afListenerMusic, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	    		}
	    		catch (Exception e)
	    		{
	    			Logger.info("[ACTIVITY] requestAudioFocus error");
	    		}
	    		Logger.info("[ACTIVITY] requestAudioFocus[2] result: - " + result);
	    
	    		if((result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) && (gameMain.getSoundManager().isMusicVolumeReduced()))
	    		{
	    			gameMain.getSoundManager().restoreMusicVolume();
	    			Logger.info("[ACTIVITY] music and audiofocus restored by timer");
	    		}
    		}
        }
        catch(Exception e)
        {
            Logger.error("[ACTIVITY] requestAudioFocus or restoreMusicVolume exception: " + e.getMessage());
        }
    }

    /**
     * The UI-thread part sets up a title-less fullscreen window, immersive mode, the game view, a
     * backup request and Helpshift. Everything else runs as one task on the game thread. instance
     * is assigned at the end, on the UI thread, and this may happen before that task has finished.
     */
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        Logger.info("[ACTIVITY] onCreate");
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.info("[ACTIVITY] request window features");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // From API 28, lets the layout extend into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }



        hideSystemUi();
        registerListenerNavigationBarReappears();

        mView = new ACountryView(this);
        setContentView(mView);
        setBackGroundColor(R.color.background);
        ABackupAgentHelper.requestBackup(this);

        // Helpshift is installed here on the UI thread, ahead of the game-thread task whose
        // registerPushNotifications later hands it the FCM token.
        initializeHelpshift();

        gameThread.post_task(new Runnable() 
        {
            @Override
            public void run() 
            {
                // The default handler is process-wide, so installing it from the game thread
                // covers uncaught exceptions on every thread.
                Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler());
                // If gameMain already exists at this point, the activity finishes on the UI thread
                // and skips all further setup.
                if(gameMain != null )
                {
                    runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            finish();
                        }

                    });
                    return;
                }
                else if (GameMain.haveInstance())
                {
                	// When GameMain still reports an existing instance, that previous instance is
                	// force-finished before a new one is created for this activity.
                	Logger.info("[ACTIVITY] onCreate activity skip, invalid case: failed create game main");

                	GameMain.forceFinishPrevInstance(ACountry.this);
                }
                
                gameMain = GameMain.create(ACountry.this);
                // Keeps the screen on while this window is visible, but only when the game
                // disables sleep mode.
                if(gameMain.isDisableSleepMode())
                {
        			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // getDefaultHttpClient returns null until this has run.
                initDefaultHttpClient();

                // FIXME OpenGLES: Fix Facebook implementation so our basic logic will know nothing about it
                CookieSyncManager.createInstance(ACountry.this);

                gpsDelegate = new GooglePlayServicesDelegate(ACountry.this);
                gpsDelegate.setup();   

                // Firebase Crashltyics
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                // Collection is switched on explicitly, and reports left over from earlier runs
                // are sent now.
                if (crashlytics != null) {
                    crashlytics.setCrashlyticsCollectionEnabled(true);
                    crashlytics.sendUnsentReports();
                }

                // Sentry takes the errors that SentryWrapper sends; crashes stay with the handler above.
                Sentry.init(new Sentry.OptionsConfiguration<SentryOptions>()
                {
                    @Override
                    public void configure(SentryOptions options)
                    {
                        options.setDsn(GameConfig.getSentryDsn());
                        options.setEnableUncaughtExceptionHandler(false);
                    }
                });
                
                // If init fails, the game is destroyed, the field is cleared and finish is called
                // directly from the game thread. The Facebook, notification, push and audio setup
                // below is then skipped.
                if (gameMain != null && !gameMain.init())
                {
                    gameMain.destroy();
                    gameMain = null;
                    
                    Logger.info("[ACTIVITY] onCreate activity skip, invalid case: failed init game main");
                    
                    finish();
                    return;
                }
                
                facebookDelegate = new FacebookDelegate(ACountry.this);
                facebookDelegate.setAppID(GameConfig.getFacebookAppId());
                // A failed Facebook init is only logged. The delegate stays assigned, so later
                // lifecycle calls still reach it.
                if(!facebookDelegate.init())
                {
                	Logger.info("[ACTIVITY] onCreate can't init facebookDelegate");
                }
                
                try
                {
                    // Same check as in onNewIntent, here for a cold start from a notification. A
                    // launch intent without extras makes getExtras return null, and the resulting
                    // exception is only logged.
                    if(getIntent().getExtras().containsKey(INTENT_NOTIFICATION))
                    {
                        clearNotifications(ACountry.this);
                    }
                }
                catch (Exception e)
                {
                    Logger.info("[NOTIFICATIONS] onCreate clear notifications exeption: " + e.getMessage());
                }

                // Notification channels exist only from API 26, and generateNotification posts to
                // this channel id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
                {
                    createNotificationChannel();
                }
                
                // Runs after the game is created and initialised, so the token callback has a
                // gameMain to pass the token to.
                registerPushNotifications();
                
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                afListenerMusic = new AFListener(gameMain);
                
                restoreAudioFocus();
            }
        });

        // From here on, Instance() returns this activity. Each onCreate overwrites the field with
        // the newest activity.
        instance = this;
    }

    /**
     * Initialises Helpshift Core with the Support module, then installs it with the app key,
     * domain and app id from GameConfig plus the notification icons. An exception is logged and
     * start-up continues, and later Helpshift calls each catch their own exceptions.
     */
    public void initializeHelpshift() {
        try {
            Logger.info("[ACTIVITY] Initialize Helpshift");

            Core.init(Support.getInstance());

            final InstallConfig config = new InstallConfig.Builder()
                    .setEnableInAppNotification(true)
                    .setNotificationIcon(GameConfig.getSmallNotificationIcon())
                    .setLargeNotificationIcon(GameConfig.getNotificationIcon())
                    .build();
            Logger.info("[ACTIVITY] Install helpshift");
            Core.install(getApplication(), GameConfig.get_helpshift_app_key(), GameConfig.get_helpshift_domain_name(), GameConfig.get_helpshift_app_id(), config);
        } catch (Exception e) {
            Logger.error("[ACTIVITY] Initialize helpshift exception: " + e.getMessage());
        }
        Logger.info("[ACTIVITY] Helpshift version 7.9.2");
    }

    /**
     * Posted to the UI thread so it can be called from the game thread. It does nothing while the
     * view does not exist.
     */
    public void setBackGroundColor(final int resource)
    {
    	runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (mView != null)
				{
					mView.setBackgroundResource(resource);
				}
			}
    	});
    }

    /**
     * The game-thread task cancels this app's notifications, registers the screen receiver, resets
     * hs_opened, closes open platform dialogs before resuming the game, and then requests audio
     * focus again.
     */
    @Override
    public void onResume()
    {
        Logger.info("[ACTIVITY] onResume");
        super.onResume();
        
        gameThread.post_task(new Runnable()
        {
        	@Override
			public void run()
            {  
        		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        		// This removes the visible notifications but leaves the stored message history in
        		// SharedPreferences, which only clearNotifications empties.
        		notificationManager.cancelAll();

                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);

                // The receiver is static and shared, so before every registration it is pointed at
                // the gameMain of the current activity.
                screenreceiver.setGameMain(gameMain);
                registerReceiver(screenreceiver, filter);            	
                Logger.info("[NOTIFICATIONS] ScreenBroadcast Receiver registered");

                if(facebookDelegate != null)
        		{
                	facebookDelegate.onResume();
        		}

                hs_opened = false;
        		if(gameMain != null)
        		{
        			gameMain.getPlatformUI().closeActiveDialogs();
                	gameMain.onResume();
        		}

        		restoreAudioFocus();                
            }
        });
    }

    /**
     * Requests a backup, then on the game thread unregisters the screen receiver and pauses the
     * Facebook delegate and the game. It also marks the current intent "used", so that handleUrl
     * does not act on the same URL at the next start.
     */
    @Override
    public void onPause()
    {
        Logger.info("[ACTIVITY] onPause");

        super.onPause();

        ABackupAgentHelper.requestBackup(this);

        gameThread.post_task(new Runnable()
        {
        	@Override
        	public void run()
        	{
                String logTag = "[ACTIVITY] onPause_gt:";

                try  
                {
                	// unregisterReceiver throws IllegalArgumentException when the receiver is not
                	// registered, for example if the onResume task never ran. The catch only logs
                	// this and carries on.
                	if(screenreceiver != null)
                	{
                		unregisterReceiver(screenreceiver);
                	}
                }
                catch (Exception e)
                {
                    Logger.info("" + logTag + " screenreceiver not registered");
                    e.printStackTrace();
                }

                logTag = "[ACTIVITY] onPause:";

                try  
                {
                	if(screenreceiver != null)
                	{
                		unregisterReceiver(screenreceiver);
                	}
                }
                catch (Exception e)
                {
                    Logger.info("" + logTag + " screenreceiver not registered");
                    e.printStackTrace();
                }

                if(facebookDelegate != null)
        		{
                	facebookDelegate.onPause();
        		}

                if(gameMain != null)
                {
                	gameMain.onPause();
                }
                // Pairs with the hasExtra("used") check in handleUrl.
                if(getIntent() != null)
                {
                    getIntent().putExtra("used", true);
                }
        	}
        });
    }

    /**
     * Forwards the focus change to the game on the game thread. Immersive mode is re-applied on
     * the UI thread whenever focus changes, whether it is gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Logger.info("[ACTIVITY] onWindowFocusChanged has focus - " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        final boolean fHasFocus = hasFocus;

        gameThread.post_task(new Runnable()
        {
        	@Override
        	public void run()
        	{
                if(gameMain != null)
                {
                    gameMain.onWindowFocusChanged(fHasFocus);
                }    	
        	}
        });

        hideSystemUi();
    }

    /**
     * Forwards the low-memory signal to the game on the game thread, and only if the game exists.
     */
    @Override
    public void onLowMemory()
    {
        Logger.info("[ACTIVITY] onLowMemory");
        super.onLowMemory();

        gameThread.post_task(new Runnable()
        {
        	@Override
        	public void run()
        	{
                if(gameMain != null)
                {
                    gameMain.onLowMemory();
                } 
        	}
        });
    }

    
	/**
	 * Separates stored notification messages inside one SharedPreferences string. A message that
	 * itself contains ":::" is therefore split into several lines when the history is read back.
	 */
	private static String SPLIT_SEPARATOR = ":::";	
	private static String INTENT_NOTIFICATION = "INTENT_NOTIFICATION";
	/**
	 * Key of the stored message history. PREFS_TAG + "_last_id" holds the last notification id
	 * used.
	 */
	private static String PREFS_TAG = "notifications"; 

	
	/**
	 * Writing a null string removes the history key, so the next generateNotification reads the ""
	 * default and starts a fresh history. The last-id counter is not touched.
	 */
	private static void clearNotifications(Context context)
	{
		Logger.info("[NOTIFICATIONS] clear");
		// Uses the same file name and mode as generateNotification, so both methods read and write
		// the same history.
		final SharedPreferences settings = context.getSharedPreferences(GameConfig.getPackageName(), Context.MODE_MULTI_PROCESS);

        try
        {	
        	SharedPreferences.Editor editor = settings.edit();
            if(editor != null)
            {
            	editor.putString(PREFS_TAG, null);
            	// commit writes synchronously, so the history is gone before this method returns.
            	editor.commit();
            }
        }
        catch (Exception e) 
        {
        	Logger.error("[NOTIFICATIONS] notifications not cleared: " + e.getMessage());
        }
	}

	private static final CharSequence NOTIFICATION_CHANNEL_NAME = "Notification";
	/**
	 * Channel created by createNotificationChannel and passed to every NotificationCompat.Builder
	 * in generateNotification.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "com.ralvanex.west3d.notifications.channel";

	private void createNotificationChannel() 
	{
		Logger.info("[NOTIFICATIONS] create channel for >= oreo");	
		
		NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);
	}

	/**
	 * Posts one notification and appends its message to the stored history. With more than one
	 * non-empty message, they are shown as an inbox list, newest first, with the count. Otherwise
	 * the single message is shown as big text. Custom data goes onto the launch intent under the
	 * remote or local key. Each call takes a new id from SharedPreferences, so notifications stack
	 * instead of replacing each other.
	 */
	public static void generateNotification(Context context, String title, String message, HashMap<String, String> notification_data, boolean is_remote, boolean vibrate) 
	{		
		Logger.info("[NOTIFICATIONS] generate notifications");	

		int notification_type = 0;
		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(context, GameConfig.getAppClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		final SharedPreferences settings = context.getSharedPreferences(GameConfig.getPackageName(), Context.MODE_MULTI_PROCESS);

		// Worked example: with nothing stored, "" + ":::" + "Hi" gives ":::Hi", which splits into
		// ["", "Hi"], with one non-empty entry. If ":::Hi" was stored and "Bye" arrives, the split
		// gives ["", "Hi", "Bye"], so the count is 2.
		String message_set = settings.getString(PREFS_TAG, "");	
		message_set += SPLIT_SEPARATOR;
		message_set += message;	
		
		String message_array[] = message_set.split(SPLIT_SEPARATOR);

		// notification_data must not be null, because isEmpty is called on it directly.
		if(!notification_data.isEmpty())
		{
			if(is_remote)
			{
				notificationIntent.putExtra(Globals.REMOTE_NOTIFY_CUSTOM_DATA, notification_data);
			}
			else
			{
				notificationIntent.putExtra(Globals.LOCAL_NOTIFY_CUSTOM_DATA, notification_data);
			}
			if(notification_data.containsKey("notification_type"))
			{
				String notif_type = notification_data.get("notification_type");
                // A value that is not a decimal integer throws NumberFormatException out of this
                // method before anything is posted.
                notification_type = Integer.parseInt(notif_type);
				Logger.info("[NOTIFICATIONS] notif_type " + notification_data.get("notification_type") + " integer " + notification_type);
	    	}
		}
		// onCreate and onNewIntent look for this flag and clear the history when the app is opened
		// from a notification.
		notificationIntent.putExtra(INTENT_NOTIFICATION, true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced on each call. Tapping an older notification
        // therefore delivers the data of the latest one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
				                                                notificationIntent,
				                                                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

		// The vibrate argument only switches on the default sound. No vibration default is set
		// here.
		if(vibrate)
		{
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		int max_i = message_array.length;
		int count = 0;
		// Walks backwards so the newest message becomes the first inbox line. Empty entries, such
		// as the leading one produced by split, are neither added nor counted.
		for (int i = max_i - 1; i >= 0; i--) 
		{			
			if(!message_array[i].isEmpty()) 
			{
				count++;
				inboxStyle.addLine(message_array[i]);
			}
		}

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		// Big text is filled in only for a single message. With more messages the inbox style is
		// applied instead.
		if(count == 1)
		{
			bigTextStyle.bigText(message);	
		}

		// Below API 26, dismissing the notification broadcasts NOTIFICATION_DELETED, and receiver
		// then clears the history. The receiver is registered on the application context so that
		// it outlives the activity.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			Intent deleteIntent = new Intent(NOTIFICATION_DELETED_ACTION);
			PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, 0);		
			context.getApplicationContext().registerReceiver(receiver, new IntentFilter(NOTIFICATION_DELETED_ACTION));      
			Logger.info("[NOTIFICATIONS] BroadcastReceiver register");

			builder.setDeleteIntent(deletePendingIntent);
		}

		// Auto-cancel removes the notification when it is tapped, and the tap opens the activity
		// through contentIntent.
		builder.setSmallIcon(GameConfig.getSmallNotificationIcon(), 0)
			       .setContentTitle(title)
			       .setTicker(message)
			       .setContentText(message)
			       .setWhen(when)
			       .setContentIntent(contentIntent)
			       .setAutoCancel(true);

		if(count > 1)
		{
			builder.setNumber(count)
				   .setStyle(inboxStyle);
		}
		else
		{
            builder.setStyle(bigTextStyle);
		}
		
		if(GameConfig.useLargeNotifyIcon())
		{
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), GameConfig.getNotificationIcon()));
		}

		RemoteViews remoteViews;
		// GameConfig may return custom layouts. The result for argument 0 replaces the collapsed
		// content from API 15, and the result for argument 1 becomes bigContentView from API 16. A
		// null result keeps the standard layout.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			remoteViews = GameConfig.getRemoteViews(0, notification_type, title, message);
			if(remoteViews != null)
			{
				builder.setContent(remoteViews);
			}
		}

		final Notification notification = builder.build();
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			remoteViews = GameConfig.getRemoteViews(1, notification_type, title, message);
			if(remoteViews != null)
			{
				notification.bigContentView = remoteViews;
			}
		}

	    // Worked example: if 5 is stored, this notification gets id 6 and 6 is saved. With nothing
	    // stored, the first id is 1. Distinct ids keep older notifications on screen.
	    String last_id_tag = PREFS_TAG + "_last_id";
	    int lastID = settings.getInt(last_id_tag, 0);
	    lastID++;

	    final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    try
	    {	   
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null)
            {
            	// The counter is committed before notify runs, so an id is used up even if posting
            	// fails.
            	editor.putInt(last_id_tag, lastID);
            	editor.commit();
            }
            notificationManager.notify(lastID, notification);
	    }
	    catch (Exception e) 
	    {
        	Logger.error("[NOTIFICATIONS] notify failed: " + e.getMessage());
        }

        // From API 26 the history is not written back. Each notification there sees only the
        // previously stored string plus its own message.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    String msg = "";
                    // At most 21 entries are saved, the newest ones, so the new message is always
                    // kept. While the history is short, the leading empty entry produced by split
                    // takes one of these slots.
                    int first = Math.max(0, message_array.length - 21);
                    // Example: with 25 entries, first is 4, so entries 4 to 24 are joined, giving
                    // 21 entries with ":::" between them.
                    for (int i = first; i < message_array.length; i++) {
                        if (i > first) {
                            msg += SPLIT_SEPARATOR;
                        }
                        msg += message_array[i];
                    }

                    editor.putString(PREFS_TAG, msg);
                    editor.commit();
                }
            } catch (Exception e) {
                Logger.error("[NOTIFICATIONS] notifications not saved: " + e.getMessage());
            }
        }
	}

    /**
     * Forwards the result on the game thread to the game, then Google Play services, then
     * Facebook, in that order. An exception from one of them skips the ones after it and is only
     * logged.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Logger.info("[ACTIVITY] onActivityResult");
        Logger.info("[ACTIVITY] requestCode: " + requestCode);
        Logger.info("[ACTIVITY] resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        gameThread.post_task(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		try
        		{
                    if(gameMain != null)
                    {

                    	gameMain.onActivityResult(requestCode, resultCode, data);
                    }
            		if(gpsDelegate != null)
            		{
            			gpsDelegate.onActivityResult(requestCode, resultCode, data);
            		}

            		if(facebookDelegate != null)
            		{
            			facebookDelegate.onActivityResult(ACountry.this, requestCode, resultCode, data);
            		}
        		}
            	catch (Exception e)
            	{
            		Logger.error("[ACTIVITY] onActivityResult exception :" + e.getMessage());
            	}
        	}
        });
    }
    
    /**
     * The bundle reaches the Facebook delegate from the game thread, after this method has already
     * returned.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        Logger.info("[ACTIVITY] onSaveInstanceState: " + outState.toString());
        super.onSaveInstanceState(outState);

        gameThread.post_task(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		if(facebookDelegate != null)
				{
        			facebookDelegate.onSaveInstanceState(outState);
				}
        	}
        });
    }
    
    /**
     * Stops the game and the Facebook delegate on the game thread, each only if it exists.
     */
    @Override
    public void onStop()
    {
        Logger.info("[ACTIVITY] onStop");
        super.onStop();

        gameThread.post_task(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		if(gameMain != null)
        			gameMain.onStop();
        		if(facebookDelegate != null)
				{
        			facebookDelegate.onStop();
				}
        	}
        });
    }
    
    /**
     * On the game thread, destroys the Facebook and Google Play delegates, abandons audio focus
     * and tears down the game through resetGameMain.
     */
    @Override
    public void onDestroy()
    {
        Logger.info("[ACTIVITY] onDestroy");
        super.onDestroy();

        gameThread.post_task(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		 if(facebookDelegate != null)
     			{
        			 facebookDelegate.onDestroy();
     			}
       		 	if(gpsDelegate != null)
     			{
       		 		gpsDelegate.onDestroy();
     			}
       		 	
       		 	if (afListenerMusic != null)
                {		                 
       		 		try  
		        	{
			        	audioManager.abandonAudioFocus(afListenerMusic);   
	        			Logger.info("[ACTIVITY] abandonAudioFocus ");
			        }
			        catch (Exception e)
			        {
			            Logger.info("[ACTIVITY] onPause: abandonAudioFocus error");
			        } 
        		}
        		// Cleared so that restoreAudioFocus does nothing from now on.
        		afListenerMusic = null;

       		 	resetGameMain();
            }
        });
    }
    
    /**
     * Stops the game first if it has not stopped yet, then destroys it and clears the field. With
     * gameMain already null, nothing happens.
     */
    private void resetGameMain()
    {
    	 if(gameMain != null && !gameMain.isStopped())
         {
         	gameMain.onStop();
         }	
        
        if(gameMain != null)
        {
        	gameMain.destroy();
    	}    
        
        gameMain = null;
    }    
    
    /**
     * Tears down the game on the calling thread, then posts finish to the UI thread.
     */
    public void forceFinish_gt()
    {
    	Logger.info("[ACTIVITY] forceFinish_gt instance");
    	
    	resetGameMain();
		runOnUiThread( new Runnable()
        {
             @Override
             public void run()
             {
           		 finish(); 
             }
		});
    }
    
    /**
     * Only the OS version is checked: the result is true on API 19 and above, whatever the state
     * of the storage.
     */
    public static boolean isSdPresent() 
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }
    
    public void cancelTimer()
    {
    	timerIsEnable = false;
    }

    public void startTimer()
    {
    	timerIsEnable = true;
    }
    
    public void OnFatalError(String error)
    {
    	//TODO: show error dialog
    	Logger.error("[ACTIVITY] fatal error: " + error);
    }
    
    public void OnMessage(String message)
    {
    	//TODO: show message dialog
    	Logger.info("[ACTIVITY] message: " + message);
    }
    
    /**
     * Registers only the plain http scheme on port 80. The thread-safe pooled connection manager
     * lets the single DefaultHttpClient be shared by several threads. No https scheme is
     * registered.
     */
    private void initDefaultHttpClient()
    {
    	// create and initialize default HTTP parameters
		BasicHttpParams defaultHttpParams = new BasicHttpParams();
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 
		PlainSocketFactory.getSocketFactory(), 80));
		
		httpCm = new ThreadSafeClientConnManager(defaultHttpParams, schemeRegistry);
		
		httpClient = new DefaultHttpClient(httpCm, defaultHttpParams);
    }
    
    public DefaultHttpClient getDefaultHttpClient()
    {
    	return httpClient;
    }

    public FacebookDelegate getFacebookDelegate()
	{
		return facebookDelegate;
	}
    
	public static ACountry Instance() 
    { 
    	return instance;  
    }
    
    public PlatformUI getPlatformUI()
    {
    	return gameMain.getPlatformUI();
    }
    
	/**
	 * Reads a whole asset into a buffer sized by available(). Returns null if opening or reading
	 * throws IOException.
	 */
	public byte[] getAssetFileBuffer(String name)
	{
		InputStream is ;
		byte [] res_buf = null;
		try 
		{
			is = getAssets().open(name);
			int size = is.available();
			res_buf = new byte[size];
			is.read(res_buf);
			is.close();
		} 
		catch (IOException e) 
		{   
			Logger.error("[ASSETS] unable to read: '" + name + "' " + e.getMessage());
		}
		
		return res_buf;
	}

	/**
	 * Created and cleared inside game-thread tasks. The forwarding methods below dereference it
	 * without checking for null.
	 */
	private GameMain gameMain = null;
	private long probeCounter = 0;	
	
    private Bundle mLastSavedInstanceState = null;
    private boolean timerIsEnable = false;
    
    private ClientConnectionManager httpCm = null;
	private DefaultHttpClient httpClient = null;
	
	private FacebookDelegate facebookDelegate = null;
	private GooglePlayServicesDelegate gpsDelegate = null;
	
    /**
     * Static, so it is shared by all instances. Each new activity's initializer replaces it, and
     * posts from any instance then go to the newest thread.
     */
    private static GameThread gameThread;
    
    private static ACountry instance;
    private static boolean hs_opened;
    
    {
    	// The instance initializer runs before onCreate, so the thread exists before the first
    	// lifecycle task is posted to it.
    	try
        {
    		// every new activity instance starts its own game thread
    		gameThread = new GameThread();
			gameThread.start();
    		gameThread.prepare_handler();
    	}
        catch (Exception e)
        {
        	Logger.info(e.toString());
        }
    }
    
    /**
     * This and the following forwarders call gameMain directly on the calling thread, so they
     * throw NullPointerException while the game does not exist.
     */
    public void handleTouch(final MotionEvent motionEvent)
    {
		gameMain.onTouchEvent(motionEvent);
    }
   
    public void surfaceCreated(final SurfaceHolder holder)
    {
    	gameMain.surfaceCreated(holder);
    }
    
    public boolean needOpenGLES2()
    {
    	return gameMain.needOpenGLES2();
    }
    
    public boolean need3DSurface()
    {
    	return gameMain.need3DSurface();
    }
    
    public void onGLResize(final int w, final int h)
    {
    	gameMain.onGLResize(w,h);
    }

    public void onGLDeinit()
    {
    	gameMain.onGLDeinit();
    }
    
	public void setMaxFPS(final int max_fps)
	{
		gameMain.setMaxFPS(max_fps);
	}
    
	public void resetFPSToDefault()
	{
		gameMain.resetFPSToDefault();
	}
	
	public long getMaxFPS()
	{
		return gameMain.getMaxFPS();
	}
	
	public void setSkipTerminate(final boolean value)
	{
		gameMain.setSkipTerminate(value);
	}
	
	ACountryView mView = null;

    /**
     * Passes the launch intent's data URI to the game once per intent and returns the game's
     * result. Returns false when there is no URI, when the intent is already marked "used", or
     * when UnsupportedOperationException is thrown.
     */
    public boolean handleUrl()
	{
		try
		{			
			boolean is_canceled = false;

			// an intent marked "used" was already handled before a pause
			if(getIntent() != null && !getIntent().hasExtra("used"))
			{
				Uri data = getIntent().getData();				
				if(data == null)
				{
					return false;
				}
				
				String url = data.toString();
				if(url == null)
				{
					return false;
				}

				Logger.info("[ACTIVITY] url: " + url);

				is_canceled = gameMain.handleUrl(url);
			}
			return is_canceled;
		} 
		catch (UnsupportedOperationException e)
		{
			e.printStackTrace();
		}
		return false;
	}

    public abstract void showAlertDialog();
    
    public void showGPSErrorMessage()
    {
    }

    /**
     * Runs the action through the view's runWithContext when the view exists. Otherwise it runs
     * directly on the calling thread.
     */
    public void runWithContext(Runnable action)
    {       
        if(mView != null)
        {
            mView.runWithContext(action);
        }   
        else
        {
            action.run();
        }
    }
    
    /**
     * Compares thread identity with the current gameThread. On that thread the action runs
     * immediately, in line with the caller's work; from any other thread it is queued with
     * post_task.
     */
    public void runOnGameThread(Runnable action)
    {
        if(Thread.currentThread() != gameThread)
        {
            gameThread.post_task(action);
        }
        else
        {
            action.run();
        }
    }
    
    /**
     * Always queues the action with post_task, unlike runOnGameThread, even when called from the
     * game thread itself.
     */
    public void postToGameThread(final Runnable action)
    {      
    	gameThread.post_task(action); 
    }
    
    /**
     * Combines the two: the action runs on the game thread inside the view's context, or plainly
     * when there is no view.
     */
    public void runOnGameThreadWithContext(final Runnable action)
    {
        runOnGameThread(new Runnable()
        {
        	@Override  
        	public void run() 
        	{
                runWithContext(action);
        	}
        });
    }
}

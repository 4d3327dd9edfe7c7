/*
 * Bridges an Android game activity to a native engine and exposes platform services (sound,
 * purchases, preferences, social networks, email, SMS, clipboard, ads) through public methods. One
 * shared instance is built by create and forwards the activity's lifecycle, GL surface, touch,
 * memory, notification and ad events to native methods. init must run after create and before the
 * lifecycle callbacks, since it builds the helpers and paths those callbacks use and ends by
 * calling nativeInit. A TimerHandler drives rendering: surface creation and window focus start it,
 * and focus loss and destroy stop it; each tick runs nativeGLRender through the activity's
 * runWithContext. Touch and ad callbacks are reposted to the game thread, and destroy tears down
 * native state and clears the shared instance.
 */
package com.ralvanex.acountry;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.core.content.FileProvider;

import com.ralvanex.acountry.advertising.Statistics;
import com.ralvanex.acountry.iap.InAppPurchase;
import com.ralvanex.acountry.socnetapi.NetworkFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives ticks from TimerHandler through the delegate methods onTimerFire and
 * onUpdateMemoryFire, both near the end of the class.
 */
public class GameMain implements TimerHandler.TimerHandlerDelegate
{

    /**
     * The single instance returned by create, instance and haveInstance; destroy sets it back to
     * null so a later create builds a new object.
     */
    private static GameMain mInstance = null;

    /**
     * Holds the outcome of the last init: nativeInit's return value, or false if init threw before
     * reaching it.
     */
    private boolean mIsValid = false;
    private ACountry mCountry = null;
    private ApplicationActivityDirectory m_AppActiveDir = null;
    private NetDownloader net_downloader = null;
    private NetworkFactory soc_net_factory = null;
    private Preferences prefs = null;
    private SoundManager sound_manager = null;
    private InAppPurchase inapp_purchase = null;
    private PlatformUI platformUI = null;
    private Statistics statistics = null;
    private LocalNotifications localNotifications = null;
    private DeviceUuidFactory deviceUuidFactory = null;
    private ChatClientAdapter chatClientAdapter = null;
    /**
     * Describes the external preferences check and is logged by init; it keeps its initial text
     * unless verifyExternalPrefs runs before init logs it.
     */
    private String prefsVerificationStatus = "skip verification";

    /**
     * Created anew by every timerHandlerStart and set to null by destroy; the FPS methods at the
     * end of the class use it without a null check.
     */
    private TimerHandler timer_handler = null;

    /**
     * Set by onStop and destroy and cleared by setupPaths, so the next onStart sends the directory
     * paths to native again before the native start call.
     */
    private boolean need_log_rotate = true;

    public ApplicationActivityDirectory getAppActiveDir()
    {
        return m_AppActiveDir;
    }

    public boolean isStopped()
    {
        return stopped;
    }
    
    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Both flags start true, so the game counts as stopped and paused until onStart or onResume
     * clears them; onPause sets only paused and onStop sets only stopped.
     */
    private boolean stopped = true;
    private boolean paused = true;
    
    /**
     * Calls makeCurrent on the game view ahead of native calls; when the activity has no view it
     * only logs, and every caller still goes on to its native call.
     */
    private void glViewMakeCurrent()
    {
        ACountryView gameRenderView = mCountry.getCountryView();
        if (gameRenderView != null)
        {
            gameRenderView.makeCurrent();
        } else
        {
            Logger.info("[GameMain] !view");
        }
    }

    /**
     * Returns 0 when there is no view, and surfaceCreated passes these sizes straight into
     * onGLInit; glViewHeight below follows the same rule.
     */
    private int glViewWidth()
    {
        int width = 0;
        ACountryView gameRenderView = mCountry.getCountryView();
        if (gameRenderView != null)
            width = gameRenderView.getWidth();
        return width;
    }

    private int glViewHeight()
    {
        int height = 0;
        ACountryView gameRenderView = mCountry.getCountryView();
        if (gameRenderView != null)
            height = gameRenderView.getHeight();
        return height;
    }

    /**
     * Order matters here: paths are resent if a stop or destroy flagged them, then native start,
     * proxy, payments, wake lock and notification data, and the stopped and paused flags are
     * cleared last. inapp_purchase is used with no null check, so init must have created it first.
     */
    public void onStart()
    {
        Logger.info("[GameMain] onStart");
        // Passing null makes setupPaths build a fresh ApplicationActivityDirectory from prefs and
        // the activity's base context.
        if (need_log_rotate)
        {
            setupPaths(null);
        }
        glViewMakeCurrent();
        nativeOnStart();
        checkDeviceProxy();
        inapp_purchase.start();
        if (wakeLock != null)
            wakeLock.acquire();
        
        // A failure while reading the launch intent's notification extras is only logged, so
        // startup carries on.
        try
        {
            setNativeNotificationCustomData();
        } catch (Exception e)
        {
            Logger.error("[GameMain] setNativeNotificationCustomData exception: " + e.toString());
        }
        
        stopped = false;
        paused = false;
        
        // A Handler built with no arguments posts to the calling thread's looper, so the
        // background colour is reset to 0 on that thread 1000 ms later.
        Handler h = new Handler();
        h.postDelayed(new Runnable()
        {
            public void run()
            {
                mCountry.setBackGroundColor(0);
            }
        }, 1000); 
    }

    /**
     * Sound is put to sleep and platform UI paused before native hears of the pause; the stopped
     * flag is left as it was.
     */
    public void onPause()
    {
        Logger.info("[GameMain] onPause");
        glViewMakeCurrent();
        if (sound_manager != null)
            sound_manager.setSleepMode(true);
        if (platformUI != null)
            platformUI.onPause();
        nativeOnPause();
        paused = true;
    }

    /**
     * Sound leaves sleep mode only when the screen is not locked; otherwise it stays asleep until
     * a later focus gain or reinitSound finds the screen unlocked.
     */
    public void onResume()
    {
        Logger.info("[GameMain] onResume");
        glViewMakeCurrent();
        if (platformUI != null)
            platformUI.onResume();
        if (soc_net_factory != null)
            soc_net_factory.onResume();
        if (null != sound_manager && !sound_manager.checkLockedScreen())
            sound_manager.setSleepMode(false);
        nativeOnResume();
        
        stopped = false;
        paused = false;
    }

    /**
     * Marks paths for resending, stops payments and releases the wake lock before the native stop;
     * paused is left untouched, so a stop after onPause keeps both flags true.
     */
    public void onStop()
    {
        Logger.info("[GameMain] onStop");
        need_log_rotate = true;
        if (platformUI != null)
            platformUI.onStop();
        if (inapp_purchase != null)
        {
            Logger.info("[GameMain] stop payment system");
            inapp_purchase.stop();
        }
        if (wakeLock != null)
            wakeLock.release();
        glViewMakeCurrent();
        nativeOnStop();
        
        stopped = true;
    }

    public void onInternalStorageLow()
    {
        nativeLowMemoryStorage();
    }

    /**
     * Fresh memory figures are sent before the low-memory notice, so native reads current numbers
     * when it handles it.
     */
    public void onLowMemory()
    {
        setNativeMemoryInfo();
        glViewMakeCurrent();
        nativeOnLowMemory();
    }

    /**
     * Every result goes to both non-null helpers; no filtering by request code happens here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (soc_net_factory != null)
            soc_net_factory.onActivityResult(requestCode, resultCode, data);
        if (inapp_purchase != null)
        {
            inapp_purchase.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * These three display helpers pass their arguments to DisplayUtils unchanged.
     */
    public double getInches(int width, int height, double xDpi, double yDpi)
    {
        return DisplayUtils.getInches(width, height, xDpi, yDpi);
    }

    public double getScale(int width, int height, double xDpi, int themeValue)
    {
        return DisplayUtils.getScale(width, height, xDpi, themeValue);
    }

    public int getTheme(int width, int height, double xDpi)
    {
        return DisplayUtils.getTheme(width, height, xDpi);
    }

    /**
     * Shows a cancelable alert with a fixed heading followed by errmsg and registers it with
     * platformUI, which must already exist, as there is no null check.
     */
    public void ShowParadigmError(String errmsg)
    {
        String msg = "Invalid paradigm or scale! \n\n";
        AlertDialog.Builder builder = new AlertDialog.Builder(mCountry);
        msg += errmsg;
        builder.setMessage(msg).setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        platformUI.registerSystemDialog(alertDialog);
    }

    /**
     * Picks an interface paradigm for the window size and reports size, paradigm type,
     * orientation, scale and both DPI values to native. If anything throws, the error and its
     * stack trace are logged and nativeDeviceInfo is skipped for this call.
     */
    public void setParadigmAndScale(int width, int height)
    {
        try
        {
            Logger.info("[GameMain] setParadigmAndScale... width: " + width + " height: " + height);
            // Orientation 1 falls back to 0 when DisplayUtils reports that the device does not
            // support it; other values pass through unchanged.
            int orientation = DisplayUtils.getOrientation(mCountry);

            //if orientation not support
            if(orientation == 1 && !DisplayUtils.isOrientationSupport(mCountry, orientation))
                orientation = 0;

            // Width and height are swapped when DisplayUtils rejects them as given, so a rejected
            // 1080x1920 becomes 1920x1080. onGLInit and onGLResize have already done the same
            // swap, so this check runs on their corrected values.
            boolean default_orientation = DisplayUtils.isDimentionsValid(mCountry, width, height);
            int window_width = default_orientation ? width : height;
            int window_height = default_orientation ? height : width;

            DisplayUtils.InterfaceParadigm paradigm = DisplayUtils.getInterfaceParadigm(mCountry, window_width, window_height);

            // The switch only logs a name for the type: 0 to 5 map to the names in the log lines
            // and any other value is logged as unknown. The raw type still goes to native.
            switch (paradigm.getInterfaceType())
            {
            case 0:
                Logger.info("[GameMain] Select interface paradigm: INTERFACE_PARADIGM_PHONE");
                break;
                
            case 4:
                Logger.info("[GameMain] Select interface paradigm: INTERFACE_PARADIGM_TABLET");
                break;
                
            case 1:
                Logger.info("[GameMain] Select interface paradigm: INTERFACE_PARADIGM_HIRES");
                break;
                
            case 5:
                Logger.info("[GameMain] Select interface paradigm: INTERFACE_PARADIGM_TABLET_HIRES");
                break;

            case 2:
                Logger.info("[GameMain] Select interface paradigm: INTERFACE_PARADIGM_BIG_PHONE");
                break;
                
            case 3:
                Logger.info("[GameMain] Select interface paradigm: INTERFACE_PARADIGM_BIG_PHONE_HIRES");
                break;
                
            default:
                Logger.info("[GameMain] Select interface paradigm: INTERFACE_PARADIGM_UNKNOW");
                break;
            }

            nativeDeviceInfo(window_width, window_height,
                    paradigm.getInterfaceType(), orientation, paradigm.getScale(),
                    DisplayUtils.GetXDPI(mCountry),
                    DisplayUtils.GetYDPI(mCountry));
        } catch (Exception e)
        {
            Logger.error("[GameMain] setParadigmAndScale:init failed: "
                    + e.toString());
            // The stack trace is printed into a string so it can go through Logger rather than
            // standard error.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Logger.error("[GameMain] setParadigmAndScale:init failed backtrace: " + sw.toString());
        }
    }

    /**
     * Returns the existing instance when there is one and ignores frontAct in that case, so the
     * old instance stays bound to the activity it was created with until destroy clears it.
     */
    public static GameMain create(ACountry frontAct)
    {
        if (mInstance == null)
        {
            mInstance = new GameMain(frontAct);
        }
        return mInstance;
    }
    
    /**
     * Finishes the activity held by the current instance when it is not intackAct; the same
     * activity, a null activity or no instance is only logged. Any exception is caught and logged
     * with its stack trace.
     */
    public static void forceFinishPrevInstance(ACountry intackAct)
    {
        try {
            if (mInstance != null)
            {
                Logger.error("[GameMain] forceFinishPrevInstance");
                
                if (mInstance.mCountry != null && mInstance.mCountry != intackAct) {
                    Logger.error("[GameMain] forceFinishPrevInstance mCountry.finish() instance=0x" + mInstance.mCountry);
                    mInstance.mCountry.forceFinish_gt();
                    Logger.error("[GameMain] forceFinishPrevInstance mCountry.finish() <- ");
                } else {
                    Logger.error("[GameMain] forceFinishPrevInstance mCountry is null");
                }
            } else {
                Logger.error("[GameMain] forceFinishPrevInstance mInstance is null");
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Logger.error("[GameMain] forceFinishPrevInstance failed: " + e.toString() + " " + sw.toString());
        }
    }

    /**
     * The render timer is stopped and dropped before any teardown. nativeDestroy runs only while
     * the shared instance is still set and the instance is cleared right after, so a second
     * destroy skips the native call. mCountry is kept because the view lookup below still needs
     * it.
     */
    public void destroy()
    {
        timerHandlerStop();
        timer_handler = null;
        glViewMakeCurrent();
        if (mInstance != null)
        {
            nativeDestroy();
            mInstance = null;
        }
        
        ACountryView countryView = mCountry.getCountryView(); 
        
        if(countryView != null) 
            countryView.deinit();
        net_downloader = null;
        soc_net_factory = null;
        sound_manager = null;
        
        // Purchases are destroyed before the field is cleared; the wake lock is released and
        // dropped so that a later onStop finds it null and skips its release.
        if (inapp_purchase != null)
            inapp_purchase.destroy();
            
        if (wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
        inapp_purchase = null;
        platformUI = null;
        statistics = null;
        localNotifications = null;
        deviceUuidFactory = null;
        chatClientAdapter = null;
        
        // Native log forwarding is switched off here and is switched on again only by the
        // constructor, when create builds a new instance.
        Logger.SetEnableNativeLog(false);
        
        need_log_rotate = true;
        Logger.info("[GameMain] destroy");
    }

    public static GameMain instance()
    {
        return mInstance;
    }

    public static boolean haveInstance()
    {
        return mInstance != null;
    }

    /**
     * Private so that instances come only from create; it binds the activity, enables native
     * logging and creates native state, leaving every helper to init.
     */
    private GameMain(ACountry country)
    {
        mCountry = country;
        Logger.SetEnableNativeLog(true);
        nativeCreate();
    }

    /**
     * Sends the apk, document, cache and shared log directories to native and clears
     * need_log_rotate. With a null dir it builds one from prefs, which is null until init has set
     * it.
     */
    private void setupPaths(ApplicationActivityDirectory dir)
    {
        if (dir == null)
            dir = new ApplicationActivityDirectory(prefs, mCountry.getBaseContext());
        nativeSetPaths(
                dir.getApkDirectory(),
                dir.getDocumentDirectory(),
                dir.getCacheDirectory(),
                dir.getSharedLogDirectory());
        need_log_rotate = false;
    }

    /**
     * Leaves sleep mode and starts music only when the screen is not locked; sound_manager must
     * already be set, as there is no null check.
     */
    public void reinitSound()
    {
        //Sound set Sleep Mode
        if (!sound_manager.checkLockedScreen())
        {
            sound_manager.setSleepMode(false);
            sound_manager.playMusic(true);
        }
    }

    /**
     * Helpers are built in dependency order: prefs before the directory and device id, directories
     * before their paths go to native, platformUI before the layout listener, and the payment
     * system id from native before InAppPurchase. Any exception logs a fatal message and returns
     * false with mIsValid false; otherwise the result is nativeInit's.
     */
    public boolean init()
    {
        try
        {
            net_downloader = new NetDownloader(mCountry);
            soc_net_factory = new NetworkFactory(mCountry);
            prefs = new Preferences(mCountry);

            m_AppActiveDir = new ApplicationActivityDirectory(prefs, mCountry);
            setupPaths(m_AppActiveDir);

            platformUI = new PlatformUI(mCountry, this);
            platformUI.init();

            statistics = new Statistics(mCountry, this);

            Logger.info("[GameMain] create document and cache dirs");

            // The document and cache directories are created after setupPaths has already told
            // native where they are.
            createDir(m_AppActiveDir.getDocumentDirectory());
            createDir(m_AppActiveDir.getCacheDirectory());

            sound_manager = new SoundManager(mCountry.getAssets(), (AudioManager)mCountry.getSystemService(Context.AUDIO_SERVICE));
            sound_manager.setPowerManager((PowerManager) mCountry.getSystemService(Context.POWER_SERVICE));
            sound_manager.setKeyguardManager((KeyguardManager) mCountry.getSystemService(Context.KEYGUARD_SERVICE));

            // A screen that is locked during init puts sound to sleep at once.
            if (sound_manager.checkLockedScreen())
            {
                sound_manager.setSleepMode(true);
            }
            
            localNotifications = new LocalNotifications(mCountry);
            localNotifications.clearBackgroundNotifications();    
            
            // deviceUuidFactory has to exist before setNativePlatformInfo, which reads the device
            // UID through getUID.
            deviceUuidFactory = new DeviceUuidFactory(mCountry.getApplicationContext(), prefs);

            setNativePlatformInfo();
            setNativeMemoryInfo();

            int paymentSystem = getPrimaryPaymentSystem();
            inapp_purchase = new InAppPurchase(mCountry, prefs, paymentSystem);
            chatClientAdapter = new ChatClientAdapter(mCountry);

            Logger.info("[GameMain] primary payment system: " + inapp_purchase.getPrimaryPaymentSystemAsString());
            Logger.info("[GameMain] external prefs status: " + prefsVerificationStatus);

            m_AppActiveDir.dump();

            // Free space is logged in whole megabytes by integer division, so 3,221,225,472 bytes
            // is logged as 3072 Mb.
            long free_space = m_AppActiveDir.getStorageFreeSpace();

            if(ACountry.isSdPresent())
                Logger.info("[GameMain] device has SD card, free space: " + free_space / 1024 / 1024 + " Mb");
            else
                Logger.info("[GameMain] device has no SD card, free space: " + free_space / 1024 / 1024 + " Mb");

            // Only the language part of the default locale goes to native, so a locale of en_US
            // sends en.
            String language_code = Locale.getDefault().getLanguage();
            Logger.info("[GameMain] device default language: " + language_code);
            Logger.info("[GameMain] device default locale: " + Locale.getDefault().toString());
            Logger.info("[GameMain] setting language to '" + language_code + "'");

            nativeSetLanguageCode(language_code);

            //init view
            ACountryView countryView = mCountry.getCountryView();
            // The view must already exist here; a null view throws, and init returns false through
            // the catch below.
            countryView.init();

            // set global layout listener
            countryView.getViewTreeObserver().addOnGlobalLayoutListener(platformUI);
            PowerManager pm = (PowerManager) mCountry.getSystemService(Context.POWER_SERVICE);
            // The screen-dim wake lock is held while the game is started: onStop releases it and
            // onStart takes it again. It is not reference counted, so each release undoes any
            // number of acquires.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WAKE_LOG_TAG");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
            
            mIsValid = nativeInit();
            return mIsValid;

        } catch (Exception e)
        {
            mIsValid = false;
            Logger.fatal("[GameMain] init error: " + e.getMessage());
        }
        return false;
    }

    public boolean isDisableSleepMode()
    {
        return nativeIsDisableSleep();
    }

    public PlatformUI getPlatformUI()
    {
        return platformUI;
    }

    public Preferences getSharedPrefs()
    {
        return prefs;
    }

    public InAppPurchase getPurchaseAdapter()
    {
        return inapp_purchase;
    }

    public SoundManager getSoundManager()
    {
        return sound_manager;
    }

    public NetworkFactory getNetworkFactory()
    {
        return soc_net_factory;
    }

    public Statistics getStatisticsAdapter()
    {
        return statistics;
    }

    public LocalNotifications getLocalNotificationsMgr()
    {
        return localNotifications;
    }
    
    public ChatClientAdapter getChatClientAdapter()
    {
        return chatClientAdapter;
    }
    //email attach 
    class RunnableSendEmail implements Runnable {
        /**
         * Fields hold the sendEmail arguments until the runnable runs on the UI thread.
         */
        String m_from;
        String m_to;
        String m_body;
        String m_subject;
        String m_attach; 
        String m_mime;
        byte[] m_byteBuffer;
        RunnableSendEmail(String from, String to, String body, String subject, String attach , String mime, byte[] byteBuffer)
        {
            m_from = from;
            m_to = to;
            m_body = body;
            m_subject = subject;
            m_attach = attach;
            m_mime = mime;
            m_byteBuffer = byteBuffer;
        }
        
        /**
         * Exceptions from sendEmail_mt are logged at info level and dropped, so the native caller
         * never learns of a failure.
         */
        public void run()
        {
            try
            {
                sendEmail_mt(m_from,m_to,m_body,m_subject,m_attach, m_mime, m_byteBuffer);
            }
            catch (Exception e) {
                Logger.info("[PLATFORM] sendEmail exception: " + e.getMessage());
            }
        }
    };

    /**
     * Posts the work to the UI thread and returns at once; the caller gets no result and does not
     * wait for the mail to open.
     */
    public void sendEmail(String from, String to, String body, String subject, String attach, String mime, byte[] byteBuffer) 
    {

        RunnableSendEmail r = new RunnableSendEmail(from, to, body, subject, attach, mime, byteBuffer);
        mCountry.runOnUiThread(r);

    }//End of function
    
    /**
     * With a non-empty buffer, writes it to a file named attach in the shared log directory,
     * replacing any older file of that name, and attaches it. With a null or empty buffer, or
     * after any failure, the mail goes out with no attachment.
     */
    public void sendEmail_mt(String from, String to, String body, String subject, String attach , String mime, byte[] byteBuffer) 
    {
        Logger.info("[GameMain] sendEmail");
        if(byteBuffer != null && byteBuffer.length > 0)
        {
            try
            {
                ApplicationActivityDirectory dir = new ApplicationActivityDirectory(prefs, mCountry);
                File file = new File(dir.getSharedLogDirectory() + File.separator + attach);
                Logger.info("new File ("+ Uri.fromFile(file) +")");
                if(!file.exists())// If file not exist create Its
                {
                    Logger.info("create attach File");
                    file.createNewFile();
                }
                else
                {
                    Logger.info("delete old attach File");
                    file.delete();
                    file.createNewFile();
                }
                
                // Opened without append, so the file holds only this buffer; the finally block
                // closes it even when the write fails.
                FileOutputStream fos = new FileOutputStream(file, false);        
                try
                {
                    fos.write(byteBuffer);
                    fos.flush();
                }
                finally
                {
                    fos.close();
                }
                
                Uri fileUri = null;
                // FileProvider.getUriForFile throws when the authority or the file's location does
                // not match a provider the app declares. Here that error is logged and a plain
                // file Uri is used instead.
                String authority = GameConfig.getPackageName() + ".fileprovider";
                Logger.info("[email] file provider: " + authority);
                try
                {
                    fileUri = FileProvider.getUriForFile(mCountry, authority, file);
                    Logger.info("[email] uri:" + fileUri.toString());
                }
                catch(Exception e)
                {
                    Logger.error("[email] get uri exception: " + e);
                }
                if (fileUri == null)
                {
                    fileUri = Uri.fromFile(file);
                    Logger.info("[email] use deprecated uri: " + fileUri.toString());
                }
                Phonebook.sendEmail(mCountry, from, to, body, subject, fileUri);
            }
            catch (Exception e) 
            {
                // A failure while writing the file or building its Uri still sends the mail, only
                // without an attachment.
                Logger.error("[email] unable attach file to email: " + e.getMessage());
                Phonebook.sendEmail(mCountry, from, to, body, subject, null);
            }
        } else 
        {
            Phonebook.sendEmail(mCountry, from, to, body, subject, null);
        }
    }

    /**
     * These SMS, email and contact helpers pass the activity as context to Phonebook and return
     * its results unchanged.
     */
    public void sendSms(String number, String text, String callback)
    {
        Phonebook.sendSms(mCountry, number, text, callback);
    }

    public boolean canSendSms()
    {
        return Phonebook.canSendSms(mCountry);
    }

    public boolean canSendEmail()
    {
        return Phonebook.canSendEmail(mCountry);
    }

    public String getContacts()
    {
        return Phonebook.getJSONContacts(mCountry);
    }

    /**
     * Uses the older text ClipboardManager and returns true whenever setText does not throw.
     */
    public boolean setToClipboard(String text)
    {
        Logger.info("[ACTIVITY] setToClipboard text: " + text);
        ClipboardManager clipboard = (ClipboardManager)mCountry.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        return true;
    }

    /**
     * Needs deviceUuidFactory, which init creates and destroy clears.
     */
    public String getUID()
    {
        return deviceUuidFactory.getDeviceUuid();
    }

    /**
     * Any existing path returns true at once; a SecurityException or other exception from mkdirs
     * returns false.
     */
    private boolean createDir(String dir)
    {
        File fdir = new File(dir);

        if (fdir.exists())
        {
            Logger.info("[GameMain] dir \"" + dir + "\" is exist");
            return true;
        }
        try
        {
            if (!fdir.mkdirs())
            {
                Logger.error("[GameMain] unable to create dir \"" + dir + "\"");
                return true;
            } else
            {
                Logger.error("[GameMain] create dir \"" + dir + "\"");
                return true;
            }
        } catch (SecurityException e)
        {
            Logger.error("[GameMain] unable to create dir \"" + dir + "\" reason:" + e.getMessage());
            return false;
        } catch (Exception e)
        {
            Logger.error("[GameMain] unable to create dir \"" + dir + "\" reason:" + e.getMessage());
            return false;
        }
    }
    private int getPrimaryPaymentSystem()
    {
        return nativeGetPrimaryPaymentSystem();
    }

    /**
     * Uses an Installed flag in prefs to spot a new install: the flag is read and then set to
     * true, so only a call that finds it unset takes the delete branch, which removes
     * preferences.txt under app_dir if present. The outcome is written to prefsVerificationStatus,
     * and false comes back only when prefs is missing or deletion throws.
     */
    protected boolean verifyExternalPrefs(String app_dir)
    {
        prefsVerificationStatus = "";
        String preferencesFilePath = app_dir + File.separator + "preferences.txt";

        if(prefs==null)
        {
            prefsVerificationStatus = "detect app installation fail: no prefs";
            return false;
        }

        boolean alreadyInstalled = prefs.getBool("Application", "Installed", false);
        prefs.setBool("Application", "Installed", true);

        if (!alreadyInstalled)
        {
            prefsVerificationStatus = "new app installation. try delete prefs: \"" + preferencesFilePath + "\"";
            try
            {
                File file = new File(preferencesFilePath);

                if (file.exists())
                {
                    file.delete();
                    prefsVerificationStatus += ". delete prefs: done";
                }
                else
                {
                    prefsVerificationStatus += ". delete prefs: skip, file is not exist";
                }
            }
            catch (SecurityException e) {

                prefsVerificationStatus += ". delete prefs error: " + e.getMessage();
                return false;
            }
            catch (Exception e) {
                prefsVerificationStatus += ". delete prefs error: " + e.getMessage();
                return false;
            }
        }
        else
        {
            prefsVerificationStatus += "not new app installation";
        }
        return true;
    }

    /**
     * Private dirty comes in KB and is scaled to bytes, e.g. 51,200 KB gives 52,428,800. availMem
     * is capped at Integer.MAX_VALUE, so 2 GiB or more is sent as 2 GiB less one byte.
     */
    private void setNativeMemoryInfo()
    {
        ActivityManager activityManager = (ActivityManager)this.mCountry.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        Debug.MemoryInfo myMemInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(myMemInfo);
        int privateDirty = myMemInfo.getTotalPrivateDirty()*1024;

        // Action 0 is always the first argument here, and onUpdateMemoryFire sends the same pair
        // with the same action.
        nativeSetMemoryInfo(0, (int) Math.min(memoryInfo.availMem, Integer.MAX_VALUE), privateDirty);
    }

    /**
     * Logs the build fields and sends native the os name fixed to android, the release, device,
     * manufacturer, device UID and rooted flag.
     */
    private void setNativePlatformInfo()
    {
        String os = System.getProperty("os.name");
        String device = android.os.Build.DISPLAY;
        String uid = getUID();
        String manufacturer = android.os.Build.MANUFACTURER;
        os = "android";

        Logger.info("[PLATFORM]      os: " + os);

        Logger.info("[PLATFORM] release: " + android.os.Build.VERSION.RELEASE);
        Logger.info("[PLATFORM]     UID: " + uid);

        Logger.info("[PLATFORM]   board: " + android.os.Build.BOARD);
        Logger.info("[PLATFORM]     cpu: " + android.os.Build.CPU_ABI);
        Logger.info("[PLATFORM]   brand: " + android.os.Build.BRAND);
        Logger.info("[PLATFORM]  device: " + android.os.Build.DEVICE);
        Logger.info("[PLATFORM] display: " + android.os.Build.DISPLAY);
        Logger.info("[PLATFORM]   model: " + android.os.Build.MODEL);
        Logger.info("[PLATFORM]      id: " + android.os.Build.ID);
        Logger.info("[PLATFORM]   manuf: " + android.os.Build.MANUFACTURER);
        Logger.info("[PLATFORM] product: " + android.os.Build.PRODUCT);



        Logger.info("[GameMain] platform: '" + os + "'");
        Logger.info("[GameMain] device  : '" + device + "'");

        // By position, the release string fills the native device_type parameter and the
        // manufacturer fills device_carrier.
        nativeSetPlatformInfo(os, android.os.Build.VERSION.RELEASE, android.os.Build.DEVICE, manufacturer, uid, checkDeviceRooted());
    }

    /**
     * True if any of the three checks succeeds; || short-circuits, so the file and process checks
     * run only when the earlier checks are false.
     */
    private boolean checkDeviceRooted()
    {
        return (checkRootMethod1() || checkRootMethod2() || checkRootMethod3());
    }

    /**
     * Looks for test-keys in the build tags; null tags count as not rooted.
     */
    private static boolean checkRootMethod1()
    {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Returns true as soon as any listed su or Superuser path exists, and false when none do.
     */
    private static boolean checkRootMethod2()
    {
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Runs which su and treats any line of output as a hit. Any Throwable, such as a missing which
     * binary, gives false, and the finally block destroys the process in every case.
     */
    private static boolean checkRootMethod3()
    {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            return false;
        }
        catch (Throwable t) {
            return false;
        }
        finally
        {
            if (process != null) process.destroy();
        }
    }

    /**
     * Reads custom data from the launch intent, taking the local notification extra first and the
     * remote one only when the local one is absent. A non-empty map is removed from the intent, so
     * a later onStart does not resend it, then converted to JSON and sent with the remote flag; a
     * missing or empty map sends nothing.
     */
    protected void setNativeNotificationCustomData()
    {
        Logger.info("[GameMain] updateNotificationCustomData");
        
        HashMap dataFromNotify = (HashMap) mCountry.getIntent().getSerializableExtra(Globals.LOCAL_NOTIFY_CUSTOM_DATA);
        boolean remoteNotification = false;
        
        if(dataFromNotify == null)
        {
            dataFromNotify = (HashMap) mCountry.getIntent().getSerializableExtra(Globals.REMOTE_NOTIFY_CUSTOM_DATA);
            
            if(dataFromNotify != null)
                remoteNotification = true;
        }
        
        if (dataFromNotify != null)
        {
            // An empty map is neither removed from the intent nor sent, so a later onStart finds
            // it again and still sends nothing.
            if(!dataFromNotify.isEmpty())
            {
                if(remoteNotification)
                {
                    mCountry.getIntent().removeExtra(Globals.REMOTE_NOTIFY_CUSTOM_DATA);
                    Logger.info("[GameMain] geintent remote notification received");
                }
                else
                {
                    mCountry.getIntent().removeExtra(Globals.LOCAL_NOTIFY_CUSTOM_DATA);
                    Logger.info("[GameMain] geintent locale notification received");
                }
                
                // Each entry becomes one array element, so {a=1} is sent as
                // {"data":[{"key":"a","value":"1"}]}; entries are removed from the map as they are
                // copied.
                Iterator iterator = dataFromNotify.entrySet().iterator(); 
                JSONObject json_obj = new JSONObject();
                
                JSONArray data = new JSONArray();
                // The array is attached before it is filled, and the later puts land in the same
                // array object. A JSONException at any put abandons the whole send.
                try { json_obj.put("data", data); } catch (JSONException e){Logger.info("[GameMain] JSONException: " + e.toString()); return;}
                
                while(iterator.hasNext()) 
                {
                    Map.Entry pair = (Map.Entry)iterator.next();
                    // Keys and values are cast to String for logging, so a non-string entry throws
                    // ClassCastException, which onStart catches and logs.
                    Logger.info("[GameMain] data custom key: " + (String)pair.getKey());
                    Logger.info("[GameMain] data custom value: " + (String)pair.getValue());
                    
                    JSONObject custom = new JSONObject();
                    data.put(custom);
                    try { custom.put("key", pair.getKey()); } catch (JSONException e){Logger.info("[GameMain] JSONException: " + e.toString()); return;} 
                    try { custom.put("value", pair.getValue()); } catch (JSONException e){Logger.info("[GameMain] JSONException: " + e.toString()); return;} 
                    iterator.remove(); 
                }
                
                nativeSetNotificationCustomData(json_obj.toString(), remoteNotification);
            }
        }
    }

    /**
     * Applies the same width and height swap as setParadigmAndScale, reports paradigm and scale,
     * then gives nativeOnGLInit the same corrected size; onGLResize below follows this path with
     * the resize call.
     */
    public void onGLInit(int width, int height)
    {
        boolean default_orientation = DisplayUtils.isDimentionsValid(mCountry, width, height);
        int window_width = default_orientation ? width : height;
        int window_height = default_orientation ? height : width;

        setParadigmAndScale(window_width, window_height);
        
        glViewMakeCurrent();
        nativeOnGLInit(window_width, window_height);
    }

    public void onGLResize(int width, int height)
    {
        boolean default_orientation = DisplayUtils.isDimentionsValid(mCountry, width, height);
        int window_width = default_orientation ? width : height;
        int window_height = default_orientation ? height : width;
        setParadigmAndScale(window_width, window_height);

        glViewMakeCurrent();
        nativeOnGLResize(window_width, window_height);
    }

    public void onGLDeinit()
    {
        glViewMakeCurrent();
        nativeOnGLDeinit();
    }

    /**
     * Called on the UI thread; a copy of the event is handed to native on the game thread.
     */
    public void onTouchEvent(MotionEvent event)
    {
        // obtain makes a copy because the framework may reuse the original event once this method
        // returns; the copy is recycled at the end of the game-thread run.
        final MotionEvent e = MotionEvent.obtain(event);
        mCountry.runOnGameThread(new Runnable()
        {
            public void run()
            {
                // The action's pointer id comes from the action index, so a second finger going
                // down gives ACTION_POINTER_DOWN, and nativeMotionDown gets isFirst false with
                // that finger's id.
                int action = e.getActionMasked();
                int id = e.getPointerId(e.getActionIndex());
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
                    nativeMotionDown(action == MotionEvent.ACTION_DOWN, id);
                // Per event: an optional down, then every current pointer's position, then one
                // move, one up, or an up for each pointer on cancel, and nativeMotionSend closes
                // the batch.
                for (int i = 0; i < e.getPointerCount(); i++)
                    nativeMotionAppendPoint(e.getPointerId(i), e.getX(i), e.getY(i));
                if (action == MotionEvent.ACTION_MOVE)
                    nativeMotionMove();
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                    nativeMotionUp(id);
                else if (action == MotionEvent.ACTION_CANCEL)
                    for (int i = 0; i < e.getPointerCount(); i++)
                        nativeMotionUp(e.getPointerId(i));
                nativeMotionSend();
                e.recycle();
            }
        });
    }

    // OpenGL ES native render
    public boolean needOpenGLES2()
    {
        return nativeNeedOpenGLES2();
    }

    // 3dsurface
    public boolean need3DSurface()
    {
        return nativeNeed3dRendering();
    }

    public native boolean nativeHandleUrl(String url);
    
    /**
     * Sends host:port to native, or just the host when no port is set, so host h with port 8080
     * becomes h:8080. With no host property nothing is sent, and a SecurityException is only
     * logged.
     */
    protected void checkDeviceProxy()
    {
        try 
        {
            String proxy = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");

            if(proxy == null)
                return;

            setDeviceProxy(port != null ? proxy + ":" + port : proxy);
        } catch(SecurityException e) {
            Logger.info("[ACity checkDeviceProxy] error getting proxy: " + e.getMessage());
        }
    }

    /**
     * The native call runs on the game thread, not on the caller's thread; the id is captured in
     * the runnable.
     */
    public void setGCMRegistrationId(final String id) {
        mCountry.runOnGameThread(new Runnable() {
            public void run() {
                nativeGCMSetRegistrationId(id);
            }
        });
    }

    public native void nativeGCMSetRegistrationId(String messageData);

    public boolean handleUrl(String url)
    {
        return nativeHandleUrl(url);
    }

    /**
     * Runs nativeOnBackPressed through the view's runWithContext and reads the result right after,
     * so it counts on runWithContext running the runnable before it returns. With no view it
     * returns false.
     */
    public boolean onBackButtonPressed()
    {
        boolean res = false;
        ACountryView gameRenderView = mCountry.getCountryView();
        if (gameRenderView != null)
        {
            BackRunnable br = new BackRunnable();
            gameRenderView.runWithContext(br);
            res = br.result;
        }
        return res;
    }

    /**
     * Carries the native result out of runWithContext; result stays false if run never executes.
     */
    class BackRunnable implements Runnable
    {
        public boolean result = false;

        public BackRunnable()
        {
        }

        public void run()
        {
            result = nativeOnBackPressed();
        }

    }

    public void setSkipTerminate(boolean terminateState)
    {
        nativeSetSkipTerminate(terminateState);
    }

    /**
     * Focus gain wakes sound unless the screen is locked and restarts the render timer; focus loss
     * puts sound to sleep and stops the timer. sound_manager is used without a null check, so init
     * must have run.
     */
    public void onWindowFocusChanged (boolean hasFocus)
    {
        if (hasFocus) {
            if (!sound_manager.checkLockedScreen())
            {
                Logger.info("[GameMain] sound manager: setSleepMode(false)");
                sound_manager.setSleepMode(false);
            }
            
            timerHandlerStart();
        } else {
            Logger.info("[GameMain] sound manager: setSleepMode(true)");
            sound_manager.setSleepMode(true);
            timerHandlerStop();
        }
    }

    // advertising service

    public boolean isAdvertisingServiceAvailable(String network)
    {
        return nativeIsAdvertisingServiceAvailable(network);
    }

    /**
     * A null or empty native result is logged and returned as an empty string, so callers never
     * receive null from this method.
     */
    public String getAdvestingKeys(String network, String keyName)
    {
        String keys = nativeGetAdvestingKeys(network, keyName);

        if (keys == null || keys.length() == 0 )
        {
            Logger.error("[GameMain] getAdvestingKeys: Failed to get nativeGetAdvestingKeys for " + network + " " + keyName);
            return "";
        }

        Logger.verbose("[GameMain] getAdvestingKeys result: " + keys + " for " + network + " " + keyName);
        return keys;
    }

    /**
     * Asks native again on each call rather than caching; true only for a non-null, non-empty
     * result.
     */
    public boolean isExistsAdvestingKeys(String network, String keyName)
    {
        String keys = nativeGetAdvestingKeys(network, keyName);
        return keys != null && keys.length() != 0;
    }

    // native interface
    private native void nativeCreate();

    /**
     * Native methods are bound by class, name and parameter types, so any change here needs the
     * same change in the native library.
     */
    private native void nativeDeviceInfo(int width, int height, int type,
            int orientation, double scale, double xdpi, double ydpi);

    private native boolean nativeInit();

    private native boolean nativeIsDisableSleep();

    private native void nativeDestroy();

    private native void nativeSetMemoryInfo(int action, int value, int valueExt);

    private native void nativeLowMemoryStorage();

    private native void nativeOnStart();

    private native void nativeOnStop();

    private native void nativeOnPause();

    private native void nativeOnResume();

    private native void nativeOnTerminate();

    private native void nativeOnLowMemory();

    private native void nativeMotionDown(boolean isFirst, int pointer_id);

    private native void nativeMotionMove();

    private native void nativeMotionUp(int pointer_id);

    private native void nativeMotionAppendPoint(int pointer_id, float x, float y);

    private native void nativeMotionSend();

    public static native boolean nativeIsProduction();

    private native void nativeSetPaths(String app_path, String doc_path, String cache_path, String shared_log_path);

    private native void nativeSetPlatformInfo(String os, String device_type, String device, String device_carrier, String device_uid, boolean is_device_rooted);

    private static native void nativeSetLanguageCode(String key);

    private static native boolean nativeNeedOpenGLES2();

    private static native boolean nativeNeed3dRendering();

    private native boolean nativeGLRender();

    private native void nativeOnGLInit(int width, int height);

    private native void nativeOnGLResize(int width, int height);

    private native void nativeOnGLDeinit();

    protected native void setDeviceProxy(String proxy);
    
    private static native int nativeGetPrimaryPaymentSystem();

    public static native boolean enableTestPayment();

    private native boolean nativeOnBackPressed();

    public native void nativeSetSkipTerminate(boolean terminateState);

    protected native void nativeOnRewardedVideoStarted(String network);

    protected native void nativeOnRewardedVideoFinished(String network);

    protected native void nativeOnRewardedVideoSkipped(String network);

    protected native void nativeOnRewardedVideoClicked(String network);

    protected native void nativeOnRewardedVideoRequestSuccess(String network);

    protected native void nativeOnRewardedVideoRequestFailed(String network);

    protected native void nativeOnRewardedVideoFailToShow(String network);

    public static native void nativeSetNotificationCustomData(String json, boolean remote);

    private native boolean nativeIsAdvertisingServiceAvailable(String network);

    private native String nativeGetAdvestingKeys(String network, String keyName);

    //wakelock
    private PowerManager.WakeLock wakeLock = null;
    
    /**
     * Renders one native frame and swaps the view's buffers only when native reports a frame was
     * drawn; with no view the swap is skipped.
     */
    final Runnable timerRunable = new Runnable()
    {
        public void run()
        {
            boolean need_render = nativeGLRender();

            if (need_render)
            {
                ACountryView gameRenderView = mCountry.getCountryView();
                if (gameRenderView != null)
                {
                    gameRenderView.swap();
                }
            }
        }
    };
    
    /**
     * Any running timer is stopped before a new one replaces it, so repeated starts from surface
     * and focus events do not leave the old timer running.
     */
    private void timerHandlerStart()
    {
        timerHandlerStop();
        Logger.info("[GameMain] start timer");
        timer_handler = new TimerHandler(this);
        
        if(timer_handler != null)
            timer_handler.start();
    }
    
    /**
     * Stops the timer but keeps the object, so the FPS methods still reach it after a stop until
     * destroy clears the field.
     */
    private void timerHandlerStop()
    {
        if(timer_handler != null)
        {
            Logger.info("[GameMain] stop timer");
            timer_handler.stop();
        }
    }

    /**
     * Uses the view's current size (0 when there is no view), runs the GL init path, then starts
     * the render timer.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
        Logger.info("[GameMain] surfaceCreated");
        onGLInit(glViewWidth(), glViewHeight());
        timerHandlerStart();
    }

    /**
     * Each tick hands timerRunable to the activity's runWithContext instead of calling native on
     * the timer's own thread.
     */
    @Override
    public void onTimerFire()
    {  
        mCountry.runWithContext(timerRunable);
    }


    /**
     * Gathers the same figures as setNativeMemoryInfo and returns them as {available memory capped
     * at Integer.MAX_VALUE, private dirty in bytes} instead of sending them.
     */
    private int[] getMemoryInfo()
    {
        ActivityManager activityManager = (ActivityManager)this.mCountry.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        Debug.MemoryInfo myMemInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(myMemInfo);
        int privateDirty = myMemInfo.getTotalPrivateDirty()*1024;

        int[] res = { (int) Math.min(memoryInfo.availMem, Integer.MAX_VALUE), privateDirty }; 
        return res;
    }
    
    /**
     * Reads memory figures on the UI thread, then posts to the game thread to send them and ask
     * native to update; the final array carries the values from one thread to the other.
     */
    @Override
    public void onUpdateMemoryFire()
    {  
        Logger.info("[GameMain] updateMemoryInfo instance=0x" + this);
        
        mCountry.runOnUiThread(new Runnable() {
          public void run() {
    
              final int[] info = getMemoryInfo();
              
              mCountry.runOnGameThread(new Runnable()
              {
                  @Override
                  public void run()
                  {
                      nativeSetMemoryInfo(0, info[0], info[1]);
                      nativeUpdateMemoryInfo();
                  }
              });
          }
      });
    }

    private native void nativeUpdateMemoryInfo();
    
    // advertising events
    public void onRewardedVideoStarted(final String network)
    {
        // Each rewarded video event below is reposted to the game thread the same way and passes
        // the network name to its native counterpart unchanged.
        mCountry.runOnGameThread(new Runnable()
        {
            public void run()
            {
                nativeOnRewardedVideoStarted(network);
            }
        });
    }

    public void onRewardedVideoFinished(final String network)
    {
        mCountry.runOnGameThread(new Runnable()
        {
            public void run()
            {
                nativeOnRewardedVideoFinished(network);
            }
        });
    }

    public void onRewardedVideoSkipped(final String network)
    {
        mCountry.runOnGameThread(new Runnable()
        {
            public void run()
            {
                nativeOnRewardedVideoSkipped(network);
            }
        });
    }

    public void onRewardedVideoClicked(final String network)
    {
        mCountry.runOnGameThread(new Runnable()
        {
            public void run()
            {
                nativeOnRewardedVideoClicked(network);
            }
        });
    }

    public void onRewardedVideoRequestSuccess(final String network)
    {
        mCountry.runOnGameThread(new Runnable()
        {
            public void run()
            {
                nativeOnRewardedVideoRequestSuccess(network);
            }
        });
    }

    public void onRewardedVideoRequestFailed(final String network)
    {
        mCountry.runOnGameThread(new Runnable()
        {
            public void run()
            {
                nativeOnRewardedVideoRequestFailed(network);
            }
        });
    }

    public void onRewardedVideoFailToShow(final String network)
    {
        mCountry.runOnGameThread(new Runnable()
        {
            public void run()
            {
                nativeOnRewardedVideoFailToShow(network);
            }
        });
    }
    /**
     * Delegates to platformUI and returns null before init creates it or after destroy clears it.
     */
    public String getPlacementInitKey(String screenId, String pointType, int platformId) {
        if (platformUI != null) {
            return platformUI.getPlacementInitKey(screenId, pointType, platformId);
        }
        return null;
    }
    
    /**
     * The FPS calls use timer_handler with no null check, so they need a timer made by
     * timerHandlerStart that destroy has not yet cleared.
     */
    public void setMaxFPS(int fpsLimit)
    {
        timer_handler.setMaxFPS(fpsLimit);
    }
    
    public void resetFPSToDefault()
    {
        timer_handler.resetFPSToDefault();
    }
    
    public long getMaxFPS()
    {
        return timer_handler.getMaxFPS();
    }
}

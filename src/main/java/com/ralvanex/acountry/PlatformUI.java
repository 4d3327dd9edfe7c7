/*
 * Bridges a native game engine to Android UI services: it opens and closes full-screen video
 * views, drives a single-line edit box and the soft keyboard, shows dialogs, and reads device,
 * install and locale data for the engine. Work that needs the UI thread runs directly when the
 * caller is already on it. Otherwise it is posted with runOnUiThread, and the blocking helpers
 * then wait on the posted Runnable's monitor until it notifies. Video, keyboard and text events go
 * to the engine through Runnables posted to the game thread, while message box presses call native
 * code directly. init must run before reachability, the smile service or the advertising id are
 * used, and startADSMgr must run before any rewarded video call.
 */
package com.ralvanex.acountry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.helpshift.support.Support;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.ralvanex.acountry.advertising.Advertising;
import com.ralvanex.acountry.advertising.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.odinmobile.android.ODIN;

/**
 * Implements the three listener roles so one instance receives text edits, video events and layout
 * passes. All of them share the edit box, keyboard and max-length state held in the fields below.
 */
public class PlatformUI implements TextWatcher, IVideoCallbacks, ViewTreeObserver.OnGlobalLayoutListener {

    private ACountry mActivity = null;
    /**
     * The only edit box. showKeyboard_mt replaces it, while hideKeyboard_mt only hides it, so it
     * stays attached to the content view until the next showKeyboard.
     */
    private EditTextBackEvent mEditBox = null;
    /**
     * The single tracked player. It is non-null between an open call and closeVideoPlayerMT, and
     * that is how close and onVideoClosed tell whether a player was running.
     */
    private VideoPlayerView mVideo = null;
    /**
     * Last dialog built by showMessageBox. onStop cancels it if it is showing, and it is not added
     * to mActiveDialogs.
     */
    private AlertDialog message_box = null;
    private Reachability reachabilityManager = null;

    private GameMain game = null;

    /**
     * Notifications into the engine. The keyboard, editor and video ones are invoked from
     * Runnables posted to the game thread, and each editor call passes mEditorID as its id.
     */
    protected native void nativeOnSoftKeyboardShown(long editId);
    protected native void nativeOnSoftKeyboardHide(long editId);
    protected native void nativeOnEditorTextChange(long editId, String text, int lengthChars);
    protected native void nativeOnEditorEnterPressed(long editId);
    protected native void nativeMessageBoxButtonPressed(int button);
    protected native void nativeMessageBoxClosed();
    protected native void nativeOnError();
    protected native void nativeOnHeadTrackingData(float p, float y, float r);

    /**
     * Native queries that run synchronously on the calling thread. nativeVisualLength and
     * nativeVisualTruncation measure and cut text in the same unit that mMaxLen is compared
     * against.
     */
    protected native String nativeGetStringsLoad(String key);
    protected native void nativeOnVideoEnded(boolean success);
    protected native int nativeVisualLength(String s);
    protected native String nativeVisualTruncation(String s, int maxLength);
    protected native String nativeGetPlacementInitKey(String placement, String id, int num);


    /**
     * Receives the default locale's country code in init.
     */
    private native void nativeSetLocaleExt(String locale);
    /**
     * Fixed id for the one edit box. showKeyboard returns it, and every keyboard and editor
     * callback reports it.
     */
    static final long mEditorID = 1;

    public SmileService getSmileService() {
        return smileservice;
    }
    /**
     * Created in init and null before that. getSmileService returns it as it is.
     */
    private SmileService smileservice = null;
    /**
     * Starts empty so that requestAdvertisingId fetches the id only once. isEmpty_AdvertisingId
     * calls length() on it, so the field must stay non-null.
     */
    private String advertisingId = "";


    @Override
    public void onVideoEnded(boolean user_close, boolean error) {
        if(user_close) {
            closeVideoPlayer();
            Logger.info("[platform] onVideoEnded close: " + user_close);
        }
        final boolean success = !error;
        mActivity.postToGameThread(new Runnable() {
            @Override
            public void run() {
                nativeOnVideoEnded(success);
            }
        });

    }

    @Override
    public void onVideoClosed() {
        boolean has_closed_running_player = closeVideoPlayer();
        if (has_closed_running_player) {
            mActivity.postToGameThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnVideoEnded(false);
                }
            });
        }
    }

    @Override
    public void onVideoError() {
        onVideoClosed();
    }

    /**
     * Only stores references; init must still run before reachability, the smile service and the
     * advertising id exist.
     */
    public PlatformUI(ACountry _activity, GameMain _game) {
        this.game = _game;
        mActivity = _activity;
        mMaxLen = 0;
    }

    /**
     * Sends the country code to native, for example "US" for en_US, or empty when the locale has
     * none. It then builds the reachability and smile service objects and fetches the advertising
     * id on the calling thread.
     */
    public void init() {

        String currentRegion = java.util.Locale.getDefault().getCountry();

        Logger.info("[platform] region: " + currentRegion);
        nativeSetLocaleExt(currentRegion);

        reachabilityManager = new Reachability(mActivity);

        smileservice = new SmileService();

        requestAdvertisingId();
    }

    @Override
	public String setLoadingText (String key) {
    	return nativeGetStringsLoad (key);
    }

    /**
     * UI-thread half of closeVideoPlayer. It takes its own monitor, which the waiting caller
     * releases only by entering wait, so notify cannot fire before the caller waits. Exceptions
     * are logged and result stays false.
     */
    class RunnableCloseVideoPlayer implements Runnable {
        boolean result = false;
        @Override
        public void run() {
            synchronized (this) {
                try {
                    result = closeVideoPlayerMT();
                }
                catch (Exception e){
                    Logger.info("[PLATFORM] closeVideoPlayer_mt exception: " + e.getMessage());
                }
                notify();
            }
        }
    }

    /**
     * Blocking close that can be called from any thread. Off the UI thread, the caller locks the
     * Runnable before posting it, waits on it, then reads the result it stored. On the UI thread
     * it calls closeVideoPlayerMT directly, since waiting there for a Runnable queued to the same
     * thread would never end.
     */
    public boolean closeVideoPlayer() {

        if(isMainThread())
            return closeVideoPlayerMT();

        RunnableCloseVideoPlayer r = new RunnableCloseVideoPlayer();
        synchronized( r )
        {
            mActivity.runOnUiThread(r);
            try {
                // An interrupt ends the wait early, and the result read next may then still be its
                // default false.
                r.wait();
            }
            catch (InterruptedException e) {
                Logger.info("[PLATFORM] closeVideoPlayer wait() exception: " + e.getMessage());
            }
        }

        return r.result;
    }

    /**
     * Restores the music volume before detaching the view and clearing mVideo. True means a player
     * existed and was removed. It changes the view tree, so it must run on the UI thread.
     */
    public boolean closeVideoPlayerMT() {
        if(mVideo != null) {
            game.getSoundManager().restoreMusicVolume();
            ViewGroup p = (ViewGroup) mVideo.getParent();
            p.removeView(mVideo);
            mVideo = null;
            return true;
        }

        return false;
    }


    /**
     * Same notify-on-own-monitor handshake as RunnableCloseVideoPlayer, but with no result.
     */
    class RunnableHideVideoPlayerWindow implements Runnable {
        @Override
            public void run() {
                synchronized( this ) {
                    try {
                        hideVideoPlayerWindowMT();
                    }
                    catch (Exception e){
                        Logger.info("[PLATFORM] hideVideoPlayerWindow_mt exception: " + e.getMessage());
                    }
                    notify();
                }
            }
        }

    /**
     * Blocks until the player is paused and invisible. mVideo is kept so continuePlayVideo can
     * resume the same view.
     */
    public void hideVideoPlayerWindow() {

        if(isMainThread()) {
            hideVideoPlayerWindowMT();
            return;
        }

        RunnableHideVideoPlayerWindow r = new RunnableHideVideoPlayerWindow();
        synchronized( r )
        {
            mActivity.runOnUiThread(r);
            try {
                r.wait();
            }
            catch (InterruptedException e) {
                Logger.info("[PLATFORM] hideVideoPlayerWindow wait() exception: " + e.getMessage());
            }
        }
    }

    /**
     * Does nothing when no player is open.
     */
    public void hideVideoPlayerWindowMT() {
        if(mVideo != null) {
            Logger.info("[platform] hideVideoPlayerWindow");

            mVideo.pauseVideo();
            mVideo.setVisibility(View.INVISIBLE);
        }
    }

    class RunnableContinuePlayVideo implements Runnable {
        @Override
            public void run() {
                synchronized( this ) {
                    try {
                        continuePlayVideo_mt();
                    }
                    catch (Exception e){
                        Logger.info("[PLATFORM] continuePlayVideo_mt exception: " + e.getMessage());
                    }
                    notify();
                }
            }
        }

    /**
     * Counterpart of hideVideoPlayerWindow, using the same blocking handshake.
     */
    public void continuePlayVideo() {

        if (isMainThread()) {
            continuePlayVideo_mt();
            return;
        }

        RunnableContinuePlayVideo r = new RunnableContinuePlayVideo();
        synchronized( r )
        {
            mActivity.runOnUiThread(r);
            try {
                r.wait();
            }
            catch (InterruptedException e) {
                Logger.info("[PLATFORM] continuePlayVideo wait() exception: " + e.getMessage());
            }
        }

    }

    /**
     * Resumes playback, makes the view visible again and shows its spinner. It has no effect when
     * no player is open.
     */
    public void continuePlayVideo_mt() {
        if(mVideo != null) {
            Logger.info("[platform] continuePlayVideo");
            mVideo.continuePlay();
            mVideo.setVisibility(View.VISIBLE);
            mVideo.showSpiner();
        }
    }

    /**
     * Carries url and volume to the UI thread. result stays false if openVideoPlayer throws.
     */
    class RunnableOpenVideoPlayerDlg implements Runnable {
        boolean result = false;
        String url = null;
        int volume = 0;
        RunnableOpenVideoPlayerDlg(String _url, int _volume) {
            url = _url;
            volume = _volume;
        }
        @Override
            public void run() {
                synchronized( this ) {
                    try {
                        result = openVideoPlayer(url, volume);
                    }
                    catch (Exception e){
                        Logger.info("[PLATFORM] openVideoPlayerDlg_mt exception: " + e.getMessage());
                    }
                    notify();
                }
            }
        }

    /**
     * Blocking open. It returns openVideoPlayer's result, or false if the open threw on the UI
     * thread.
     */
    boolean openVideoPlayerDlg(String url, int volume) {
        if(isMainThread())
            return openVideoPlayer(url, volume);

        RunnableOpenVideoPlayerDlg r = new RunnableOpenVideoPlayerDlg(url, volume);
        synchronized( r )
        {
            mActivity.runOnUiThread(r);
            try {
                r.wait();
            }
            catch (InterruptedException e) {
                Logger.info("[PLATFORM] openVideoPlayerDlg wait() exception: " + e.getMessage());
            }
        }
        return r.result;
    }


    /**
     * Creates the cinema player and lays it over the whole content view. mVideo is overwritten, so
     * only the newest player is known to the close, hide and continue calls.
     */
    boolean openVideoPlayer(String file_name, int volume) {
        Logger.info("[platform] openVideoPlayer " + file_name);

        mVideo = new CinemaVideoView(mActivity, file_name, this, this);

        if (mVideo == null)
            return false;

        mVideo.setVolume(volume);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams

                (
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );


        // addContentView places the view on top of the existing content, and MATCH_PARENT in both
        // directions makes it fill that content.
        mActivity.addContentView(mVideo, layoutParams);

        return true;
    }

    class RunnableOpenPreloaderVideoDlg implements Runnable {
        boolean result = false;
        String url = null;
        int volume = 0;
        RunnableOpenPreloaderVideoDlg(String _url, int _volume) {
            url = _url;
            volume = _volume;
        }
        @Override
            public void run() {
                synchronized( this ) {
                    try {
                        result = openPreloaderVideo(url, volume);
                    }
                    catch (Exception e){
                        Logger.info("[PLATFORM] openPreloaderVideoDlg_mt exception: " + e.getMessage());
                    }
                    notify();
                }
            }
        }

    /**
     * Same blocking pattern as openVideoPlayerDlg, but it opens the preloader player.
     */
    boolean openPreloaderVideoDlg(String url, int volume) {
        if(isMainThread())
            return openPreloaderVideo(url, volume);

        RunnableOpenPreloaderVideoDlg r = new RunnableOpenPreloaderVideoDlg(url, volume);
        synchronized( r )
        {
            mActivity.runOnUiThread(r);
            try {
                r.wait();
            }
            catch (InterruptedException e) {
                Logger.info("[PLATFORM] openPreloaderVideoDlg wait() exception: " + e.getMessage());
            }
        }
        return r.result;
    }

    /**
     * Builds a plain VideoPlayerView, which receives this only once as its listener argument, and
     * adds it full-screen like openVideoPlayer does.
     */
    boolean openPreloaderVideo(String file_name, int volume) {
        Logger.info("[platform] openPreloaderVideo: " + file_name);

        mVideo = new VideoPlayerView(mActivity, file_name, this);

        if (mVideo == null)
            return false;

        mVideo.setVolume(volume);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );


        mActivity.addContentView(mVideo, layoutParams);

        return true;
    }

    boolean isActiveHelpshiftSession() {
        return mActivity.isActiveHelpshiftSession();
    }

    boolean openHelpShiftSupportWindow(int flags, String login, String text, String metadata) {
        return mActivity.openHelpShiftSupportWindow(flags, login, metadata);
    }

    /**
     * Passes the default locale in its full form, such as en_US, along with the id and name.
     */
    void loginHelpshiftWithIdentifier(String id, String name) {
        mActivity.loginHelpshiftWithIdentifier(id, name, java.util.Locale.getDefault().toString());
    }

    /**
     * Reads the count through the wrapper below, which first checks whether the Helpshift SDK is
     * enabled and times the call. The Integer is unboxed on return.
     */
    public int getHelpshiftNotificationCount() {
        return safedk_Support_getNotificationCount_79f458cef0080bca910d71cac8f25868();
    }

    /**
     * Needs init to have created reachabilityManager.
     */
    public int getNetworkReachability() {
        return reachabilityManager.getNetworkReachability();
    }

    /**
     * Random version 4 UUID in its 36-character hyphenated form.
     */
    public String generateUUID() {
        String uuid = "";
        uuid = UUID.randomUUID().toString();

        Logger.info("[platform] generateUUID: '" + uuid +"'");

        return uuid;
    }

    public String getODIN1() {
        String odin1 = ODIN.getODIN1(mActivity);

        Logger.verbose("[platform] ODIN1: '" + odin1 + "'");

        return odin1;
    }



    /**
     * Maps null and the listed placeholder values to an empty string, so callers see either a
     * usable id or empty.
     */
    protected  String convertValidUD(String u) {
        if(u == null)
            return "";

        if(u.equals("000000000000000") || u.equals("0") || u.equals("unknown"))
            return "";

        return u;
    }

    /**
     * Hour of day from 0 to 23 in the default time zone. It formats the current time with pattern
     * H and parses the text back, so 9:05 pm gives "21" and then 21.
     */
    public int getLocalHour() {
        String formattedTime = new SimpleDateFormat("H").format(new Date());
        Logger.error("debug formattedTime: " + formattedTime);
        return Integer.parseInt(formattedTime);
    }

    /**
     * Minute from 0 to 59. Pattern m has no padding, so 21:05 gives "5" and then 5.
     */
    public int getLocalMinute() {
        String formattedTime = new SimpleDateFormat("m").format(new Date());
        Logger.error("debug formattedTime: " + formattedTime);
        return Integer.parseInt(formattedTime);
    }

    /**
     * Reads the Secure ANDROID_ID. On any exception uid stays empty, and convertValidUD turns null
     * or placeholder values into empty.
     */
    public String getAndroidID() {
        String uid = "";
        try {
            uid = android.provider.Settings.Secure.getString(mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            Logger.verbose("[platform] androidID: '" + uid + "'");
        } catch (Exception e) {
            Logger.error("[platform] androidID error: " + e);
        }

        return convertValidUD(uid);
    }

    /**
     * Reads Build.SERIAL through reflection, and only on API 9 (GINGERBREAD) or later. Any
     * failure, including a null field value whose toString throws, leaves sn empty.
     */
    public String getAndroidSerial() {
        String sn = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Class<?> clazz = Class.forName("android.os.Build");
                Field serialField = clazz.getDeclaredField("SERIAL");
                if (serialField != null) {
                    if (!serialField.isAccessible()) {
                        serialField.setAccessible(true);
                    }
                    sn = serialField.get(android.os.Build.class).toString();
                    Logger.verbose("[platform] androidSerial: '" + sn + "'");
                }
            }
        } catch (Exception e) {
            Logger.error("[platform] androidSerial error: " + e);
        }

        return convertValidUD(sn);
    }

    /**
     * Returns the Wi-Fi MAC address without separators, so 01:23:45:67:89:ab becomes 0123456789ab.
     * A missing service, connection info or address returns empty, and an exception leaves the
     * empty default.
     */
    public String getMacAddressForWifi() {
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager)mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager == null)
                return "";

            WifiInfo wInfo = wifiManager.getConnectionInfo();
            if(wInfo == null)
                return "";

            macAddress = wInfo.getMacAddress();
            if(macAddress == null)
                return "";
            macAddress = macAddress.replaceAll(":", "");
        } catch (Exception e) {
            Logger.error("[platform] getMacAddressForWifi error: " + e);
        }

        return macAddress;
    }

    /**
     * Fetches the id synchronously, only on API 9 or later and only while the cached id is empty.
     * Below that API level it logs and leaves the id empty.
     */
    private void requestAdvertisingId() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
            Logger.error(
                    String.format("[platform] android.os.Build.VERSION.SDK_INT(%s) < GINGERBREAD(%s), advertising id not available.",
                            android.os.Build.VERSION.SDK_INT,
                            android.os.Build.VERSION_CODES.GINGERBREAD));
        } else {
            if (isEmpty_AdvertisingId()) {
                Logger.info("[platform] request advertising_id...");
                setAdvertisingId(AdvertisingIdClient.getAdvertisingIdInfo(mActivity).getId());
            }
        }
    }

    private void setAdvertisingId(final String _advertisingId) {
        Logger.info("[platform] setAdvertisingId:" + _advertisingId);
        this.advertisingId = _advertisingId;
    }

    private String getAdvertisingId() {
        return this.advertisingId;
    }

    private boolean isEmpty_AdvertisingId(){
        return this.advertisingId.length() == 0;
    }

    /**
     * Installer package name cut to at most 32 characters, so a 40-character name keeps its first
     * 32. Returns null when the package manager reports no installer, and empty on an exception.
     */
    public String getAppStoreName() {
        try {
            String store = mActivity.getPackageManager().getInstallerPackageName(mActivity.getPackageName());
            if(store != null && store.length() > 32)
                store = store.substring(0, 32);
            return store;
        }
        catch (Exception e){
            Logger.error("[platform] getAppStoreName exception: " + e.toString());
        }

        return "";
    }


    /**
     * Opens url with an ACTION_VIEW intent. It returns false only for a null url; a failed launch
     * is logged and still returns true.
     */
    public boolean openUrl(String url) {
        if(url == null)
            return false;

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            safedk_ACountry_startActivity_a20c1bfc143be42134236155e4581eb6(mActivity, i);
            Logger.info("[platform] openUrl: "+ url);
        } catch (Exception e) {
            Logger.error("[PlatformUI] openUrl exception: "+ e.toString());
        }

        return true;
    }


    /**
     * Joins the stored referrer parameters into key=value pairs separated by semicolons, in map
     * iteration order; for example {a=1, b=2} gives a=1;b=2. The stored parameters are cleared
     * after a non-empty read, so a second call returns empty.
     */
    public String getInstallReferrer() {
        Logger.info("[platform] getInstallReferrer");
        Map<String, String> referrerParams = InstallReceiver.retrieveReferralParams(mActivity);
        String result = "";

        if(referrerParams != null && referrerParams.isEmpty() == false) {

            Iterator it = referrerParams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                String param = (String)pairs.getKey();
                String value = (String)pairs.getValue();

                if(result.length() != 0)
                    result += ";" + param + "=" + value;
                else
                    result += param + "=" + value;
            }

            InstallReceiver.clearReferralParams(mActivity); // Do that once it is has been used.
            Logger.info("[platform] refferer cleared");

        }
        else {
            // A null or empty map returns the empty string and leaves the store untouched.
            Logger.error("[platform] installReferrer is empty");
        }

        Logger.info("[platform] getInstallReferrer result ["+ result +"]");
        return result;
    }

    /**
     * Bit flags the engine combines into showKeyboard's mode. Each non-zero value is a distinct
     * power of two, so mail plus show_text is 1 | 16 = 17.
     */
    static public enum milk_keyboard_input_masks {

        milk_keyboard_input_undefined(0),
        milk_keyboard_input_mail(1),
        milk_keyboard_input_alfa_numeric(1 << 1),
        milk_keyboard_input_numeric(1 << 2),
        milk_keyboard_input_password(1 << 3),
        milk_keyboard_input_show_text(1 << 4);

        public int value() {
            return value;
        }

        milk_keyboard_input_masks(int value) {
            this.value = value;
        }

        private int value;
    }

    /**
     * Creates and starts the advertising manager. The rewarded video methods dereference
     * advertising, so this must run before them.
     */
    public void startADSMgr()
    {
        advertising = new Advertising(mActivity, game);
        advertising.onStart();
    }

    /**
     * Cancels the showMessageBox dialog when the activity stops. Dialogs from showAlertMessage are
     * closed only by closeActiveDialogs.
     */
    public void onStop() {
        if( message_box != null && message_box.isShowing() ) {
            message_box.cancel();
        }
    }

    /**
     * When the keyboard is detected as open, toggleSoftInput flips it closed before pausing. Ads
     * then pause and any player is closed, which reports a failed video end to the engine.
     */
    public void onPause() {
        if(getKeyboardStatus() == PlatformUIKeyboardStatus.OPENED) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

        if (advertising != null)
            advertising.onPause();

        onVideoClosed();
    }

    public void onResume() {
        if (advertising != null)
            advertising.onResume();
    }

    /**
     * UNKNOWN means there is no input method manager, or it is not active and accepting text; the
     * callers then do nothing.
     */
    enum PlatformUIKeyboardStatus {OPENED, CLOSED, UNKNOWN};

    /**
     * Limit on visual length in the units of nativeVisualLength, where 0 or less disables every
     * check. setMaxLen_mt writes it on the UI thread, and the game-thread handlers read it.
     */
    private int mMaxLen = 0;

    /**
     * Carries the beforeTextChanged arguments to the game thread; only s is used there.
     */
    class RunnableBeforeTextChanged implements Runnable {
        CharSequence s = null;
        int start;
        int count;
        int after;

        RunnableBeforeTextChanged(CharSequence s, int start, int count, int after) {
            this.s = s;
            this.start = start;
            this.count = count;
            this.after = after;
        }

        public void run() {
            beforeTextChanged_gt(s, start, count, after);
        }
    }

    /**
     * Stores the text before the edit in sBefore. afterTextChanged_gt truncates this text and
     * writes it back when an edit exceeds mMaxLen.
     */
    public void beforeTextChanged_gt(CharSequence s, int start, int count, int after) {
        try {
            sBefore = s.toString();
        }
        catch (Exception e){
            Logger.fatal("[PLATFORM UI] beforeTextChanged_gt exception!: " +  e.getMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mLockText == true)
            return;

        // Watcher callbacks arrive on the UI thread and are forwarded to the game thread. The text
        // is copied here, because the UI thread goes on to change the Editable while the game
        // thread would read it.
        mActivity.postToGameThread(new RunnableBeforeTextChanged(s.toString(), start, count, after));
    }

    class RunnableOnTextChanged implements Runnable {
        CharSequence s = null;
        int start;
        int before;
        int count;

        RunnableOnTextChanged(CharSequence s, int start, int before, int count) {
            this.s = s;
            this.start = start;
            this.before = before;
            this.count = count;
        }

        public void run() {
            onTextChanged_gt(s, start, before, count);
        }
    }

    /**
     * Forwards the text and cursor to native unless the text exceeds mMaxLen; in that case
     * afterTextChanged_gt restores a truncated version instead. The cursor is the visual length up
     * to the end of the inserted run, so inserting 2 characters at index 3 measures the first 5
     * characters.
     */
    public void onTextChanged_gt(CharSequence s, int start, int before, int count) {
        try {

          if(mMaxLen > 0)
            {
              int num_chars = nativeVisualLength(s.toString());
              if ( num_chars > mMaxLen)
                {
                  return;
                }
            }
          int left_cursor = nativeVisualLength(s.subSequence(0, start + count).toString());
          nativeOnEditorTextChange( mEditorID, s.toString(), left_cursor);
        } catch (Exception e) {
            Logger.fatal("[PLATFORM UI] onTextChanged_gt exception!: " +  e.getMessage());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        // mLockText is true while this class sets text or builds the edit box, so those
        // programmatic edits are not echoed to the engine.
        if (mLockText == true)
            return;

        mActivity.postToGameThread(new RunnableOnTextChanged(s.toString(), start, before, count));
    }

    /**
     * Holds the live Editable rather than a copy, because a truncation must be written back into
     * the same buffer.
     */
    class RunnableAfterTextChanged implements Runnable {
        Editable s = null;

        RunnableAfterTextChanged(Editable s) {
            this.s = s;
        }

        public void run() {
            afterTextChanged_gt(s);
        }
    }

    /**
     * When an edit pushed the text past mMaxLen, native code cuts the pre-edit text to mMaxLen and
     * the result is written back on the UI thread. That replace fires the watchers again with
     * mLockText false, and the new text then goes through the same length checks.
     */
    public void afterTextChanged_gt(Editable s) {
        try {

            if(mMaxLen > 0)
            {
                if (nativeVisualLength(s.toString()) > mMaxLen)
                {// truncate
                    String limited_text = nativeVisualTruncation(sBefore, mMaxLen);
                    mActivity.runOnUiThread(new RunnableReplace(s, limited_text));
                }
            }
        } catch (Exception e) {
            Logger.fatal("[PLATFORM UI] afterTextChanged_gt exception!: " +  e.getMessage());
        }
    }

    /**
     * Replaces the whole buffer on the UI thread, because an Editable shown in a view must be
     * changed there.
     */
    class RunnableReplace implements Runnable {
        Editable s = null;
        String limited_text;

        RunnableReplace(Editable s, String limited_text) {
            this.s = s;
            this.limited_text = limited_text;
        }

        public void run() {
            s.replace(0, s.length(), limited_text);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        if (mLockText == true)
            return;

        // Passes the Editable itself; see RunnableAfterTextChanged for the reason.
        mActivity.postToGameThread(new RunnableAfterTextChanged(s));
    }


    @Override
    public void onGlobalLayout() {
        PlatformUIKeyboardStatus keyboardStatus = getKeyboardStatus();

        if(keyboardStatus == PlatformUIKeyboardStatus.UNKNOWN)
            return;

        if (keyboardStatus == PlatformUIKeyboardStatus.OPENED)
        {
            Logger.info("[PLATFORM UI] keyboard shown, height=" + getKeyboardHeight());

            mActivity.postToGameThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnSoftKeyboardShown(mEditorID);
                }
            });
            if(mShowEditBoxText == true){
                if(mEditBox != null){
                    Logger.info("[PLATFORM UI]  shown edit box");
                    int root_height = mActivity.getCountryView().getRootView().getHeight();
                    mEditBox.setY(root_height - getKeyboardHeight() - root_height/10);
                }
            }
        }
        else
        {
            if (keyboardStatus == PlatformUIKeyboardStatus.CLOSED)
             {
                mActivity.postToGameThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnSoftKeyboardHide(mEditorID);
                    }
                });
                Logger.info("[PLATFORM UI] keyboard closed ");
             }
        }

    }

    /**
     * Set around programmatic text changes and edit box setup. The watcher and selection callbacks
     * return early while it is true.
     */
    private boolean mLockText = false;
    /**
     * Set by showKeyboard_mt when the show_text flag is given; onGlobalLayout then keeps the box
     * above the keyboard.
     */
    private boolean mShowEditBoxText = false;


    /**
     * True when the caller runs on the main looper's thread, the case in which the blocking
     * helpers call their UI methods directly.
     */
    boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Carries hint and mode to the UI thread. result stays 0 if showKeyboard_mt throws.
     */
    class RunnableShowKeyboard implements Runnable{
        long result = 0;
        String hint = null;
        int keyboard_input_mode = 0;
        RunnableShowKeyboard(String _hint, int _mode) {
            hint = _hint;
            keyboard_input_mode = _mode;
        }
        @Override
            public void run() {
                synchronized( this ) {
                    try {
                        result = showKeyboard_mt(hint, keyboard_input_mode);
                    }
                    catch (Exception e){
                        Logger.info("[PLATFORM] showKeyboard_mt exception: " + e.getMessage());
                    }
                    notify();
                }
            }
        }


    /**
     * Blocking wrapper that returns mEditorID on success, or 0 if setup threw on the UI thread.
     */
    public long showKeyboard(String hint, int mode) {
        if( isMainThread() )
            return showKeyboard_mt(hint, mode);

        RunnableShowKeyboard r = new RunnableShowKeyboard(hint, mode);
        synchronized( r )
        {
            mActivity.runOnUiThread(r);
            try {
                r.wait();
            }
            catch (InterruptedException e) {
                Logger.info("[PLATFORM] showKeyboard wait() exception: " + e.getMessage());
            }
        }

        return r.result;
    }


    /**
     * Builds a fresh edit box on each call. The old box is removed and a new full-width box is
     * added. Its filters and input type come from mode, listeners are attached, and the soft
     * keyboard is forced open. Text stays locked for the whole setup, and the hide flag is cleared
     * at the end so the new session can be detected as open.
     */
    public long showKeyboard_mt(String hint, int mode) {
        Logger.info("[PLATFORM UI] showKeyboard hint: '" + hint + "' mode:" + mode);

        mLockText = true;
        mShowEditBoxText = false;
        View v = mActivity.getCountryView();
        int screenWidth = v.getRootView().getWidth();
        int root_height =  v.getRootView().getHeight();
        // The box is one tenth of the root height; for example, a 2000-pixel root gives a
        // 200-pixel box with a corner radius of 40.
        int height = root_height/10;

        if(mEditBox != null) {
            ViewGroup p = (ViewGroup) mEditBox.getParent();
            p.removeView(mEditBox);
            mEditBox = null;
        }

        mEditBox = new EditTextBackEvent(mActivity);

        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
                screenWidth, height);
        editTextParams.setMargins(0, 0, 0, 0);

        mActivity.addContentView(mEditBox, editTextParams);


        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(height/5);
        border.setColor(0xFFFFFFFF); //white background
        mEditBox.setBackgroundDrawable(border);


        mEditBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Putting the box's top at the root height places it just below the visible area, so
        // without show_text the box is typed into while unseen.
        mEditBox.setY(root_height);
        mEditBox.setSingleLine(true);
        mEditBox.setTextColor(0xFF000000);
        // Keeps the keyboard visible and lets the window resize around it. The resize changes the
        // visible frame that getKeyboardHeight_mt measures.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A max length of 0 or less means no limit, as for the visual length.
        InputFilter lengthFilter = new InputFilter.LengthFilter(mMaxLen > 0 ? mMaxLen : Integer.MAX_VALUE);

        // Character-set modes are checked in the order mail, alfa_numeric, numeric, and only the
        // first set flag applies. For example, mode 6 (alfa_numeric and numeric) gets the
        // letter-and-digit filter.
        if( (milk_keyboard_input_masks.milk_keyboard_input_mail.value() & mode) ==  milk_keyboard_input_masks.milk_keyboard_input_mail.value() )
        {
            Logger.info("[PLATFORM UI] showKeyboard mode: mail");

            // The username filter limits the allowed characters, and the length filter caps the
            // char count at mMaxLen, or effectively no cap when mMaxLen is 0 or less.
            mEditBox.setFilters(new InputFilter[]{new LoginFilter.UsernameFilterGeneric(), lengthFilter});
            mEditBox.setInputType(InputType.TYPE_CLASS_TEXT);

        }
        else if( (milk_keyboard_input_masks.milk_keyboard_input_alfa_numeric.value() & mode) ==  milk_keyboard_input_masks.milk_keyboard_input_alfa_numeric.value() )
        {
            Logger.info("[PLATFORM UI] showKeyboard mode: alfa_numeric");

            class TextFilterAlfaNumeric implements InputFilter {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // Any rejected character returns empty, which drops the whole inserted run;
                    // pasting "ab-c" inserts nothing because of the hyphen. Returning null keeps
                    // the input unchanged.
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetterOrDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            }
            mEditBox.setFilters(new InputFilter[]{new TextFilterAlfaNumeric(), lengthFilter});
            mEditBox.setInputType(InputType.TYPE_CLASS_TEXT);

        }
        else if( (milk_keyboard_input_masks.milk_keyboard_input_numeric.value() & mode) ==  milk_keyboard_input_masks.milk_keyboard_input_numeric.value() )
        {
            Logger.info("[PLATFORM UI] showKeyboard mode: numeric");
            class TextFilterNumeric implements InputFilter {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // Same all-or-nothing rule, with digits only.
                    for (int i = start; i < end; i++) {
                        if (!Character.isDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            }
            mEditBox.setFilters(new InputFilter[]{new TextFilterNumeric(), lengthFilter});
            mEditBox.setInputType(InputType.TYPE_CLASS_NUMBER);

        }
        else
        {
            // default mode
            Logger.info("[PLATFORM UI] showKeyboard mode: any");
            // No filters are set in this branch, so only the visual-length checks in the watcher
            // apply.
            mEditBox.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Password is applied after the character-set mode and replaces its input type with masked
        // text, while keeping the filters set above. For example, numeric plus password (4 | 8 =
        // 12) keeps the digit filter but shows a text keyboard.
        if( (milk_keyboard_input_masks.milk_keyboard_input_password.value() & mode) ==  milk_keyboard_input_masks.milk_keyboard_input_password.value() )
        {
            Logger.info("[PLATFORM UI] showKeyboard mode: password");
            mEditBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if( (mode & milk_keyboard_input_masks.milk_keyboard_input_show_text.value()) ==  milk_keyboard_input_masks.milk_keyboard_input_show_text.value() )
        {
            mShowEditBoxText = true;
            Logger.info("[PLATFORM UI] showKeyboard mode: show input text");
            // Moves the box just above the keyboard using the last known keyboard height. Before
            // any keyboard has been measured that height is 0, so the box sits at the bottom of
            // the root.
            mEditBox.setY(root_height - getKeyboardHeight() - height );
        }

        // Registers this instance as the watcher. mLockText is still true here, so the remaining
        // setup steps do not reach the engine.
        mEditBox.addTextChangedListener(this);
        mEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter is reported before hide, and both are posted to the game thread. The hide
                // flag is set before the hide is posted, so getKeyboardStatus stops reporting
                // OPENED and hideKeyboard_mt sends no second hide. Returning false leaves the
                // action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {

                    Logger.info("[PLATFORM UI] nativeOnSoftKeyboardHide call");
                    mActivity.postToGameThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeOnEditorEnterPressed(mEditorID);
                        }
                    });


                    mSoftKeyboardHideCalled = true;
                    mActivity.postToGameThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeOnSoftKeyboardHide(mEditorID);
                        }
                    });
                    if (mEditBox != null)
                        mEditBox.setVisibility(View.GONE);
                }

                return false;
            }
        });

        mEditBox.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Logger.info("[PLATFORM UI] onImeBack, calling nativeOnSoftKeyboardHide");
                mSoftKeyboardHideCalled = true;
                mActivity.postToGameThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnSoftKeyboardHide(mEditorID);
                    }
                });
                if (mEditBox != null)
                    mEditBox.setVisibility(View.GONE);
            }
        });

        mEditBox.setOnEditTextSelectionChangedListener(new EditTextSelectionChangedListener() {
            @Override
            public void onSelectionChanged(final EditTextBackEvent ctrl, final Editable s, final int sel_start, final int sel_end) {

              // Skipped while text is locked, for example during setTextByByteArray, whose
              // setSelection would otherwise send the cursor again.
              if (mLockText == true)
                  return;
              mActivity.postToGameThread(new RunnableOnSelectionChanged(ctrl, s, sel_start, sel_end));
            }

            // Ignores selection ranges and oversized text. For a plain cursor it sends the whole
            // text and the visual length of the part before the cursor; a cursor at 4 in "hello"
            // measures "hell".
            public void onSelectionChanged_gt(EditTextBackEvent ctrl, final Editable s, final int sel_start, final int sel_end)
            {
                try
                {
                    if( mMaxLen > 0)
                    {
                        if ( nativeVisualLength(s.toString()) > mMaxLen)
                            return;
                    }

                    if(sel_start == sel_end) // cursor position, not range
                    {
                        CharSequence cs = s.subSequence(0, sel_start);
                        int num_chars = nativeVisualLength( cs.toString() );
                        nativeOnEditorTextChange( mEditorID, s.toString(), num_chars);
                    }
                }
                catch (Exception e)
                {
                    Logger.fatal("[PLATFORM UI] onSelectionChanged_gt exception: " +  e.getMessage());
                }
            }

            // Carries the live Editable and the selection bounds to the game thread.
            class RunnableOnSelectionChanged implements Runnable {
                EditTextBackEvent m_ctrl;
                Editable m_s;
                int m_start;
                int m_end;
                RunnableOnSelectionChanged(EditTextBackEvent _ctrl,
                        Editable _s,int _start,int _end)
                {
                    m_ctrl = _ctrl;
                    m_s = _s;
                    m_start = _start;
                    m_end = _end;
                }
                public void run() {
                  onSelectionChanged_gt(m_ctrl, m_s, m_start, m_end);
                }
            }
        });

        // Clears any previous hint, then sets a non-empty one; a null or empty hint leaves the box
        // without a hint.
        mEditBox.setHint(null);
        if(hint != null && hint.length() != 0)
            mEditBox.setHint(hint);
        mEditBox.setFocusableInTouchMode(true);
        mEditBox.requestFocus();
        mEditBox.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED opens the keyboard even though focus was requested by code rather than by a
        // touch.
        if (imm != null)
            imm.showSoftInput(mEditBox, InputMethodManager.SHOW_FORCED);

        // Unlocking and clearing the hide flag last lets the next layout pass report the keyboard
        // as opened.
        mLockText = false;
        mSoftKeyboardHideCalled = false;
        return mEditorID;
    }

    /**
     * Unlike the other UI Runnables it has no monitor handshake, because hideKeyboard does not
     * wait.
     */
    class RunnableHideKeyboard implements Runnable{

        long editID;

        RunnableHideKeyboard(long _editID) {
            editID = _editID;
        }
        @Override
            public void run() {
                try {
                    hideKeyboard_mt(editID);
                }
                catch (Exception e){
                    Logger.info("[PLATFORM] hideKeyboard_mt exception: " + e.getMessage());
                }
            }
        }


    /**
     * Returns at once; the keyboard is hidden later, on the UI thread.
     */
    void hideKeyboard(long editID) {
        mActivity.runOnUiThread(new RunnableHideKeyboard(editID));
    }

        /**
         * Hides the keyboard using the focused view's window token, falling back to the country
         * view, and sets the window to keep the keyboard hidden. The engine receives
         * nativeOnSoftKeyboardHide only if no done action or back key already sent it. The box is
         * hidden but stays attached, and nothing happens when no box exists.
         */
        public void hideKeyboard_mt(long editID) {
            if (mEditBox != null) {
                Logger.info("[PLATFORM UI] hideKeyboard enter...");

                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    Logger.info("[PLATFORM UI] hideKeyboard imm: " + imm.toString());

                    View activeView = mActivity.getWindow().getCurrentFocus();
                    if (activeView == null)
                        activeView = mActivity.getCountryView();

                    if (activeView != null) {
                        Logger.info("[PLATFORM UI] hideKeyboard activeView: " + activeView.toString());

                        imm.hideSoftInputFromWindow(
                                activeView.getApplicationWindowToken(), 0);
                        mActivity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        if( mSoftKeyboardHideCalled == false)
                        {
                            mSoftKeyboardHideCalled = true;
                            mActivity.postToGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeOnSoftKeyboardHide(mEditorID);
                                }
                            });

                        }
                    }
                }
                mEditBox.setVisibility(View.GONE);
            }
        }


        /**
         * Reports OPENED only while no hide has been reported since the last showKeyboard. For
         * example, a 2000-pixel root needs a keyboard height above 300 to count as open; a smaller
         * or stale height gives CLOSED.
         */
        private PlatformUIKeyboardStatus getKeyboardStatus() {
            PlatformUIKeyboardStatus keyboardStatus = PlatformUIKeyboardStatus.UNKNOWN;

            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (imm == null)
                return keyboardStatus;

            if (imm.isActive() && imm.isAcceptingText())
            {
                // treat the keyboard as open only if it covers more than 15% of the root view
                if (
                        getKeyboardHeight() > mActivity.getCountryView().getRootView().getHeight() * 0.15
                                && mSoftKeyboardHideCalled == false
                        )
                {
                    keyboardStatus = PlatformUIKeyboardStatus.OPENED;
                }
                else
                {
                    keyboardStatus = PlatformUIKeyboardStatus.CLOSED;
                }
            }

            return keyboardStatus;
        }


        /**
         * Same blocking handshake as the other UI Runnables; result stays 0 if measuring throws.
         */
        class RunnableGetKeyboardHeight implements Runnable{
            int result = 0;
            @Override
                public void run() {
                    synchronized( this ) {
                        try {
                            result = getKeyboardHeight_mt();
                        }
                        catch (Exception e){
                            Logger.info("[PLATFORM] getKeyboardHeight_mt exception: " + e.getMessage());
                        }
                        notify();
                    }
                }
            }

        public int getKeyboardHeight() {
            if(isMainThread())
                return  getKeyboardHeight_mt();

            RunnableGetKeyboardHeight r = new RunnableGetKeyboardHeight();
            synchronized( r )
            {
                mActivity.runOnUiThread(r);
                try {
                    r.wait();
                }
                catch (InterruptedException e) {
                    Logger.info("[PLATFORM] getKeyboardHeight wait() exception: " + e.getMessage());
                }
            }

            return r.result;
        }


        /**
         * Keyboard height is the root height minus the bottom of the visible frame; a root of 2000
         * with a frame bottom of 1200 gives 800. Only positive values update the cache, so with
         * the keyboard hidden it returns the last height seen, or 0 if none was ever measured.
         */
        public int getKeyboardHeight_mt() {
            Rect rect = new Rect();

            View v = mActivity.getCountryView();
            v.getWindowVisibleDisplayFrame(rect);


            int rootHeight = v.getRootView().getHeight();
            int keyboardHeight = rootHeight - rect.bottom;

            if (keyboardHeight > 0)
                mLastVisibleDecorViewHeight = keyboardHeight;

            return mLastVisibleDecorViewHeight;
        }


        /*************************** SET MAX LENGTH **************************************************/
        class RunnableSetMaxLen implements Runnable {
            int maxLen;
            RunnableSetMaxLen(int _maxLen){
              maxLen = _maxLen;
            }

            @Override
                public void run() {
                    try {
                        setMaxLen_mt(maxLen);
                    }
                    catch (Exception e){
                        Logger.info("[PLATFORM] setMaxLen_mt exception: " + e.getMessage());
                    }
                }
        }

        /**
         * Posted without waiting, so the new limit applies after UI work already queued. A
         * showKeyboard posted after it reads the new limit for its length filter, while one posted
         * before does not.
         */
        public void setMaxLen(int maxLen) {
          mActivity.runOnUiThread(new RunnableSetMaxLen(maxLen));
        }

        /**
         * A value of 0 or less turns off both the length filter of the next edit box and the
         * game-thread visual checks.
         */
        public void setMaxLen_mt(int maxLen) {
            mMaxLen = maxLen;
        }

        /*************************** SET TEXT BUFFER **************************************************/

        class RunnableSetTextByByteArray implements Runnable {
            byte[] textByteArray;
            RunnableSetTextByByteArray(byte[] _textByteArray){
              textByteArray = _textByteArray;
            }

            @Override
                public void run() {
                    try {
                        setTextByByteArray_mt(textByteArray);
                    }
                    catch (Exception e){
                        Logger.info("[PLATFORM] setTextByByteArray_mt exception: " + e.getMessage());
                    }
                }
        }

        /**
         * Posted without waiting, and does nothing if no edit box exists when it runs.
         */
        public void setTextByByteArray(byte[] textByteArray) {
          mActivity.runOnUiThread(new RunnableSetTextByByteArray(textByteArray));
        }

        /**
         * Decodes the bytes as UTF-8 and sets them with text locked, so no watcher or selection
         * event reaches the engine, then moves the cursor to the end. An exception, such as one
         * from a null array, unlocks text again and is logged.
         */
        public void setTextByByteArray_mt(byte[] textByteArray) {

          if (mEditBox != null)
          {
              try
               {
                 String encoding_fmt = "UTF-8";
                 String txt = new String(textByteArray, encoding_fmt);
                 mLockText = true;
                 mEditBox.setText(txt);
                 mEditBox.setSelection(mEditBox.getText().length());
                 mLockText = false;
               }
               catch (Exception e) {
                 mLockText = false;
                 Logger.fatal("[PLATFORM UI] [setTextByByteArray] exception!: " +  e.getMessage());
               }
          }
        }


    public void blockDeviceSleep(boolean block) {
    }

    public boolean isHeadTreackingAvailable() { return false;};

    /**
     * Stores 1 or 0 under the silent push key of the application settings and returns setInt's
     * result.
     */
    public boolean setSilentPushMode(boolean sp)
    {
        return mActivity.getSharedPrefs().setInt(Globals.APPLICATION_SETTINGS_KEY, Globals.APPLICATION_SETTINGS_SILENT_PUSH_MODE_KEY, sp ? 1 : 0);
    }

    /**
     * Free bytes on the cache directory's volume when internal is true, otherwise on the document
     * directory's volume. Both int counts are widened before multiplying: 1,000,000 blocks of 4096
     * bytes make 4,096,000,000, which is beyond int range. Returns 0 on any exception.
     */
    public long getFreeDiskSpaceInBytes(boolean internal)
    {
        long result = 0;
        try {
            StatFs stat;

            if(internal) {
                stat = new StatFs(game.getAppActiveDir().getCacheDirectory());
            }
            else {
                stat = new StatFs(game.getAppActiveDir().getDocumentDirectory());
            }

            result = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
        }
        catch (Exception e){
            Logger.fatal("[PLATFORM UI] getFreeDiskSpaceInBytes exception!: " +  e.getMessage());

        }
        return result;
    }

    /**
     * Text before the latest edit, written only on the game thread by beforeTextChanged_gt.
     */
    private String sBefore = "";

    /**
     * Screen measurement questions are passed to game unchanged.
     */
    public double  getInches( int width,  int height, double  diagonal, double  pixelDensity)
      {
        return game.getInches( width, height, diagonal, pixelDensity);
      }

    public int getTheme( int screenWidth,  int screenHeight, double  logicalDensity) {
      return game.getTheme( screenWidth, screenHeight, logicalDensity);
    }

    public double getScale( int screenWidth,  int screenHeight, double  pixelDensity, int os) {
      return game.getScale( screenWidth, screenHeight, pixelDensity, os);
    }

    public void ShowParadigmError(String message){
        game.ShowParadigmError(message);
    }

    /**
     * Shows an OK dialog that cancels itself when the button is pressed, and registers it so
     * closeActiveDialogs can dismiss it.
     */
    public void showAlertMessage(String str_title, String str_message)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
      builder.setMessage(str_message)
      .setTitle(str_title)
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      AlertDialog ad = builder.create();
      ad.show();
      registerSystemDialog(ad);
    }


    /**
     * Static, so it reaches PlatformUI only through parent. A press sends the button id and then
     * the close event straight to native on the UI thread, without posting to the game thread, and
     * only then cancels the dialog.
     */
    private static class MessageBoxButtonListener implements DialogInterface.OnClickListener
    {
        int button_id = 0;
        PlatformUI parent = null;

        public MessageBoxButtonListener(PlatformUI parent, int _button_id)
        {
            button_id =_button_id;
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {

            parent.nativeMessageBoxButtonPressed(button_id);
            parent.nativeMessageBoxClosed();
            dialog.cancel();
        }
    };

    /**
     * Dialogs shown by showAlertMessage or passed to registerSystemDialog, cleared all at once by
     * closeActiveDialogs.
     */
    private ArrayList<Dialog>	mActiveDialogs = new ArrayList<Dialog>();

    public void registerSystemDialog(Dialog dialog)
    {
      mActiveDialogs.add(dialog);
    }




    /**
     * Dismisses each registered dialog, skipping null entries, then empties the list so the same
     * dialogs are not dismissed again.
     */
    public void closeActiveDialogs()
    {
      for (Dialog dialog : mActiveDialogs)
      {
        if(dialog != null)
          dialog.dismiss();
      }
      mActiveDialogs.clear();
    }

    /**
     * Last positive keyboard height measured; it is returned while the keyboard is hidden.
     */
    private int mLastVisibleDecorViewHeight = 0;
    /**
     * True once a hide has been reported for the current edit box, and reset by showKeyboard_mt.
     * While it is true, getKeyboardStatus never reports OPENED and hideKeyboard_mt sends no second
     * hide.
     */
    private boolean mSoftKeyboardHideCalled = false;




    /**
     * The entry value picks the button slot: "0" is positive, "1" negative, "2" neutral, and any
     * other number adds no button. The key is the button label. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    private void setButtonById(AlertDialog.Builder alert, Map.Entry <String, String> entry) {
        int button_id = Integer.parseInt(entry.getValue());

        if(button_id==0)
            alert.setPositiveButton(entry.getKey(),  new MessageBoxButtonListener(PlatformUI.this, button_id));
        else if (button_id==1)
            alert.setNegativeButton(entry.getKey(),  new MessageBoxButtonListener(PlatformUI.this, button_id));
        else if (button_id==2)
            alert.setNeutralButton(entry.getKey(), new MessageBoxButtonListener(PlatformUI.this, button_id));

    }

    /**
     * Builds a non-cancelable dialog from a label-to-id map. HashMap order is unspecified, so if
     * two labels share an id, the builder keeps whichever comes last.
     */
    public void showMessageBox(String title, String message, HashMap <String,String> buttons)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        alert.setMessage(message)
        .setTitle(title)
        .setCancelable(false);

       // Consumes every key, and passes only the release of Back on to the activity's back
       // handling.
       alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
               if (keyCode == KeyEvent.KEYCODE_BACK
                     && event.getAction() == KeyEvent.ACTION_UP) {

                   mActivity.onBackPressed();
               }

               return true;
           }
       });

      for (Iterator it = buttons.entrySet().iterator(); it.hasNext();) {
          Map.Entry pair = (Map.Entry)it.next();
          setButtonById(alert,pair);
      }


        message_box = alert.create();
        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus, and hardware volume
        // keys adjust the music stream while it is shown.
        message_box.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        message_box.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        message_box.show();
    }

    /**
     * Frame-rate controls are forwarded to the activity.
     */
    public void setMaxFPS(int fps) { mActivity.setMaxFPS(fps); }
    public void resetFPSToDefault() { mActivity.resetFPSToDefault();}
    public long getMaxFPS() { return mActivity.getMaxFPS(); };
    /**
     * These delegate to advertising, which stays null until startADSMgr runs.
     */
    public boolean rewardedVideoReady(String placementID, String content, int interfaceRequest) {
       return advertising.rewardedVideoReady(placementID, content, interfaceRequest);
    }
    public boolean showRewardedVideo(String placementID, String content, int interfaceRequest) {
         return advertising.showRewardedVideo(placementID, content, interfaceRequest);
    }
    public String getLastErrorCode(String placementID) {
        return advertising.getLastErrorCode(placementID);
    }
    public void requestRewardedVideo(String placementID, String content, int interfaceRequest) {
        advertising.requestRewardedVideo(placementID, content, interfaceRequest);
    }
    /**
     * Asks native code for the init key of a placement.
     */
    public String getPlacementInitKey(String placementID, String initKey, int flags) {
        return nativeGetPlacementInitKey(placementID, initKey, flags);
    }

    /**
     * Logs the call, then starts the activity unless the intent is null.
     */
    public static void safedk_ACountry_startActivity_a20c1bfc143be42134236155e4581eb6(ACountry activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ralvanex/acountry/ACountry;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Returns DexBridge's empty Integer when the Helpshift SDK is disabled. Otherwise it reads the
     * count from Support between start and stop timing marks.
     */
    public static Integer safedk_Support_getNotificationCount_79f458cef0080bca910d71cac8f25868() {
        com.safedk.android.utils.Logger.d("HelpShift|SafeDK: Call> Lcom/helpshift/support/Support;->getNotificationCount()Ljava/lang/Integer;");
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            return (Integer) DexBridge.generateEmptyObject("Ljava/lang/Integer;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.helpshift",
                "Lcom/helpshift/support/Support;->getNotificationCount()Ljava/lang/Integer;");
        Integer notificationCount = Support.getNotificationCount();
        stats.stopMeasure("Lcom/helpshift/support/Support;->getNotificationCount()Ljava/lang/Integer;");
        return notificationCount;
    }


    /**
     * Null until startADSMgr runs; onPause and onResume skip it while it is null.
     */
    private Advertising advertising = null;
    
}

/*
 * Game activity that extends ACountry, loads its native library when the class is first
 * initialized, and supplies the app-specific pieces: the quit confirmation dialog, the application
 * names, and launch timing for the SafeDK StartTimeStats tracker. Back presses go to the base
 * class's onBackButtonPressed, and showAlertDialog is the override that asks the player whether to
 * quit. onCreate marks the launch as in progress before the base activity starts, and onStart or
 * onDestroy mark it finished after the base calls return.
 */
package com.ralvanex.west3dint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.Logger;

public class AWest3DInt extends ACountry {

    static {
        Log.i("[AWest]", "load aWest3DInt");
        // Runs once at class initialization; if the library cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and the activity class cannot be used.
        System.loadLibrary("aWest3DInt");
    }

    @Override
    public void onBackPressed()
    {
        Logger.info("[ACTIVITY] onBackPressed");
        // The platform's default back handling (super.onBackPressed) is not called, so the
        // activity is not finished here; the base class decides what back does.
        super.onBackButtonPressed();
    }

    @Override
    public void showAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so back presses and outside touches do not dismiss it on
        // their own; the key listener below handles back explicitly.
        builder.setMessage(getResources().getString(R.string.quit_alert_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.quit_alert_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try
                        {
                            // Yes finishes the activity; a failure is logged instead of
                            // propagated.
                            finish();
                        }
                        catch (Exception e)
                        {
                            Logger.error("[ACTIVITY] onBackPressed finish exception: " + e.getMessage());
                        }
                    }
                })
                .setNegativeButton(getString(R.string.quit_alert_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null)
                        {
                            try
                            {
                                dialog.cancel();
                            }
                            catch (Exception e)
                            {
                                Logger.error("[ACTIVITY] onBackPressed cancel exception: " + e.getMessage());
                            }
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {

                        // Back cancels the dialog and returns true to consume the key; other keys
                        // return false and get the dialog's default handling.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        {
                            Logger.info("[ACTIVITY] sub call onBackPressed");
                            dialog.cancel();
                            return  true;
                        }
                        return false;
                    }
                });

        try {

            final AlertDialog alert = builder.create();
            alert.show();

            // The shown dialog is handed to the platform UI object from the base class; an
            // exception from create, show or this call is logged and the method returns normally.
            getPlatformUI().registerSystemDialog(alert);
        }
        catch (Exception e)
        {
            Logger.error("[ACTIVITY] onBackPressed exception: " + e.getMessage());
        }
    }

    @Override
    public String getApplicationName()
    {
        // Returns the package name from GameConfig, not a display name.
        return GameConfig.getPackageName();
    }
    public static String getPreferencesName() { return GameConfig.getPreferencesName(); }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getLocalizeApplicationName()
    {
        // Fixed string, the same for every locale.
        return "West";
    }

    // Launch-time tracking for the SafeDK analytics SDK
    @Override
    public void onCreate(Bundle bundle)
    {
        com.safedk.android.utils.Logger.d("SafeDK|SafeDK: Launcher> Lcom/ralvanex/west3dint/AWest3DInt;->onCreate(Landroid/os/Bundle;)V");
        // Launching is set true before super.onCreate, so the base activity's startup falls inside
        // the measured launch.
        StartTimeStats.getInstance().setLaunching(true, StartTimeStats.LaunchStatus.LauncherActivity);
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy()
    {
        com.safedk.android.utils.Logger.d("SafeDK|SafeDK: Launcher> Lcom/ralvanex/west3dint/AWest3DInt;->onDestroy()V");
        super.onDestroy();
        // Also cleared after destruction, so a launch that ends before onStart is not left marked
        // as launching.
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }

    @Override
    public void onStart()
    {
        com.safedk.android.utils.Logger.d("SafeDK|SafeDK: Launcher> Lcom/ralvanex/west3dint/AWest3DInt;->onStart()V");
        super.onStart();
        // Set false after super.onStart, which closes the launch window once the base start work
        // is done.
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }
}

/*
 * Shows a screen with one button that deletes the application's cached files after a yes/no
 * confirmation. onCreate inflates the layout and wires the button; a click shows the dialog; the
 * positive answer runs removeAllCacheFilesCallback. That method resolves the cache directory
 * through ApplicationActivityDirectory and empties it with removeDirectory.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvanex.west3dint.R;

import java.io.File;

public class ManageSpaceActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_space);
        createButtons();
    }

    protected void createButtons()
    {
        Button clearAllCacheButton = (Button) findViewById(R.id.manageSpaceClearCache);
        clearAllCacheButton.setOnClickListener(createModalDialog(
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        removeAllCacheFilesCallback();
                    }
                }));
    }

    protected View.OnClickListener createModalDialog(DialogInterface.OnClickListener listener)
    {
        // The builder is made once per button, and each click calls show on it, which creates a
        // new dialog every time. The negative button has no listener, so it only dismisses the
        // dialog.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.clearAllCacheAlertCaption))
                .setMessage(getString(R.string.clearAllCacheAlertText))
                .setPositiveButton(getString(R.string.quit_alert_yes), listener)
                .setNegativeButton(getString(R.string.quit_alert_no), null);

        return new View.OnClickListener()
        {
            public void onClick(View v)
            {
                alert.show();
            }
        };
    }

    protected void removeAllCacheFilesCallback()
    {
        // The cache path is resolved from fresh Preferences on the base context. Any exception
        // while resolving or deleting is swallowed, so the dialog closes with no error shown.
        Preferences prefs = new Preferences(this.getBaseContext());
        ApplicationActivityDirectory dirs = new ApplicationActivityDirectory(prefs, this.getBaseContext());

        try
        {
            removeDirectory(new File(dirs.getCacheDirectory()));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Deletes every regular file at any depth below d but leaves d and its subdirectories in
     * place, emptied. A d that is missing or not a directory is left alone. If listFiles returns
     * null, as it does on an I/O error, the loop throws and the caller's catch ends the walk.
     */
    protected void removeDirectory(File d)
    {
        if (d.exists() && d.isDirectory())
        {
            File[] files = d.listFiles();
            for (File f : files)
            {
                if (f.isDirectory())
                {
                    removeDirectory(f);
                }
                else
                {
                    f.delete();
                }
            }
        }
    }
}

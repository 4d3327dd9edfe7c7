/*
 * Registers the game's preferences file with Android's backup, and lets other code signal that it
 * changed so the system schedules a new backup.
 */
package com.ralvanex.acountry;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * Backs up the game's preferences file.
 */
public class ABackupAgentHelper extends BackupAgentHelper
{
    @Override
    public void onCreate()
    {
        addHelper("prefs", new SharedPreferencesBackupHelper(this, GameConfig.getPreferencesName()));
    }

    public static void requestBackup(Context context)
    {
        new BackupManager(context).dataChanged();
    }
}

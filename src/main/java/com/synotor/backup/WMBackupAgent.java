/*
 * Registers one SharedPreferences backup helper when the backup agent is created, so Android
 * backup saves and restores the named preferences file under its own helper key.
 */
package com.synotor.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

// Backs up the user preferences file
public class WMBackupAgent extends BackupAgentHelper
{
    @Override
    public void onCreate()
    {
        SharedPreferencesBackupHelper userPref = new SharedPreferencesBackupHelper(this, "tqg_trueorfalse_user_prefs");
        addHelper("tqg_trueorfalse_user_prefs_backup", userPref);
    }
}

/*
 * Checks that the backup agent writes the shared preferences as exactly one entity, and that
 * restoring that entity brings the saved settings back after they were changed again. The test
 * turns Sounds off on the settings screen, runs onBackup, flips both checkboxes, then runs
 * onRestore and reloads the preferences. It reads the result from a newly built settings screen.
 */
package com.synotor.trueorfalse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.widget.CheckBox;

import com.synotor.backup.WMBackupAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;

/** The backup host's calls on the agent: onBackup, then onRestore and the preferences' reload. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Test
    public void theAgentBacksUpThePreferencesAndARestoreBringsThemBack() throws Exception {
        MainActivity main = Start.launch();
        main.findViewById(R.id.settingsButton).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        CheckBox sounds = settings.findViewById(R.id.soundsCheckBox);
        CheckBox music = settings.findViewById(R.id.musicCheckBox);
        // Sounds starts checked, so one click turns it off, and that off state is what the backup
        // must capture.
        sounds.performClick();
        assertFalse(sounds.isChecked());

        WMBackupAgent agent = Robolectric.setupBackupAgent(WMBackupAgent.class);
        // onBackup needs a new-state descriptor. The file in the agent's files directory is
        // created if it is absent, and the same descriptor is reused for onRestore.
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(agent.getFilesDir(), "backup_state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        // A null old state is passed, as for a first backup, so the assertions then require
        // exactly one written entity.
        agent.onBackup(null, data, state);
        assertEquals(1, shadowOf(data).getEntities().size());
        BackupDataEntity prefs = shadowOf(data).getEntities().get(0);
        assertEquals("tqg_trueorfalse_user_prefs_backup:tqg_trueorfalse_user_prefs", prefs.key());
        // Only the sound entry is checked in the payload. Its presence shows the preferences XML
        // was written after the click above.
        assertTrue(new String(prefs.data(), "UTF-8").contains("<string name=\"user_prefs_settings_sound\">"));

        // Sounds goes back on and Music goes off, so that only the restore can bring back the
        // saved values of sounds off and music on.
        sounds.performClick();
        music.performClick();
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(prefs).build(), BuildConfig.VERSION_CODE, state);
        // The restore rewrites the preferences file. Reloading makes the new screen read the
        // restored values rather than those already held in memory.
        agent.reloadSharedPreferences();
        // Built without an intent, this screen reads its checkboxes from the restored preferences.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.soundsCheckBox)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.musicCheckBox)).isChecked());
    }
}

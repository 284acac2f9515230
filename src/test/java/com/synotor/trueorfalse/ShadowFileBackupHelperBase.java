// Stand-in for the platform's native file backup (FileBackupHelperBase's calls into
// libandroid_runtime), which Robolectric, the host here, does not have: the same file copies in Java.
package com.synotor.trueorfalse;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * The class is hidden from the public SDK, so it is named by string and marked as outside the SDK.
 */
@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
public class ShadowFileBackupHelperBase {
    /** Writes each existing file whole under its key, as a backup with no earlier state does. */
    @Implementation
    protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState, String[] files, String[] keys) {
        try {
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                // A missing file is skipped and writes no entity under its key.
                if (!file.exists())
                    continue;
                byte[] bytes = Files.readAllBytes(file.toPath());
                // The header size is the whole file's length, since the data is written in one
                // call.
                data.writeEntityHeader(keys[i], bytes.length);
                data.writeEntityData(bytes, bytes.length);
            }
        } catch (IOException e) {
            // The overridden signature allows no checked exception, so the failure is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the entity's data to the file, replacing what it held. */
    @Implementation
    protected boolean writeFile(File f, BackupDataInputStream in) {
        // Creates parent directories so a restore into an empty data directory can write. A
        // failure there surfaces as an IOException and returns false.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            byte[] buffer = new byte[4096];
            // Stops at end of stream (-1) and also on a zero-length read.
            for (int n; (n = in.read(buffer, 0, buffer.length)) > 0; )
                out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Shows a localized error message after a crash. When the close button is tapped, it restarts the
 * app into MainActivity through CustomActivityOnCrash, using that library's current configuration.
 */
package com.synotor.trueorfalse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.supers.App;

public class CrashActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the text lookups below, because findViewById only
        // searches the current content view.
        setContentView(R.layout.activity_crash);

        ((TextView)(findViewById(R.id.errorMessageTextView))).setText(App.getLocalizedString(R.string.generalError));
        ((TextView)(findViewById(R.id.closeButton))).setText(App.getLocalizedString(R.string.close));

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener()
        {
            // The suppression covers lint's RestrictedApi check for the library calls made inside
            // this handler.
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v)
            {
                SoundManager.prepare();

                // Restart the app into the main screen
                cat.ereza.customactivityoncrash.CustomActivityOnCrash.restartApplicationWithIntent(
                        CrashActivity.this,
                        new Intent(CrashActivity.this, MainActivity.class),
                        cat.ereza.customactivityoncrash.CustomActivityOnCrash.getConfig()
                );
            }
        });
    }
}

package com.synotor.trueorfalse.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.synotor.trueorfalse.supers.App;

import java.io.File;
import java.util.Locale;

/**
 * Small static helpers for text formatting and a few device checks.
 */
public class StringUtils {

    /**
     * Any one of these paths existing is enough for isDeviceRooted to return true.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    private StringUtils() {}

    public static boolean isEmpty(String s) {
        // Whitespace-only counts as empty, e.g. "  " gives true.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Digits grouped by the default locale, e.g. 12345 becomes "12,345".
     */
    public static String formatNumber(long number) {
        return String.format(Locale.getDefault(), "%,d", number);
    }

    public static SpannableString formatScore(long score) {
        return new SpannableString(formatNumber(score));
    }

    /**
     * Milliseconds as "m:ss". Zero or less (the stats use -1, -1000 or 0 for "no record") gives "-".
     */
    public static String formatDuration(long ms) {
        if (ms <= 0) {
            return "-";
        }
        // Rounded to whole seconds, e.g. 61500 ms gives 62 s, shown as "1:02". 400 ms gives
        // "0:00".
        long seconds = Math.round(ms / 1000d);
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isLandscape(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The fade every screen change uses.
     */
    public static void prepareTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * A screen with a layout of its own (id not 0) is rebuilt when the configuration changes.
     */
    public static boolean needsRelayout(int layoutId) {
        return layoutId != 0;
    }

    /**
     * True while a screen reader (touch exploration) is on.
     */
    public static boolean isAccessibilityEnabled() {
        try {
            AccessibilityManager am = (AccessibilityManager) App.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Needs both the service on and touch exploration on. Any failure reads as off.
            return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public static void setUsernameText(TextView textView, String name) {
        if (textView != null) {
            // Null shows as empty text, and surrounding spaces are trimmed.
            textView.setText(name == null ? "" : name.trim());
        }
    }

    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();
            if (view == null) {
                // With nothing focused, the decor view still supplies a window token.
                view = activity.getWindow().getDecorView();
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for an su binary or a Superuser app in the usual places.
     */
    public static boolean isDeviceRooted() {
        for (String path : SU_PATHS) {
            try {
                // Each path is tried on its own, so a path that throws does not stop the others.
                if (new File(path).exists()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

/*
 * Stores user settings, account data and locale choices as strings in one private
 * SharedPreferences file, each value encoded with XorCipher; a second file holds plain long
 * values. savePref and getPref turn Booleans into 1 or 0 and parse stored text back into the type
 * of the given default, so the default also fixes the result type. Locale helpers turn the stored
 * or device language into a two-part locale and a bare language code, which select the online
 * version key and the question region.
 */
package com.synotor.trueorfalse.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.login.LoginManager;
import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.codec.XorCipher;
import com.synotor.trueorfalse.database.DbSchema;
import com.synotor.trueorfalse.supers.App;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Locale;

public class UserPrefs {

    /**
     * Codes that getCurrentLocale and getLanguageCode match against; as built it holds seven
     * entries, so their single-language branches are not taken.
     */
    public static final ArrayList<String> supportedLanguages = createSupportedLanguages();
    /**
     * Upper-case country codes mapped to the ES-AL region; contains is case sensitive, so a
     * lower-case code falls to All.
     */
    private static final ArrayList<String> spanishRegions = createSpanishRegions();

    /**
     * Clears the stored account fields and stats, signs out of Facebook and marks the user as
     * logged out.
     */
    public static void logout() {
        WMAnalyticsManager.Companion.logLogOutWithMethod("Normal", true, null);
        setUserEmail("");
        setUserName("");
        setUserPassword("");
        setUserPhoto("");
        StatsStore.resetStats(true);
        LoginManager.getInstance().logOut();
        setFacebookId("");
        // -1000 is the id that isLoggedIn and getUserId's default treat as no user.
        setUserId(-1000);
    }

    /**
     * Watches only the encoded prefs file, not the one savePrefLong writes.
     */
    public static void registerPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("tqg_trueorfalse_user_prefs", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void savePref(String key, Object value) {
        SharedPreferences.Editor editor = App.getContext().getSharedPreferences("tqg_trueorfalse_user_prefs", Context.MODE_PRIVATE).edit();
        // Booleans become 1 or 0 and anything else its string form, so a null value is stored as
        // the text null.
        editor.putString(key, XorCipher.encrypt("" + (value instanceof Boolean ? (((boolean) value) ? "1" : "0") : value)));
        // commit writes synchronously, so a getPref right after sees the value.
        editor.commit();
    }

    /**
     * Goes to a separate file without encoding; read it back with getLongDefault, not getPref.
     */
    public static void savePrefLong(String key, long value) {
        SharedPreferences.Editor editor = App.getContext().getSharedPreferences("tqg_trueorfalse_user_prefs_def", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setMusicEnabled(boolean musicEnabled) {
        savePref("user_prefs_settings_music", musicEnabled);
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        savePref("user_prefs_settings_sound", soundEnabled);
    }

    public static void setOnGame(boolean isOnGame) {
        savePref("user_prefs_is_on_game", isOnGame);
    }

    public static void setPremiumYesNo(String premiumYesNo) {
        // Any text other than exactly yes stores false.
        setPremium(premiumYesNo.equals("yes") ? true : false);
    }
    public static void setPremium(boolean isPremium) {
        savePref("user_prefs_is_premium", isPremium);
    }

    /**
     * br is stored as pt_PT. A value different from the stored one, read with the device language
     * as default, resets the App manager before saving.
     */
    public static void setLanguage(String language) {
        if(language.equalsIgnoreCase("br")){
            language = "pt_PT";
        }
        String currLanguage = getPref("preferences_language", Locale.getDefault().getLanguage());
        if(!currLanguage.equals(language)){
            App.resetManager();
        }
        savePref("preferences_language", language);
    }

    /**
     * The key carries the current language code, so each language keeps its own version.
     */
    public static void setOnlineVersion(int onlineVersion) {
        savePref("user_prefs_online_version_" + getLanguageCode(), onlineVersion);
    }

    public static void setSavedRegion(String value) {
        savePref("user_prefs_saved_region", value);
    }

    /**
     * Only English and Spanish set a region; for other languages the stored region is left as it
     * was, yet the did-set flag is saved either way. Example: es with MX gives ES-AL, en with GB
     * gives EN-UK, en with IE gives All.
     */
    public static void setRegionFromLocale(String language, String country) {
        if (language.toLowerCase(Locale.ENGLISH).startsWith("en")) {
            if (country.equalsIgnoreCase("us")) {
                setSavedRegion("EN-US");
            } else if (country.equalsIgnoreCase("gb") || country.equalsIgnoreCase("uk")) {
                setSavedRegion("EN-UK");
            } else {
                setSavedRegion("All");
            }
        } else if (language.toLowerCase(Locale.ENGLISH).startsWith("es")) {
            if (country.equalsIgnoreCase("es")) {
                setSavedRegion("ES-ES");
            } else if (spanishRegions.contains(country)) {
                setSavedRegion("ES-AL");
            } else {
                setSavedRegion("All");
            }
        }
        savePref("user_prefs_did_set_region", true);
    }

    public static void setUserEmail(String userEmail) {
        savePref("user_prefs_user_email", userEmail);
    }

    public static void setFacebookId(String userFacebookId) {
        savePref("user_prefs_user_facebook_id", userFacebookId);
    }

    public static void setUserId(long userId) {
        savePref("user_prefs_user_id", userId);
    }

    public static void setUserName(String userName) {
        savePref("user_prefs_user_name", userName);
    }

    public static void setUserPassword(String userPassword) {
        savePref("user_prefs_user_password", userPassword);
    }

    public static void setUserPhoto(String userPhoto) {
        savePref("user_prefs_user_photo_", userPhoto);
    }

    public static void unregisterPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("tqg_trueorfalse_user_prefs", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private static ArrayList<String> createSupportedLanguages() {
        ArrayList<String> returnedLanguages = new ArrayList<>();

        returnedLanguages.add("de");
        returnedLanguages.add("en_us");
        returnedLanguages.add("en_uk");
        returnedLanguages.add("es");
        returnedLanguages.add("fr");
        returnedLanguages.add("it");
        returnedLanguages.add("pt");
        return returnedLanguages;
    }

    private static ArrayList<String> createSpanishRegions() {
        ArrayList<String> spanishRegions = new ArrayList<>();
        spanishRegions.add("AR");
        spanishRegions.add("BO");
        spanishRegions.add("CL");
        spanishRegions.add("CO");
        spanishRegions.add("CR");
        spanishRegions.add("DO");
        spanishRegions.add("EC");
        spanishRegions.add("GT");
        spanishRegions.add("HN");
        spanishRegions.add("MX");
        spanishRegions.add("NI");
        spanishRegions.add("PA");
        spanishRegions.add("PE");
        spanishRegions.add("PR");
        spanishRegions.add("PY");
        spanishRegions.add("SV");
        spanishRegions.add("UY");
        spanishRegions.add("VE");
        spanishRegions.add("CU");
        spanishRegions.add("US");
        return spanishRegions;
    }

    public static boolean isMusicEnabled() {
        return getPref("user_prefs_settings_music", true);
    }

    public static boolean isSoundEnabled() {
        return getPref("user_prefs_settings_sound", true);
    }

    public static boolean isVibrationEnabled() {
        return getPref("user_prefs_settings_vibration", false);
    }

    public static void saveOriginalLocale(Context ctx) {
        savePref("user_prefs_original_locale_config_language", Locale.getDefault().getLanguage());
        savePref("user_prefs_original_locale_config_country", Locale.getDefault().getCountry());
    }

    /**
     * Example: original language en and country us give EN_us.
     */
    public static String getLocaleTag() {
        return getOriginalLanguage().toUpperCase(Locale.ENGLISH) + "_" + getOriginalCountry().toLowerCase(Locale.ENGLISH);
    }

    /**
     * A stored value containing an underscore is returned as is. A bare language found in
     * supportedLanguages, ignoring case, gets the device country appended, so de on a device set
     * to AT becomes de_AT and pt on BR becomes pt_BR; any bare value not found, including en,
     * becomes en_UK on a GB device and en_US otherwise. The result is saved through setLanguage,
     * so later calls take the first path.
     */
    public static String getCurrentLocale() {
        if (supportedLanguages.size() == 1) {
            return supportedLanguages.get(0).equals("pt") ? "pt_PT" : supportedLanguages.get(0);
        }
        String currentLocale = getPref("preferences_language", Locale.getDefault().getLanguage());

        String[] currSplit = currentLocale.split("_");
        if (currSplit.length < 2) {
            boolean langSupported = false;
            for (String language : supportedLanguages) {
                if (language.equalsIgnoreCase(currentLocale)) {
                    langSupported = true;
                    break;
                }
            }
            if (langSupported || !currentLocale.equalsIgnoreCase("pt") || !Locale.getDefault().getCountry().equalsIgnoreCase("br")){
                currentLocale = langSupported ? (currentLocale + "_" + Locale.getDefault().getCountry()) : (Locale.getDefault().getCountry().equalsIgnoreCase("gb") ? "en_UK" : "en_US");
            }else{
                currentLocale = "pt_PT";
            }
            setLanguage(currentLocale);
        }
        return currentLocale;
    }


    /**
     * Takes the part of getCurrentLocale before the first underscore and falls back to en when
     * that part is not listed. Example: de_AT gives de; en_US gives en through the fallback, since
     * the list holds en_us and en_uk, not en.
     */
    public static String getLanguageCode() {
        if (supportedLanguages.size() == 1) {
            return supportedLanguages.get(0);
        }
        String currLanguage = getCurrentLocale();
        if (currLanguage.equalsIgnoreCase("pt_BR"))
            currLanguage = "pt";
        String splitCurrent[] = currLanguage.split("_");
        if (splitCurrent.length > 0) {
            currLanguage = splitCurrent[0];
        }
        if (!supportedLanguages.contains(currLanguage)) {
            if (supportedLanguages.size() == 1) {
                currLanguage = supportedLanguages.get(0);
            } else {
                currLanguage = "en";
            }
        }
        return currLanguage;
    }

    /**
     * Without a stored version the default is the id DbSchema gives for the language code.
     */
    public static int getOnlineVersion() {
        return getPref("user_prefs_online_version_" + getLanguageCode(), DbSchema.getLanguageId(getLanguageCode()));
    }

    /**
     * Records the device country on first read; an empty stored value is replaced the same way.
     */
    public static String getOriginalCountry() {
        String original = getPref("user_prefs_original_locale_config_country", "");
        if (original.equals("")) {
            savePref("user_prefs_original_locale_config_country", Locale.getDefault().getCountry());
            original = Locale.getDefault().getCountry();
        }
        return original;
    }

    public static String getOriginalLanguage() {
        String original = getPref("user_prefs_original_locale_config_language", "");
        if (original.equals("")) {
            savePref("user_prefs_original_locale_config_language", Locale.getDefault().getLanguage());
            original = Locale.getDefault().getLanguage();
        }
        return original;
    }

    /**
     * Only es and en use the stored region; other languages always get All.
     */
    public static String getSavedRegion() {
        return isSpanishOrEnglish(getLanguageCode()) ? getPref("user_prefs_saved_region", "All") : "All";
    }

    /**
     * Reads the string, decodes it, then parses it by the default's type: String, Float, Integer,
     * Long or Boolean, where 1 means true; any other type yields null. A missing key returns the
     * default's own text, which is left undecoded. A decoding or parsing error overwrites the key
     * with the default and reads again, returning the default.
     */
    public static <T> T getPref(String key, T defaultValue) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("tqg_trueorfalse_user_prefs", Context.MODE_PRIVATE);
        T value;
        // Booleans are looked up and compared in their 1 or 0 form, matching how savePref stores
        // them.
        T defaultInEncrypt = defaultValue instanceof Boolean ? (T) (((boolean) defaultValue) ? "1" : "0") : defaultValue;
        try {
            String savedValue = prefs.getString(key, "" + defaultInEncrypt);
            if (!savedValue.equals("" + defaultInEncrypt)) {
                savedValue = XorCipher.decrypt(savedValue);
            }
            value = defaultValue instanceof String ? (T) savedValue
                    : (defaultValue instanceof Float ? (T) Float.valueOf(Float.parseFloat(savedValue))
                    : (defaultValue instanceof Integer ? (T) Integer.valueOf(Integer.parseInt(savedValue))
                    : (defaultValue instanceof Long ? (T) Long.valueOf(Long.parseLong(savedValue))
                    : (defaultValue instanceof Boolean ? (T) Boolean.valueOf(savedValue.equals("1") ? true : false)
                    : null))));
        } catch (Exception ex) {
            savePref(key, defaultValue);
            value = getPref(key, defaultValue);
        }
        return value;
    }

    /**
     * Reads the plain file written by savePrefLong; a value stored there with another type makes
     * getLong throw ClassCastException, which is caught and the default returned.
     */
    public static long getLongDefault(String key, long defaultValue) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("tqg_trueorfalse_user_prefs_def", Context.MODE_PRIVATE);
        try {
            defaultValue = prefs.getLong(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public static int getSelectedCategory() {
        return getPref("user_prefs_selected_game_category", -1);
    }

    public static String getUserEmail() {
        return getPref("user_prefs_user_email", "");
    }

    public static String getUserFacebookId() {
        return getPref("user_prefs_user_facebook_id", "");
    }

    /**
     * The default is a Long so getPref parses the text as a long.
     */
    public static long getUserId() {
        return getPref("user_prefs_user_id", -1000L);
    }

    /**
     * Logged-in users get their stored name, others the localized you string.
     */
    public static String getDisplayName() {
        if(isLoggedIn())
            return UserPrefs.getPref("user_prefs_user_name", "");
        else
            return App.getStringById(R.string.you);
    }

    public static String getUserPhoto() {
        return getPref("user_prefs_user_photo_", "");
    }

    public static boolean hasFacebookLogin() {
        return !getUserFacebookId().equals("");
    }

    public static boolean isLoggedIn() {
        return getUserId() != -1000;
    }

    /**
     * Expects a bare code such as getLanguageCode returns; values like en_US do not match.
     */
    public static boolean isSpanishOrEnglish(String currLanguage) {
        return currLanguage.equals("es") || currLanguage.equals("en");
    }

    public static boolean isPremium() {
        return getPref("user_prefs_is_premium", false);
    }

    public static String getPremiumYesNo() {
        return isPremium() ? "yes" : "no";
    }
}

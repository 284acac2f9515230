/*
 * Saves the chosen light or dark theme in UserPrefs as its integer code and maps each theme to the
 * colors and drawables the screens use. The color getters resolve a color value through the
 * application context. The icon and background getters return drawable resource ids for the caller
 * to load.
 */
package com.synotor.trueorfalse.data;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.supers.App;

public class ThemeManager {

    public static Theme getSelectedTheme() {
        // With nothing stored, the default code 1 selects DARK.
        return Theme.fromCode(UserPrefs.getPref("theme_manager_selected_theme", 1).intValue());
    }

    public static void setSelectedTheme(Theme theme) {
        UserPrefs.savePref("theme_manager_selected_theme", theme.getCode());
    }

    public enum Theme {
        LIGHT(0),
        DARK(1);

        final int code;

        Theme(int code) {
            this.code = code;
        }

        public static Theme fromCode(int code) {
            // Only 0 maps to LIGHT; any other code, even an unknown one, maps to DARK.
            return code != 0 ? DARK : LIGHT;
        }

        public int getTextColor() {
            return App.getContext().getResources().getColor(this == LIGHT ? R.color.textColorLightTheme : R.color.textColorDarkTheme);
        }

        public int getCode() {
            return code;
        }

        public int getBackgroundColor() {
            return App.getContext().getResources().getColor(this == LIGHT ? R.color.backgroundColorLightTheme : R.color.backgroundColorDarkTheme);
        }

        public int getLaunchScreenBackground() {
            return this == LIGHT ? R.drawable.launchscreen_background_light : R.drawable.launchscreen_background_dark;
        }

        public int getBackIcon() {
            return this == LIGHT ? R.drawable.icon_back_blue : R.drawable.icon_back_grey;
        }

        public int getScreenBackgroundColor() {
            // Resolves the same two colors as getBackgroundColor.
            return App.getContext().getResources().getColor(this == LIGHT ? R.color.backgroundColorLightTheme : R.color.backgroundColorDarkTheme);
        }

        public int getCheckboxDrawable() {
            return this == LIGHT ? R.drawable.checkbox_button_light : R.drawable.checkbox_button;
        }

        public int getPauseIcon() {
            return this == LIGHT ? R.drawable.icon_pause_blue : R.drawable.icon_pause_grey;
        }

        public int getRankingDividerColor() {
            return App.getContext().getResources().getColor(this == LIGHT ? R.color.rankingDividerColorLightTheme : R.color.rankingDividerColorDarkTheme);
        }

        public int getRankingIcon() {
            return this == LIGHT ? R.drawable.icon_ranking_blue : R.drawable.icon_ranking_grey;
        }

        public int getContentColor(boolean forceWhite) {
            // forceWhite overrides the theme; otherwise the theme's text color is used.
            return App.getContext().getResources().getColor(forceWhite ? R.color.white : (this == LIGHT ? R.color.textColorLightTheme : R.color.textColorDarkTheme));
        }

        public int getAccentColor(boolean forceWhite) {
            // The theme is not consulted: the result is white when forced and blue otherwise.
            return App.getContext().getResources().getColor(forceWhite ? R.color.white : R.color.blue);
        }

        public int getStrokeDrawable() {
            return this == LIGHT ? R.drawable.rectangle_stroke_light_theme : R.drawable.rectangle_stroke_dark_theme;
        }

        public int getSettingsItemSelectedColor() {
            return App.getContext().getResources().getColor(this == LIGHT ? R.color.settingsItemSelectedOnLightTheme : R.color.settingsItemSelectedOnDarkTheme);
        }

        public int getSettingsIcon() {
            return this == LIGHT ? R.drawable.icon_settings_blue : R.drawable.icon_settings_grey;
        }

        public int getStatisticsIcon() {
            return this == LIGHT ? R.drawable.icon_statistics_blue : R.drawable.icon_statistics_grey;
        }
    }
}

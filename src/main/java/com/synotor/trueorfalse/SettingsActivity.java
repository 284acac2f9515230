/*
 * Runs the settings screen: sound and music checkboxes, a light/dark theme picker, a flag grid for
 * choosing the language, account controls (login, logout, sign-up, edit user), and buttons to rate
 * the app, send feedback and update questions. onInitViews inflates the layout, routes every
 * button to onClick and both checkboxes to onCheckedChanged, and converts two percent heights to
 * pixels after the first layout. onPreferencesChanged then fills in localized labels, the account
 * section, the checkbox states, the language grid and the theme colors. The suppressListeners
 * field, shared between onPreferencesChanged and onCheckedChanged, stops programmatic checkbox
 * updates from writing preferences back. A rotation rebuilds the screen by calling onInitViews,
 * onPreferencesChanged and onResumed in that order.
 */
package com.synotor.trueorfalse;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.synotor.trueorfalse.model.LanguageRecord;
import com.synotor.trueorfalse.tasks.SpinnerTask;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
    /**
     * True only while onPreferencesChanged copies the stored music and sound flags into the
     * checkboxes. onCheckedChanged returns at once while it is set, so those setChecked calls
     * neither play the prepare sound nor save the same values back.
     */
    boolean suppressListeners = false;

    /**
     * Shows one flag per LanguageRecord and rings the one that matches the current language.
     * Tapping a flag stores a full locale in UserPrefs. The list is kept by reference and sorted
     * in place, so the caller's list is reordered too.
     */
    class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>{
        final ArrayList<LanguageRecord> languages;


        LanguageAdapter(ArrayList<LanguageRecord> languages){
            this.languages = languages;

            // Collections.sort is stable, so records that share a localeCode, such as the two
            // English entries "en" and "en_UK", keep their relative order from the earlier sort in
            // refreshLanguageList.
            Collections.sort(this.languages, new Comparator<LanguageRecord>() {
                @Override
                public int compare(LanguageRecord o1, LanguageRecord o2) {
                    return o1.localeCode.compareToIgnoreCase(o2.localeCode);
                }
            });

            getLayoutInflater();
        }

        /**
         * Decides whether the holder's language is the active one, rings its flag in the theme's
         * selected color if so, and disables it. Otherwise the ring is transparent and the item is
         * enabled. Exceptions are printed and the holder is left as it was.
         */
        private void updateItemState(final LanguageViewHolder holder){
            try{
                if(holder == null || holder.language == null)return;
                String systemLanguage = App.getStringById(R.string.systemLanguage);
                boolean enabled;

                // Non-English entries are active when their localeCode equals the systemLanguage
                // string. English entries all share code "en", so the record name and the saved
                // region pick one. With systemLanguage "en" and region "EN-UK", the "en_UK" entry
                // is ringed and "en" is not. With any other region, "en" is ringed.
                if(!holder.language.localeCode.equals("en")){
                    enabled = holder.language.localeCode.equals(systemLanguage);
                }else{
                    enabled = (holder.language.localeCode.equals(systemLanguage) &&
                            ((holder.language.name.equals("en") && !UserPrefs.getSavedRegion().equals("EN-UK")) ||
                            (holder.language.name.equals("en_UK") && UserPrefs.getSavedRegion().equals("EN-UK"))));
                }
                // Disabling the active item means a disabled view fires no onClick, so tapping the
                // language already in use does nothing.
                holder.flagImage.setEnabled(!enabled);
                holder.itemView.setEnabled(!enabled);

                // A new drawable is built on every update because holders are recycled between
                // records. The stroke width comes from a dimen resource, and the fill is
                // transparent so only the ring shows around the flag.
                GradientDrawable flagBackground = new GradientDrawable();
                flagBackground.setStroke(getResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
                        enabled? ThemeManager.getSelectedTheme().getSettingsItemSelectedColor() : Color.TRANSPARENT);
                flagBackground.setColor(Color.TRANSPARENT);

                holder.flagImage.setBackground(flagBackground);


                // On its first update each holder registers one global layout listener, and the
                // flag keeps it to one. The listener is never removed, so every later layout pass
                // reruns this method. That pass reads whatever record holder.language holds at
                // that moment.
                if(!holder.layoutRetried){
                    holder.layoutRetried = true;
                    holder.flagImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            updateItemState(holder);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        /**
         * Uppercased record names map to a flag drawable. When a name contains an underscore, the
         * part after the first underscore is the country. For example, "EN_UK" gives "UK", which
         * gives flags_uk, and "DE" gives flags_de. Names with no matching case, such as "EN", fall
         * through to flags_us.
         */
        private int getFlagResource(String countryCode){
            int resId;
            String[] pieces = countryCode.split("_");
            if(pieces.length > 1)countryCode = pieces[1];
            switch (countryCode) {
                case "ES":
                    resId = R.drawable.flags_es;
                    break;
                case "FR":
                    resId = R.drawable.flags_fr;
                    break;
                case "IT":
                    resId = R.drawable.flags_it;
                    break;
                case "PT":
                    resId = R.drawable.flags_pt;
                    break;
                case "US":
                    resId = R.drawable.flags_us;
                    break;
                case "UK":
                    resId = R.drawable.flags_uk;
                    break;
                case "DE":
                    resId = R.drawable.flags_de;
                    break;
                default:
                    resId = R.drawable.flags_us;
                    break;
            }
            return resId;
        }

        @Override
        public void onBindViewHolder(@NonNull final LanguageViewHolder holder, int position) {
            final LanguageRecord item = languages.get(position);
            // The record is stored on the holder before updateItemState runs, because that method
            // and the layout listener read holder.language.
            holder.language = item;

            // Uppercasing with Locale.ENGLISH keeps the switch keys independent of the device
            // locale, where case rules can differ, as with the Turkish dotted i.
            holder.flagImage.setImageResource(getFlagResource(item.name.toUpperCase(Locale.ENGLISH)));
            holder.flagImage.setContentDescription(item.title);

            // Applies the ring and enabled state for the newly bound record, replacing whatever
            // the recycled holder showed before.
            updateItemState(holder);
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_language, parent, false);

            return new LanguageViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero items instead of throwing.
            return languages == null ? 0 : languages.size();
        }

        /**
         * Holds the flag view, the bound record, and whether the per-holder layout listener has
         * been attached. The whole item view is the click target.
         */
        class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ImageView flagImage;
            LanguageRecord language;
            boolean layoutRetried = false;

            LanguageViewHolder(View itemView) {
                super(itemView);

                flagImage = itemView.findViewById(R.id.flagImageView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Starts the tap sound, then looks up the record by adapter position, not by
                // holder.language. It logs an analytics event with the language title, decides
                // whether anything changes, and if so saves the expanded locale and resets the App
                // manager.
                SoundManager.prepare();
                try{
                    LanguageRecord item = languages.get(getAdapterPosition());

                    WMAnalyticsManager.Companion.sendEvent("Other Languages", item.title, "-");


                    String locale = item.localeCode;
                    // isChanged is false when the code matches either the current systemLanguage
                    // string or the stored language code. The two English entries are handled
                    // separately: "en" proceeds whenever the region is not "EN-US", and "en_UK"
                    // whenever it is not "EN-UK". This lets a user switch between English variants
                    // that share one code.
                    boolean isChanged = !(locale.equals(App.getStringById(R.string.systemLanguage)) ||
                            locale.equals(UserPrefs.getLanguageCode()));

                    if((item.name.equals("en") && !UserPrefs.getSavedRegion().equals("EN-US")) ||
                            (item.name.equals("en_UK") && !UserPrefs.getSavedRegion().equals("EN-UK")) || isChanged){
                        // Expands the short code to language_COUNTRY, for example "fr" to "fr_FR".
                        // Spanish becomes "es_ES" when the original country is "es" (any case) and
                        // "es_MX" otherwise. Codes with no case here are saved unchanged.
                        switch(locale){
                            case "en":
                                if(item.name.equals("en")){
                                    locale = "en_US";
                                }else{
                                    locale = "en_UK";
                                }
                                break;
                            case "es":
                                if(UserPrefs.getOriginalCountry().equalsIgnoreCase("es"))
                                    locale = "es_ES";
                                else
                                    locale = "es_MX";
                                break;
                            case "fr":
                                locale = "fr_FR";
                                break;
                            case "it":
                                locale = "it_IT";
                                break;
                            case "pt":
                                locale = "pt_PT";
                                break;
                            case "de":
                                locale = "de_DE";
                                break;
                        }
                        //update language code
                        UserPrefs.setLanguage(locale);
                        App.resetManager();

                        // Only Spanish and English locales update the region, using the country
                        // suffix as the second argument. For example, "en_UK" gives "UK" and
                        // "es_MX" gives "MX", since at most one of the two replace calls matches.
                        if(locale.startsWith("es_") || locale.startsWith("en_")){
                            UserPrefs.setRegionFromLocale(locale, locale.replace("es_", "").replace("en_", ""));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * If the grid already has items, it only notifies the adapter, which rebinds every holder and
     * redraws the rings from current preferences. Otherwise it loads languages from the App
     * manager, hides the whole section when there are none, sorts them, installs a new adapter and
     * scrolls to the active entry.
     */
    private void refreshLanguageList(){
        final RecyclerView list = findViewById(R.id.languageGridView);
        //if the adapter already has items, just refresh it
        if(list.getAdapter() != null && list.getAdapter().getItemCount() > 0){
            list.getAdapter().notifyDataSetChanged();
            return;
        }

        // A null result is treated like an empty list, so both cases hide the language container.
        ArrayList<LanguageRecord> languages = App.getManager().getLanguages();

        if(languages == null)languages = new ArrayList<>();
        if(languages.size() == 0) {
            findViewById(R.id.languageContainer).setVisibility(View.GONE);
            return;
        }

        // Sorts by localeCode case-sensitively before the scan below, so the index found here
        // matches the adapter position after its own sort.
        Collections.sort(languages, new Comparator<LanguageRecord>() {
            @Override
            public int compare(LanguageRecord o1, LanguageRecord o2) {
                return o1.localeCode.compareTo(o2.localeCode);
            }
        });
        findViewById(R.id.languageContainer).setVisibility(View.VISIBLE);

        list.setAdapter(new LanguageAdapter(languages));

        //attempt to scroll
        int selectedEntry = 0;
        String systemLanguage = App.getStringById(R.string.systemLanguage);

        // Finds the active entry's index with the same rules as updateItemState and counts the
        // entries before the match. With sorted codes [de, en, en, es, fr] and systemLanguage
        // "es", the loop breaks at index 3. With "en" and region "EN-UK", it passes the "en"
        // record and stops at the "en_UK" record.
        for(LanguageRecord record : languages){
            boolean selected = record.localeCode.equals(systemLanguage);
            if(selected && !record.localeCode.equals("en"))break;
            if(record.localeCode.equals("en")){
                if(selected && ((record.name.equals("en") && !UserPrefs.getSavedRegion().equals("EN-UK")) ||
                        (record.name.equals("en_UK") && UserPrefs.getSavedRegion().equals("EN-UK"))))
                {
                    break;
                }
            }
            selectedEntry++;
        }
        //no selected entry found: stay at the top
        if(selectedEntry == languages.size())selectedEntry = 0;
        list.setFocusable(false);
        if(selectedEntry > 0){
            final int scrollTo = selectedEntry;
            // Posting delays the smooth scroll until the newly set adapter has been laid out.
            // Index 0 needs no scroll.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.smoothScrollToPosition(scrollTo);
                }
            });
        }
    }

    private void openEditUser(){
        SoundManager.prepare();

        Intent i = new Intent(SettingsActivity.this,EditUserActivity.class);
        startActivity(i);
    }

    /**
     * Logged-out users are sent to the login screen. Logged-in users get a yes/no dialog, where
     * yes hides it, starts a SpinnerTask and then logs out, and no only hides it.
     */
    private void handleLoginLogout(){
        SoundManager.prepare();

        if(!UserPrefs.isLoggedIn()){
            Intent i = new Intent(SettingsActivity.this, LoginActivity.class);
            startActivity(i);
        }else{
            ProgressDialogManager.show(this, false);
            ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.logout), App.getStringById(R.string.confirmLogout));
            ProgressDialogManager.addButton(App.getStringById(R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressDialogManager.hideDialog();

                    SoundManager.prepare();
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of queuing on the default serial executor.
                    new SpinnerTask(SettingsActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    UserPrefs.logout();
                }
            }, 1);

            ProgressDialogManager.addButton(App.getStringById(R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressDialogManager.hideDialog();
                    SoundManager.prepare();
                }
            }, 2);
        }
    }


    private void openSignUp(){
        SoundManager.prepare();

        Intent i = new Intent(SettingsActivity.this, SignUpActivity.class);
        startActivity(i);
    }

    /**
     * Only stores the choice in ThemeManager. This method does not repaint the screen itself.
     */
    private void selectTheme(ThemeManager.Theme theme){
        SoundManager.prepare();
        ThemeManager.setSelectedTheme(theme);
    }

    private void updateQuestions(){
        SoundManager.prepare();

        // Hands off to the BaseActivity question sync.
        startQuestionSync(true);
    }

    /**
     * Every listed view is dispatched by id in onClick. The two checkboxes go to onCheckedChanged,
     * which is gated by suppressListeners.
     */
    private void setupClickListeners(){
        findViewById(R.id.pauseButton).setOnClickListener(this);
        findViewById(R.id.loginButton).setOnClickListener(this);
        findViewById(R.id.registerButton).setOnClickListener(this);
        findViewById(R.id.logoutButton).setOnClickListener(this);
        findViewById(R.id.editUserInfoButton).setOnClickListener(this);
        findViewById(R.id.themeOptionLightContainer).setOnClickListener(this);
        findViewById(R.id.themeOptionDarkContainer).setOnClickListener(this);
        findViewById(R.id.rateButton).setOnClickListener(this);
        findViewById(R.id.feedbackButton).setOnClickListener(this);
        findViewById(R.id.updateButton).setOnClickListener(this);
        ((CheckBox)findViewById(R.id.musicCheckBox)).setOnCheckedChangeListener(this);
        ((CheckBox)findViewById(R.id.soundsCheckBox)).setOnCheckedChangeListener(this);
    }

    /**
     * Paints the screen from the selected theme: background, stroked boxes, checkbox drawables,
     * back icon, and label text and background colors. It then redraws the language rings and
     * theme options so their selected-stroke color follows the theme.
     */
    private void applyTheme(){
        final View rootView = findViewById(R.id.activity_main);
        final View headerContainer = findViewById(R.id.topButtonsContainer);
        final View settingsBox = findViewById(R.id.settingsBox);
        final View themeBox = findViewById(R.id.themeBox);
        final View languageBox = findViewById(R.id.languageBox);
        final ImageButton pauseButton = findViewById(R.id.pauseButton);
        final TextView settingsLabel = findViewById(R.id.settingsLabelTextView);
        final TextView usernameLabel = findViewById(R.id.usernameTextView);
        final TextView themeLabel = findViewById(R.id.themeLabelTextView);
        final TextView languageLabel = findViewById(R.id.languaLabelTextView);
        final View cbSounds = findViewById(R.id.soundsCheckBox);
        final View cbMusic = findViewById(R.id.musicCheckBox);

        rootView.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());
        headerContainer.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        settingsBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        themeBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        languageBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        cbSounds.setBackgroundResource(ThemeManager.getSelectedTheme().getCheckboxDrawable());
        cbMusic.setBackgroundResource(ThemeManager.getSelectedTheme().getCheckboxDrawable());

        pauseButton.setImageResource(ThemeManager.getSelectedTheme().getBackIcon());

        settingsLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        usernameLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        settingsLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
        themeLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        themeLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
        languageLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        languageLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        // When called from onPreferencesChanged, the grid has just been filled, so this call takes
        // the notifyDataSetChanged path whenever languages exist.
        refreshLanguageList();
        updateThemeOptions();
    }

    /**
     * Rings the selected theme's image in the theme's selected color and leaves the other ring
     * transparent. It also disables the selected image. With LIGHT, the light image is ringed and
     * disabled while the dark one is plain and enabled. Clicks are handled on the containers, not
     * these images.
     */
    private void updateThemeOptions(){
        boolean isThemeLight = ThemeManager.getSelectedTheme() == ThemeManager.Theme.LIGHT;
        GradientDrawable lightThemeBackground = new GradientDrawable();
        lightThemeBackground.setStroke(getResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
                isThemeLight? ThemeManager.getSelectedTheme().getSettingsItemSelectedColor() : Color.TRANSPARENT);
        lightThemeBackground.setColor(Color.TRANSPARENT);

        GradientDrawable darkThemeBackground = new GradientDrawable();
        darkThemeBackground.setStroke(getResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
                !isThemeLight? ThemeManager.getSelectedTheme().getSettingsItemSelectedColor() : Color.TRANSPARENT);
        darkThemeBackground.setColor(Color.TRANSPARENT);

        findViewById(R.id.themeOptionLightImageView).setBackground(lightThemeBackground);
        findViewById(R.id.themeOptionDarkImageView).setBackground(darkThemeBackground);

        findViewById(R.id.themeOptionLightImageView).setEnabled(!isThemeLight);
        findViewById(R.id.themeOptionDarkImageView).setEnabled(isThemeLight);
    }


    @Override
    protected void onInitViews() {
        // The base setup runs first. The layout from getLayoutId is then inflated before any
        // findViewById call, because the listeners below need those views.
        super.onInitViews();

        setContentView(getLayoutId());

        setupClickListeners();

        // Runs once after the inner container gets a non-zero height. Each of the two containers
        // that measured zero height has its percent height replaced by fixed pixels equal to
        // display height times the percent. For example, 0.1 on a 1920-pixel display gives 192
        // pixels.
        findViewById(R.id.innerScrollViewContainer).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View element = findViewById(R.id.innerScrollViewContainer);
                // Returning before the removal below keeps the listener registered, so it retries
                // on the next layout pass.
                if(element.getHeight() == 0) return;

                if(element.findViewById(R.id.rateFeedbackButtonContainer).getHeight() == 0) {
                    PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) element.findViewById(R.id.rateFeedbackButtonContainer).getLayoutParams();
                    float height = params.getPercentLayoutInfo().heightPercent;

                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);
                    // -1 turns off the percent height so the fixed height is used
                    params.getPercentLayoutInfo().heightPercent = -1.0F;
                    params.height = (int) (size.y * height);

                    element.findViewById(R.id.rateFeedbackButtonContainer).setLayoutParams(params);
                    element.findViewById(R.id.rateFeedbackButtonContainer).invalidate();
                }

                if(element.findViewById(R.id.loginContainer).getHeight() == 0) {
                    PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) element.findViewById(R.id.loginContainer).getLayoutParams();
                    float height = params.getPercentLayoutInfo().heightPercent;

                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);
                    params.getPercentLayoutInfo().heightPercent = -1.0F;
                    params.height = (int) (size.y * height);

                    element.findViewById(R.id.loginContainer).setLayoutParams(params);
                    element.findViewById(R.id.loginContainer).invalidate();
                }
                // Removed here so the pixel conversion happens at most once per inflated layout.
                element.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onPreferencesChanged() {
        // Rewrites every label with App.getStringById, refreshes the account section, syncs the
        // checkboxes without triggering their listeners, and then redraws the language grid and
        // theme.
        super.onPreferencesChanged();

        ((TextView)findViewById(R.id.settingsLabelTextView)).setText(App.getStringById(R.string.settings));
        ((TextView)findViewById(R.id.soundsLabelTextView)).setText(App.getStringById(R.string.soundEffects));
        ((TextView)findViewById(R.id.musicLabelTextView)).setText(App.getStringById(R.string.backgroundMusic));
        ((TextView)findViewById(R.id.themeLightLabelTextView)).setText(App.getStringById(R.string.light));
        ((TextView)findViewById(R.id.themeDarkLabelTextView)).setText(App.getStringById(R.string.dark));
        ((TextView)findViewById(R.id.themeLabelTextView)).setText(App.getStringById(R.string.theme));
        ((TextView)findViewById(R.id.updateButton)).setText(App.getStringById(R.string.updateQuestions));
        ((TextView)findViewById(R.id.languaLabelTextView)).setText(App.getStringById(R.string.language));
        ((TextView)findViewById(R.id.rateButton)).setText(App.getStringById(R.string.rate));
        ((TextView)findViewById(R.id.feedbackButton)).setText(App.getStringById(R.string.feedback));
        ((TextView)findViewById(R.id.loginButton)).setText(App.getStringById(R.string.login));
        ((TextView)findViewById(R.id.registerButton)).setText(App.getStringById(R.string.register));

        findViewById(R.id.pauseButton).setContentDescription(App.getStringById(R.string.back));
        findViewById(R.id.editUserInfoButton).setContentDescription(App.getStringById(R.string.edit));

        // Called here too, so the login/logout section reflects the current user after every
        // preferences refresh, not only on user changes.
        onUserIdChanged();

        suppressListeners = true;

        ((CheckBox)findViewById(R.id.musicCheckBox)).setChecked(UserPrefs.isMusicEnabled());
        ((CheckBox)findViewById(R.id.soundsCheckBox)).setChecked(UserPrefs.isSoundEnabled());

        suppressListeners = false;

        // Fills or refreshes the grid before applyTheme, which refreshes it again along with the
        // theme colors.
        refreshLanguageList();

        applyTheme();
    }

    @Override
    protected void onUserIdChanged() {
        super.onUserIdChanged();

        // Exactly one of the login and logout containers is visible. The name, score and edit
        // button are only updated while logged in.
        boolean isLoggedIn = UserPrefs.isLoggedIn();

        findViewById(R.id.loginContainer).setVisibility(isLoggedIn? View.GONE : View.VISIBLE);
        findViewById(R.id.logoutContainer).setVisibility(isLoggedIn? View.VISIBLE : View.GONE);
        if(isLoggedIn){
            StringUtils.setUsernameText((TextView)findViewById(R.id.usernameTextView), UserPrefs.getDisplayName());
            ((TextView)findViewById(R.id.scoreTextView)).setText(StringUtils.formatNumber(StatsStore.getScore()));
            // When this UserPrefs check returns true, the edit button becomes INVISIBLE rather
            // than GONE, so it keeps its space in the layout.
            findViewById(R.id.editUserInfoButton).setVisibility(UserPrefs.hasFacebookLogin()?View.INVISIBLE:View.VISIBLE);
        }
    }

    /**
     * Builds an ACTION_SEND intent with the subject "game name - feedback". The body starts with
     * blank lines, followed by device, locale, accessibility, app version, database version and
     * user details. Version fields stay "NaN" if lookup fails, and user fields stay "-" when
     * logged out. The intent is shown through a chooser with no title.
     */
    public void sendFeedbackEmail() {
        SoundManager.prepare();

        String message;
        String subject = App.getStringById(R.string.gameName) + " - " + App.getStringById(R.string.feedback);
        String appVersion = "NaN";
        String appCode = "NaN";

        // Each lookup has its own try, so a failure in one leaves the other value intact.
        try{appCode = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;}catch(Exception e){e.printStackTrace();}
        try{appVersion = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;}catch(Exception e){e.printStackTrace();}

        String userId = "-";
        String userName = "-";

        if(UserPrefs.isLoggedIn()){
            userId = "" + UserPrefs.getUserId();
            userName = UserPrefs.getDisplayName();
        }

        // The nine leading newlines leave room above the diagnostic block for the user's own text.
        message = "\n\n\n\n\n\n\n\n\n" +
                "App Name: " + (App.getStringById(R.string.gameName)) + " \nModel: " + (Build.MANUFACTURER) + " (" + Build.MODEL + ") \nSystem Version: " + Build.VERSION.SDK_INT + " \nLanguage: " + Locale.getDefault().getDisplayLanguage() + " \nCountry: " + getResources().getConfiguration().locale.getDisplayCountry() + " \nAccessibility: " +
                (StringUtils.isAccessibilityEnabled()?"YES":"NO") + " \nApp Version: " + appVersion + " (" + appCode + ") \nDB Version: " + UserPrefs.getOnlineVersion() + " \nUser id: " + userId+" \nUser name: " + userName + "\n";

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("vnd.android.cursor.dir/email");
        emailIntent.putExtra("turn_music_off_please", true); //pause music
        startActivity(Intent.createChooser(emailIntent, null));
    }

    /**
     * Opens the store details page for this app's own package through the market URI scheme, with
     * the same music-pause extra as the feedback intent.
     */
    public void openRateApp() {
        SoundManager.prepare();

        final String packageName = getPackageName();
        final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id="+packageName));
        rateIntent.putExtra("turn_music_off_please", true); //pause music
        startActivity(rateIntent);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Ignores the programmatic changes made while onPreferencesChanged syncs the boxes.
        if(suppressListeners)return;

        SoundManager.prepare();

        // Each box saves only its own preference, and the new checked state is stored as given.
        if(compoundButton.getId() == R.id.soundsCheckBox){
            UserPrefs.setSoundEnabled(checked);
        }else if(compoundButton.getId() == R.id.musicCheckBox){
            UserPrefs.setMusicEnabled(checked);
        }
    }

    @Override
    public void onClick(View view) {
        // A null view and unknown ids do nothing. Login and logout share one handler, which checks
        // the login state itself.
        if(view == null)return;

        switch (view.getId()){
            case R.id.pauseButton:
                handleBackPress();
                break;
            case R.id.loginButton:
            case R.id.logoutButton:
                handleLoginLogout();
                break;
            case R.id.registerButton:
                openSignUp();
                break;
            case R.id.themeOptionDarkContainer:
                selectTheme(ThemeManager.Theme.DARK);
                break;
            case R.id.themeOptionLightContainer:
                selectTheme(ThemeManager.Theme.LIGHT);
                break;
            case R.id.updateButton:
                updateQuestions();
                break;
            case R.id.editUserInfoButton:
                openEditUser();
                break;
            case R.id.rateButton:
                openRateApp();
                break;
            case R.id.feedbackButton:
                sendFeedbackEmail();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onBeforeRelayout() {
        // The relayout is bracketed by onPaused here and onResumed at the end of
        // onOrientationChanged.
        onPaused();
    }

    @Override
    protected void onOrientationChanged(boolean isLandscape) {
        // onInitViews re-inflates and rewires a fresh layout. onPreferencesChanged must follow
        // because the new views carry no text, checkbox state, adapter or theme until it runs.
        onInitViews();
        onPreferencesChanged();

        onResumed();
    }

    @Override
    protected int getLayoutId() {
        // The layout that onInitViews inflates, both at startup and on every orientation change.
        return R.layout.activity_settings;
    }
}

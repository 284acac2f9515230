/*
 * Home screen that shows the player's stored score and routes taps to the game, statistics,
 * settings and ranking screens. onInitViews inflates the layout, wires the four buttons to onClick
 * and checks for updates. onPreferencesChanged then fills every label from localized strings,
 * refreshes the score through onUserIdChanged and recolours the views through applyTheme. Each
 * navigation helper calls SoundManager.prepare before leaving the screen. An orientation change
 * repeats the whole setup on a freshly inflated layout.
 */
package com.synotor.trueorfalse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synotor.trueorfalse.data.GameProgress;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    //// START OF BASE ACTIVITY IMPLEMENTATIONS

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // The layout must be inflated before registerClickListeners runs, because findViewById on
        // an empty content view returns null.
        setContentView(getLayoutId());
        registerClickListeners();
        checkForUpdates();
    }

    @Override
    public void onPreferencesChanged() {
        super.onPreferencesChanged();

        ((TextView) findViewById(R.id.yourScoreLabelTextView)).setText(App.getLocalizedString(R.string.yourScore));
        ((TextView) findViewById(R.id.gameNameTextView)).setText(App.getLocalizedString(R.string.gameName));
        ((TextView) findViewById(R.id.quizTextView)).setText(App.getLocalizedString(R.string.quiz));
        ((TextView) findViewById(R.id.playButton)).setText(App.getLocalizedString(R.string.play));
        // These three buttons are ImageButtons (see applyTheme) with no visible text, so only
        // their accessibility descriptions are localized.
        findViewById(R.id.statisticsButton).setContentDescription(App.getLocalizedString(R.string.statistics));
        findViewById(R.id.settingsButton).setContentDescription(App.getLocalizedString(R.string.settings));
        findViewById(R.id.rankingButton).setContentDescription(App.getLocalizedString(R.string.ranking));
        // Re-running the score refresh here makes a language change re-format the score along with
        // the labels.
        onUserIdChanged();
        applyTheme();
    }

    @Override
    protected void onUserIdChanged() {
        // The score is read from StatsStore and formatted each time this runs, so the displayed
        // value follows whichever user is current.
        super.onUserIdChanged();
        ((TextView) findViewById(R.id.scoreValueTextView)).setText(StringUtils.formatScore(StatsStore.getScore()));
    }

    //// END OF BASE ACTIVITY IMPLEMENTATIONS


    //// START OF OTHER CLASS METHODS

    private void startGame() {
        SoundManager.prepare();
        GameProgress.startGame(this);
    }

    private void openRanking() {
        SoundManager.prepare();
        startActivity(new Intent(this, RankingActivity.class));
    }

    private void openStatistics() {
        SoundManager.prepare();
        // StatsActivity takes its input from these static fields. A null rankingUser with
        // firstLoad true is the same pair that RankingActivity passes for the player's own row.
        StatsActivity.firstLoad = true;
        StatsActivity.rankingUser = null;
        startActivity(new Intent(this, StatsActivity.class));
    }

    //// END OF OTHER CLASS METHODS

    private void registerClickListeners() {
        findViewById(R.id.playButton).setOnClickListener(this);
        findViewById(R.id.statisticsButton).setOnClickListener(this);
        findViewById(R.id.settingsButton).setOnClickListener(this);
        findViewById(R.id.rankingButton).setOnClickListener(this);
    }

    private void applyTheme() {
        View rootLayout = findViewById(R.id.activity_main);
        ImageButton rankingButton = (ImageButton) findViewById(R.id.rankingButton);
        ImageButton statisticsButton = (ImageButton) findViewById(R.id.statisticsButton);
        ImageButton settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        TextView yourScoreLabelTextView = (TextView) findViewById(R.id.yourScoreLabelTextView);
        TextView scoreValueTextView = (TextView) findViewById(R.id.scoreValueTextView);
        TextView gameNameTextView = (TextView) findViewById(R.id.gameNameTextView);
        TextView quizTextView = (TextView) findViewById(R.id.quizTextView);

        rootLayout.setBackgroundResource(ThemeManager.getSelectedTheme().getLaunchScreenBackground());

        rankingButton.setImageResource(ThemeManager.getSelectedTheme().getRankingIcon());
        statisticsButton.setImageResource(ThemeManager.getSelectedTheme().getStatisticsIcon());
        settingsButton.setImageResource(ThemeManager.getSelectedTheme().getSettingsIcon());

        yourScoreLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        scoreValueTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        gameNameTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        quizTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
    }


    //// START OF BASE ACTIVITY IMPLEMENTATIONS

    @Override
    public void onClick(View v) {
        if(v == null) {
            return;
        }
        // Each button id maps to one action, and an unknown id falls into the empty default and
        // does nothing.
        switch (v.getId()) {
            case R.id.playButton: {
                startGame();
                break;
            }
            case R.id.statisticsButton: {
                openStatistics();
                break;
            }
            case R.id.settingsButton:{
                openSettings();
                break;
            }
            case R.id.rankingButton:{
                openRanking();
                break;
            }
            default: {}
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the home screen comes to the foreground, the on-game flag stored in UserPrefs
        // is cleared.
        UserPrefs.setOnGame(false);
    }

    @Override
    protected void onBeforeRelayout() {
        // Pauses before the relayout so that onOrientationChanged can end with onResumed and keep
        // pause and resume paired.
        onPaused();
    }

    @Override
    protected void onOrientationChanged(boolean isLandscape) {
        // onInitViews inflates a new layout whose views have no listeners, text or colours yet, so
        // onPreferencesChanged must follow before the screen is usable.
        onInitViews();
        onPreferencesChanged();
        onResumed();
    }

    //// END OF BASE ACTIVITY IMPLEMENTATIONS
}

/*
 * Displays a player's statistics. The static firstLoad and rankingUser are passed into a new
 * PlayerStats model, whose formatted texts fill the value labels. The correct-to-total ratio
 * drives an accuracy percentage and a two-slice pie chart. The model and views are built in
 * onInitViews and rebuilt on each onResume while firstLoad is true. onPreferencesChanged sets the
 * localized labels and applies theme colours, and the pause button acts as back.
 */
package com.synotor.trueorfalse;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.synotor.trueorfalse.api.ranking.RankingUser;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.model.ScoreStat;
import com.synotor.trueorfalse.model.PlayerStats;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class StatsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read here but never assigned in this class; it is passed unchanged to every PlayerStats
     * built.
     */
    public static RankingUser rankingUser;
    /**
     * Never changed in this class, so while it stays true each onResume rebuilds the model and
     * replays the chart animation.
     */
    public static boolean firstLoad = true;

    /**
     * Replaced as a whole on each rebuild rather than updated in place.
     */
    PlayerStats statsModel;

    /**
     * Needs the layout set and statsModel built. Fastest and slowest game times go through
     * StringUtils.formatDuration; the other values use the model's own text getters.
     */
    @SuppressLint("SetTextI18n")
    private void populateStats() {
        ((TextView)findViewById(R.id.scoreTextView)).setText(statsModel.getScoreText());
        ((TextView)findViewById(R.id.wrongAnswersValueTextView)).setText(statsModel.getWrongText());
        ((TextView)findViewById(R.id.correctAnswersValueTextView)).setText(statsModel.getCorrectText());
        ((TextView)findViewById(R.id.gamesPlayedValueTextView)).setText(statsModel.getTotalGamesText());
        ((TextView)findViewById(R.id.questionsAnsweredValueTextView)).setText(statsModel.getTotalQuestionsText());
        ((TextView)findViewById(R.id.fastestGameValueTextView)).setText(StringUtils.formatDuration(statsModel.getFastestGameTime()));
        ((TextView)findViewById(R.id.slowestGameValueTextView)).setText(StringUtils.formatDuration(statsModel.getSlowestGameTime()));
        ((TextView)findViewById(R.id.bestGameValueTextView)).setText(statsModel.getBestScoreText());
        ((TextView)findViewById(R.id.worstGameValueTextView)).setText(statsModel.getWorstScoreText());

        // The percentage is the ratio times 100, rounded: a ratio of 0.756 shows as "76%".
        ScoreStat stat = new ScoreStat(statsModel.getCorrectValue(), statsModel.getTotalQuestionsValue());
        TextView accuracyLabel = (TextView)findViewById(R.id.accuracyLabel);
        accuracyLabel.setText(Math.round(stat.getRatio() * 100) + "%");

        // Set up as a static, non-interactive ring and hidden from accessibility services; the
        // same value is given as text in accuracyLabel.
        PieChart mPieChart = (PieChart) findViewById(R.id.accuracyChart);

        mPieChart.setDrawCenterText(false);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.TRANSPARENT);
        mPieChart.setDrawSliceText(false);
        mPieChart.getLegend().setEnabled(false);
        mPieChart.setDescription(null);

        mPieChart.setTransparentCircleColor(Color.WHITE);
        // Both radii are percentages of the chart radius, so the coloured ring is the outer 30
        // percent.
        mPieChart.setHoleRadius(70.0F);
        mPieChart.setTransparentCircleRadius(70.0F);

        mPieChart.setRotationEnabled(false);
        mPieChart.setTouchEnabled(false);
        mPieChart.setFocusable(false);
        mPieChart.setFocusableInTouchMode(false);
        mPieChart.setFocusableInTouchMode(false);
        mPieChart.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // The two slices are ratio and 1 - ratio, which sum to 1: a ratio of 0.75 gives a green
        // three-quarter arc and a red quarter.
        List<PieEntry> yVals1 = new ArrayList<>();
        yVals1.add(new PieEntry(stat.getRatio(), 0));
        yVals1.add(new PieEntry(1 - stat.getRatio(), 1));

        PieDataSet dataSet = new PieDataSet(yVals1, stat.getLabel());
        dataSet.setSliceSpace(0);
        // Colours apply in entry order, so green is the correct share and red the rest.
        dataSet.setColors(new int[] {getResources().getColor(R.color.green), getResources().getColor(R.color.red)});
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);

        mPieChart.setData(data);
        mPieChart.invalidate();

        // Replays a 1.5-second sweep each time populateStats runs, including on every rebuild from
        // onResume.
        mPieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Order matters: onPreferencesChanged sets labels and theme before the values are filled in.
     * Binding the button again just replaces the same listener.
     */
    private void initStats() {
        bindPauseButton();
        onPreferencesChanged();
        populateStats();
    }

    private void bindPauseButton() {
        findViewById(R.id.pauseButton).setOnClickListener(this);
    }

    /**
     * Colours are taken from the theme selected at call time. accuracyLabel gets only a text
     * colour, while the other labels also get the screen background colour.
     */
    private void applyStatsTheme() {
        View mainContainer = findViewById(R.id.activity_main);
        View topButtonsContainer = findViewById(R.id.topButtonsContainer);
        View scoreBox = findViewById(R.id.scoreBox);
        View statisticsBox = findViewById(R.id.statisticsBox);

        ImageButton pauseButton = (ImageButton)findViewById(R.id.pauseButton);

        TextView scoreLabel = (TextView)findViewById(R.id.scoreLabelTextView);
        TextView statisticsLabel = (TextView)findViewById(R.id.statisticsLabelTextView);

        TextView wrongAnswersLabel = (TextView)findViewById(R.id.wrongAnswersLabelTextView);
        TextView correctAnswerLabel = (TextView)findViewById(R.id.correctAnswersLabelTextView);
        TextView accuracyLabel = (TextView)findViewById(R.id.accuracyLabel);
        TextView gamesPlayedLabel = (TextView)findViewById(R.id.gamesPlayedLabelTextView);
        TextView questionsAnsweredLabel = (TextView)findViewById(R.id.questionsAnsweredLabelTextView);
        TextView fastestGameLabel = (TextView)findViewById(R.id.fastestGameLabelTextView);
        TextView slowestGameLabel = (TextView)findViewById(R.id.slowestGameLabelTextView);
        TextView bestGameLabel = (TextView)findViewById(R.id.bestGameLabelTextView);
        TextView worstGameLabel = (TextView)findViewById(R.id.worstGameLabelTextView);

        mainContainer.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());

        topButtonsContainer.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        scoreBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        statisticsBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());

        pauseButton.setImageResource(ThemeManager.getSelectedTheme().getPauseIcon());

        scoreLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        scoreLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        statisticsLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        statisticsLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        wrongAnswersLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        wrongAnswersLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        correctAnswerLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        correctAnswerLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        accuracyLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());

        gamesPlayedLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        gamesPlayedLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        questionsAnsweredLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        questionsAnsweredLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        fastestGameLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        fastestGameLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        slowestGameLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        slowestGameLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        bestGameLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        bestGameLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());

        worstGameLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        worstGameLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        setContentView(getLayoutId());
        bindPauseButton();

        // The model reflects the static fields as they are when the views are built.
        statsModel = new PlayerStats(firstLoad, rankingUser);
        initStats();
    }

    @Override
    public void onPreferencesChanged() {
        super.onPreferencesChanged();
        ((TextView)findViewById(R.id.scoreLabelTextView)).setText(App.getLocalizedString(R.string.score));
        ((TextView)findViewById(R.id.statisticsLabelTextView)).setText(App.getLocalizedString(R.string.statistics));
        ((TextView)findViewById(R.id.wrongAnswersLabelTextView)).setText(App.getLocalizedString(R.string.wrongAnswers));
        ((TextView)findViewById(R.id.correctAnswersLabelTextView)).setText(App.getLocalizedString(R.string.correctAnswer));
        ((TextView)findViewById(R.id.gamesPlayedLabelTextView)).setText(App.getLocalizedString(R.string.gamesPlayed));
        ((TextView)findViewById(R.id.questionsAnsweredLabelTextView)).setText(App.getLocalizedString(R.string.questionsAnswered));
        ((TextView)findViewById(R.id.fastestGameLabelTextView)).setText(App.getLocalizedString(R.string.fastestGame));
        ((TextView)findViewById(R.id.slowestGameLabelTextView)).setText(App.getLocalizedString(R.string.slowestGame));
        ((TextView)findViewById(R.id.bestGameLabelTextView)).setText(App.getLocalizedString(R.string.bestGame));
        ((TextView)findViewById(R.id.worstGameLabelTextView)).setText(App.getLocalizedString(R.string.worstGame));

        applyStatsTheme();
    }

    @Override
    protected void onUserIdChanged() {
        super.onUserIdChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_statistics;
    }

    @Override
    public void onClick(View view) {
        // Only the pause button is handled; other ids fall through the switch unchanged.
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.pauseButton:
                handleBackPress();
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
        // Rebuilding here picks up changes to the static fields or stored stats since the activity
        // was last shown.
        if (firstLoad) {
            statsModel = new PlayerStats(true, rankingUser);
            initStats();
        }
    }

    @Override
    protected void onBeforeRelayout() {
        onPaused();
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        onInitViews();
        onPreferencesChanged();
        onResumed();
    }
}

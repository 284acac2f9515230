/*
 * Runs one ten-question true/false round: each question is revealed by a chain of fade steps, then
 * a 20-second clock runs and the player taps the True or False box. The clock is a 10 ms handler
 * loop that measures elapsed time against a start time kept in UserPrefs. Pausing saves the moment
 * of the pause, and resuming moves the start time forward by the length of the pause. An answer is
 * checked one second after the tap, scored from the time used, and after a short reveal the next
 * question loads, or the round ends with stats, optionally an interstitial ad, and the final
 * screen. The flags inputEnabled, timerRunning, paused, quitting and timeExpired coordinate the
 * timer, taps and dialogs, while GameProgress holds the score and question index.
 */
package com.synotor.trueorfalse;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;
import com.synotor.trueorfalse.data.GameProgress;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.ads.AdManager;
import com.synotor.trueorfalse.database.QuestionDatabase;
import com.synotor.trueorfalse.model.Question;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;
import com.synotor.trueorfalse.ui.animation.ScaleInOutAnimator;
import com.synotor.trueorfalse.dialog.PauseDialog;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.HashMap;
import java.util.Map;

public class GameActivity extends BaseActivity implements View.OnClickListener, PauseDialog.PauseHost, AdManager.InterstitialCallback {

    /**
     * When true, the next onResumed clears the flag and rebuilds the UI for the current question.
     */
    public static boolean needsReload = false;

    /**
     * Gives PauseDialog the activity it is shown in.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    View questionView, answerView, trueBoxView, falseBoxView;
    ProgressBar timerBar;
    /**
     * Gates taps, the back key and the pause button. It is false during the reveal animations,
     * while an answer is being shown and while paused, and tickTimer skips its progress update
     * while it is false.
     */
    boolean inputEnabled = false;
    /**
     * Caches the question on screen. loadNextQuestionUi refreshes it, and getCurrentQuestion fills
     * it lazily.
     */
    Question currentQuestion = null;
    /**
     * Set when the player quits from the pause dialog. It sends checkAnswer down the wrong-answer
     * path and blocks stats and the final screen.
     */
    boolean quitting = false;
    /**
     * Set by tickTimer when the bar reaches zero, so that checkAnswer treats the answer as wrong.
     */
    boolean timeExpired = false;
    long timeLimitMs = 20000L;
    /**
     * Seconds left at the last tick, for example 12.5. checkAnswer turns it back into milliseconds
     * used.
     */
    float remainingSeconds = 0;

    /**
     * The clock counts only while timerRunning is true and paused is false; see isTimerActive.
     */
    private boolean timerRunning = false;
    private boolean paused = false;
    /**
     * All delayed steps and timer ticks go through this handler, so onDestroy can cancel them
     * together.
     */
    private Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops the tick loop and any pending check, vibrate or continue runnables on uiHandler so
     * they cannot touch views after destruction.
     */
    @Override
    public void onDestroy() {
        timerRunning = false;
        paused = false;
        inputEnabled = false;
        uiHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question;
    }

    /**
     * Rebuilds the whole screen. It also runs on orientation change.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onInitViews() {
        setContentView(getLayoutId());

        // The timer bar must be found before loadNextQuestionUi. On the first question the reveal
        // chain calls resetTimer synchronously, and that call uses timerBar.
        initTimerBar();
        bindClickListeners();
        loadNextQuestionUi();

        TextView scoreValueTextView = (TextView) findViewById(R.id.scoreValueTextView);
        scoreValueTextView.setText(StringUtils.formatScore(GameProgress.score));

        // If no round is in progress, GameProgress is asked to show results instead of leaving
        // this screen idle.
        if (!GameProgress.inGame) {
            GameProgress.showResults(this);
        }
    }

    /**
     * Re-applies the localized labels and the theme. onOrientationChanged calls it after the views
     * are rebuilt.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onPreferencesChanged() {
        super.onPreferencesChanged();
        ((TextView) findViewById(R.id.timeLabelTextView)).setText(App.getStringById(R.string.time));
        ((TextView) findViewById(R.id.answerLabelTextView)).setText(App.getStringById(R.string.answer));
        ((TextView) findViewById(R.id.trueLabelTextView)).setText(App.getStringById(R.string.trueLabel));
        ((TextView) findViewById(R.id.falseLabelTextView)).setText(App.getStringById(R.string.falseLabel));

        findViewById(R.id.pauseButton).setContentDescription(App.getStringById(R.string.back));
        applyTheme();
    }

    /**
     * Taps count only while input is enabled and the tapped box is still enabled, so a second tap
     * on the same or the other box is ignored.
     */
    private void onAnswerTapped(View tappedBox) {
        if (inputEnabled && tappedBox.isEnabled()) {

            SoundManager.playEffect(SoundManager.SoundEffect.SOUND_SELECT_ANSWER);
            // pauseTimer runs first while the clock is still active. Clearing both flags
            // afterwards leaves paused false, so a later resumeTimer returns early and the clock
            // stays stopped for this question.
            pauseTimer();

            inputEnabled = false;
            timerRunning = false;
            paused = false;
            tappedBox.setEnabled(false);
            ProgressDialogManager.hideDialog();

            // The answer is true exactly when the tapped view is the True box.
            onAnswerSelected(tappedBox.getId() == R.id.trueBox);
        }
    }

    /**
     * Runs step n of the question reveal. Step 1 fades out the old question, answer and selection
     * containers over 300 ms. Step 2 waits 300 ms. Steps 3 to 6 fade in the question, the answer,
     * the True container and the False container for 100 ms each. Each step ends in
     * advanceAnimationStep(step), which starts step n+1, and the end of step 6 starts the clock.
     */
    private void runAnimationStep(final int step) {
        Animation animation = null;

        switch (step) {
            case 1:
                int questionAlpha;
                int answerAlpha;
                int argb;

                final View trueSelection = findViewById(R.id.trueInnerContainer);
                final View falseSelection = findViewById(R.id.falseInnerContainer);

                // The first question has no previous text to fade out, so the views are made
                // transparent at once and the chain moves straight to the text swap.
                if (GameProgress.currentIndex == 0) {

                    questionAlpha = 0;
                    answerAlpha = 0;

                    // Text views are faded through the alpha of their text colour rather than the
                    // view alpha, so their backgrounds stay visible. The fade-in steps raise that
                    // alpha back up.
                    int questionColor = ((TextView) questionView).getCurrentTextColor();
                    argb = Color.argb(questionAlpha, Color.red(questionColor), Color.green(questionColor), Color.blue(questionColor));
                    ((TextView) questionView).setTextColor(argb);

                    int answerColor = ((TextView) answerView).getCurrentTextColor();
                    argb = Color.argb(answerAlpha, Color.red(answerColor), Color.green(answerColor), Color.blue(answerColor));
                    ((TextView) answerView).setTextColor(argb);

                    trueSelection.setAlpha(0);
                    falseSelection.setAlpha(0);

                    resetAnswerButtons();

                    advanceAnimationStep(step);

                    return;
                }

                // A single animation changes all four views; it only needs one host view to run
                // on.
                animation = new FadeOutAnimation(questionView, answerView, trueSelection, falseSelection);
                animation.setDuration(300);
                break;

            case 2:
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        advanceAnimationStep(step);
                    }
                }, 300);
                return;

            case 3:
                animation = new FadeInAnimation(questionView);
                animation.setDuration(100);
                break;

            case 4:
            case 5:
            case 6:
                // Step 4 fades in the answer text, step 5 the True container and step 6 the False
                // container.
                View viewToAnimate = step == 4 ? answerView :
                        (step == 5 ? findViewById(R.id.trueInnerContainer) :
                                findViewById(R.id.falseInnerContainer));

                animation = new FadeInAnimation(viewToAnimate);
                animation.setDuration(100);
                break;
        }

        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    advanceAnimationStep(step);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });

            // Every step's animation runs on questionView, whichever views it changes, because
            // applyTransformation works on its own view list.
            questionView.startAnimation(animation);
        }
    }

    /**
     * Step 1 comes after the fade-out. It refills the timer bar, restores the answer boxes and
     * swaps in the new text before any fade-in starts. Steps 2 to 5 move on to the next step, and
     * step 6 starts the question timer.
     */
    private void advanceAnimationStep(int step) {
        switch (step) {
            case 1:
                resetTimer();
                resetAnswerButtons();
                // showQuestionText always returns true, so the chain always continues.
                if (showQuestionText())
                    runAnimationStep(step + 1);
                break;

            default:
                if (step <= 5)
                    runAnimationStep(step + 1);
                else
                    startQuestionTimer();
                break;
        }
    }

    /**
     * Puts the current question and the answer chosen by pickAnswer into the two text views.
     */
    private boolean showQuestionText() {
        ((TextView) findViewById(R.id.questionTextView)).setText(this.getCurrentQuestion().questionText);
        ((TextView) findViewById(R.id.answerTextView)).setText(this.getCurrentQuestion().pickAnswer());
        return true;
    }

    /**
     * Both values reach the same code in finishQuestion. The wrong-answer value also triggers the
     * accessibility dialog.
     */
    private enum NextStep {
        NEXT_QUESTION_WITH_RIGHT_ANSWER,
        NEXT_QUESTION_WITH_WRONG_ANSWER
    }

    /**
     * Reached one second after a tap through onAnswerSelected, or directly with false from
     * tickTimer when time runs out. Quitting, expired time or a wrong answer all go to
     * showWrongAnswer.
     */
    public void checkAnswer(boolean answerIsTrue) {
        try {
            disableAnswerButtons();
            if (quitting || timeExpired || !getCurrentQuestion().checkAnswer(answerIsTrue)) {
                SoundManager.playEffect(SoundManager.SoundEffect.SOUND_WRONG_ANSWER);
                showWrongAnswer(answerIsTrue, true);
                return;
            }
            final String correctAnswerText = this.getCurrentQuestion().correctAnswer;
            SoundManager.playEffect(SoundManager.SoundEffect.SOUND_CORRECT_ANSWER);

            View chosenBox = findViewById(getResources().getIdentifier(getBoxResName(answerIsTrue ? 1 : 2), "id", getPackageName()));
            // Milliseconds used, for example 20000 - 12.5 * 1000 = 7500. Scaling by 20000 /
            // timeLimitMs leaves 7500 unchanged while the limit is 20000. The result goes with the
            // question index to StatsStore.scoreFromTime.
            final float timeUsed = timeLimitMs - remainingSeconds * 1000;
            long answerPoints = StatsStore.scoreFromTime(timeUsed * 20000.0F / timeLimitMs, GameProgress.currentIndex);

            final TextView pointsToAdd = (TextView) findViewById(R.id.animatedPointsTextView);
            final TextView scoreTextView = (TextView) findViewById(R.id.scoreValueTextView);

            // Adds the offsets of the box and its three ancestors, which gives the box position in
            // its fourth ancestor. The start point is only right while the layout keeps that
            // nesting depth.
            float startPosX = chosenBox.getX() + ((ViewGroup) chosenBox.getParent()).getX() + ((ViewGroup) chosenBox.getParent().getParent()).getX() + ((ViewGroup) chosenBox.getParent().getParent().getParent()).getX();
            float startPosY = chosenBox.getY() + ((ViewGroup) chosenBox.getParent()).getY() + ((ViewGroup) chosenBox.getParent().getParent()).getY() + ((ViewGroup) chosenBox.getParent().getParent().getParent()).getY();

            float yOfPointsToAddParent = ((ViewGroup) pointsToAdd.getParent()).getY();

            float yOfScoreTextViewParent = scoreTextView.getY() + ((ViewGroup) scoreTextView.getParent()).getY();
            // This is the score label's y relative to the parent of the floating points label, and
            // it is negative when the score sits above it. The animation ends half the score
            // label's height below that, centred horizontally in the parent.
            float yDiff = 0 - (yOfPointsToAddParent - yOfScoreTextViewParent);

            float endPosY = yDiff + scoreTextView.getHeight() / 2;

            float endPosX = (((ViewGroup) pointsToAdd.getParent()).getWidth() - pointsToAdd.getWidth()) / 2.0f;

            // Centres the floating label over the chosen box. Both the width difference and the
            // height difference use integer division.
            startPosX += (chosenBox.getWidth() - pointsToAdd.getWidth()) / 2;
            startPosY += (chosenBox.getHeight() - pointsToAdd.getHeight()) / 2;

            pointsToAdd.setText(StringUtils.formatScore(answerPoints));
            pointsToAdd.setX(startPosX);
            pointsToAdd.setY(startPosY);

            pointsToAdd.setAlpha(1);
            pointsToAdd.invalidate();
            // The points fly to the score label over one second and fade to 0.4. On end or cancel,
            // the score label flips around X and is set from GameProgress.score, which is read
            // after GameProgress.onAnswer at the end of this method has already run.
            pointsToAdd.animate().setDuration(1000).x(endPosX).y(endPosY).alpha(0.4f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ObjectAnimator flipX = ObjectAnimator.ofFloat(scoreTextView, "rotationX", 0, 180, 0);

                    flipX.setDuration(300);
                    flipX.start();

                    scoreTextView.setText(StringUtils.formatScore(GameProgress.score));
                    pointsToAdd.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    ObjectAnimator flipX = ObjectAnimator.ofFloat(scoreTextView, "rotationX", 0, 180, 0);

                    flipX.setDuration(300);
                    flipX.start();

                    scoreTextView.setText(StringUtils.formatScore(GameProgress.score));
                    pointsToAdd.setAlpha(0);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();

            // The tick icon on the side of the chosen answer is shown.
            final View correctImageView = findViewById(answerIsTrue ? R.id.correctImageView : R.id.correctRightImageView);
            correctImageView.setVisibility(View.VISIBLE);

            YoYo.with(new ScaleInOutAnimator(0, 1.2f, 500))
                    .playOn(correctImageView);

            // delayed by 200 ms
            correctImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.answerLabelTextView)).setText(App.getStringById(R.string.correctAnswer));
                    ((TextView) GameActivity.this.answerView).setText(correctAnswerText);
                }
            }, 200);

            // Clearing both flags keeps resumeTimer from restarting the clock during the reveal.
            timerRunning = false;
            paused = false;
            App.getManager().recordAnswer(this.currentQuestion, QuestionDatabase.AnswerResult.CORRECT);

            final Runnable continueAction = new Runnable() {
                @Override
                public void run() {
                    continueWithResult(NextStep.NEXT_QUESTION_WITH_RIGHT_ANSWER);
                }
            };

            Runnable vibrateAction = new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.isVibrationEnabled())
                        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                }
            };

            // Vibrates at 500 ms if enabled and moves on at 1800 ms. Both are on uiHandler, so
            // onDestroy cancels them.
            uiHandler.postDelayed(vibrateAction, 500);

            uiHandler.postDelayed(continueAction, 1800);

            // The second value is elapsed milliseconds as shown by the bar, for example progress
            // 12500 gives 7500.
            GameProgress.onAnswer(answerPoints, 20000L - timerBar.getProgress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cross on the chosen side only for a real wrong tap. On quit or timeout both
     * buttons are dimmed to 0.3 instead. The correct answer still replaces the shown answer 200 ms
     * later.
     */
    private void showWrongAnswer(final boolean answerIsTrue, boolean declareAsWrong) {
        boolean showCrossIcon = !quitting && !timeExpired;
        final String correctAnswerText;
        try {
            correctAnswerText = this.getCurrentQuestion().correctAnswer;
            final View wrongImageView = findViewById(answerIsTrue ? R.id.incorrectImageView : R.id.incorrectRightImageView);

            if (showCrossIcon) {
                wrongImageView.setVisibility(View.VISIBLE);

                YoYo.with(new ScaleInOutAnimator(0, 1.2f, 500))
                        .playOn(wrongImageView);
            } else {
                findViewById(R.id.falseButton).setAlpha(0.3f);
                findViewById(R.id.trueButton).setAlpha(0.3f);
            }

            wrongImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.answerLabelTextView)).setText(App.getStringById(R.string.correctAnswer));
                    ((TextView) answerView).setText(correctAnswerText);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        timerRunning = false;
        paused = false;
        // A quit is not counted in the question stats.
        if (!quitting)
            StatsStore.addQuestions(1, -1);

        final Runnable continueAction = new Runnable() {
            @Override
            public void run() {
                continueWithResult(NextStep.NEXT_QUESTION_WITH_WRONG_ANSWER);
            }
        };

        Runnable vibrateAction = new Runnable() {
            @Override
            public void run() {
                if (UserPrefs.isVibrationEnabled())
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
            }
        };

        // Vibrates twice, at 500 ms and 1100 ms. The continue runs at 1800 ms after a cross, or at
        // 1200 ms after a quit or timeout.
        uiHandler.postDelayed(vibrateAction, 500);
        uiHandler.postDelayed(vibrateAction, 1100);

        long delay = showCrossIcon ? 800 : 200;
        uiHandler.postDelayed(continueAction, delay + 1000);

        // Records zero points with the elapsed milliseconds read from the timer bar.
        GameProgress.onAnswer(0, 20000L - timerBar.getProgress());
    }

    /**
     * The normal path after an answer reveal, always without forcing.
     */
    public void continueWithResult(NextStep nextStep) {
        finishQuestion(nextStep, false);
    }

     /**
      * With accessibility on, a wrong answer first opens a dialog that spells out the correct
      * answer. Its OK button re-enters with forceNext true to skip the dialog. Otherwise the next
      * question loads while the index is below 10, or else the round ends.
      */
     public void finishQuestion(final NextStep nextStep, boolean forceNext) {

        if (!forceNext && nextStep == NextStep.NEXT_QUESTION_WITH_WRONG_ANSWER && StringUtils.isAccessibilityEnabled()) {
            ProgressDialogManager.show(this, true);
            ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.correctAnswer),
                    App.getStringById(R.string.correctAnswer) + " " + getCurrentQuestion().correctAnswer);

            ProgressDialogManager.addButton(App.getStringById(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundManager.prepare();
                            ProgressDialogManager.hideDialog();
                            finishQuestion(nextStep, true);
                        }
                    }
                    , 1);

            return;
        }

        switch (nextStep) {
            case NEXT_QUESTION_WITH_RIGHT_ANSWER:
            case NEXT_QUESTION_WITH_WRONG_ANSWER:
                break;
        }

        try {
            // The index runs 0 to 9 for the ten questions shown as "n/10".
            if (GameProgress.currentIndex < 10) {
                loadNextQuestionUi();
                return;
            }

            GameProgress.reportStats();

            WMAnalyticsManager.Companion.logLevelEnd("Normal", (int) GameProgress.score, true, false, null);

            // Premium players go straight to the final screen. If AdManager.show returns false,
            // the final screen opens now; if it returns true, onAdClosed opens it later.
            if (UserPrefs.isPremium())
                openFinalScreen();
            else if (!AdManager.show(this))
                runIfNotNull(new Runnable() {
                    @Override
                    public void run() {
                        openFinalScreen();
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The startActivity override hides any dialog and pauses the clock before launching. finish()
     * removes the game from the back stack.
     */
    private void openFinalScreen() {
        Intent intent = new Intent(this, FinalScreenActivity.class);
        startActivity(intent);
        finish();
    }

    private void runIfNotNull(Runnable runnable) {
        if (runnable != null)
            runnable.run();
    }

    private boolean isTimerActive() {
        return this.timerRunning && !this.paused;
    }

    /**
     * Marks the chosen box with the standby stroke and dims the other button, then checks the
     * answer after one second. The clock has already been stopped by onAnswerTapped.
     */
    public void onAnswerSelected(final boolean answerIsTrue) {
        disableAnswerButtons();

        int answerViewRes = answerIsTrue ? R.id.trueBox : R.id.falseBox;
        findViewById(answerViewRes).setBackgroundResource(R.drawable.rectangle_stroke_answer_standby);

        int remainingButton = answerIsTrue ? R.id.falseButton : R.id.trueButton;
        findViewById(remainingButton).setAlpha(0.3f);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAnswer(answerIsTrue);
            }
        }, 1000);
    }

    /**
     * Logs the round as ended early, with the 1-based question number under "Left on ", then
     * closes without the final screen.
     */
    private void endGameEarly() {
        Map<String, String> params = new HashMap();
        params.put("Left on ", "" + (GameProgress.currentIndex + 1));

        WMAnalyticsManager.Companion.logLevelEnd("Normal", (int) GameProgress.score, false, true, params);

        finish();
    }

    /**
     * CLOSE gives input back and resumes the clock that handleBackPress paused. QUIT sets quitting
     * and always ends the game early. For non-premium players an ad may be shown first, and its
     * later onAdClosed opens nothing because quitting is set.
     */
    @Override
    public void onPauseClosed(PauseDialog.CloseReason reason) {
        switch (reason) {
            case CLOSE:
                this.inputEnabled = true;
                resumeTimer();
                break;
            case QUIT:
                quitting = true;

                if (!UserPrefs.isPremium() && !AdManager.show(this)) {
                    runIfNotNull(new Runnable() {
                        @Override
                        public void run() {
                            endGameEarly();
                        }
                    });
                    return;
                }

                endGameEarly();
                break;
        }
    }

    /**
     * In multi-window mode the game stays visible, so the clock keeps running. Otherwise it is
     * paused.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPaused() {
        super.onPaused();

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (isInMultiWindowMode()))
            return;

        pauseTimer();
    }

    /**
     * Reloads the question if needsReload was set. If an ad closed while the activity was not
     * resumed, the final screen check runs instead, and the clock is not resumed.
     */
    @Override
    protected void onResumed() {
        super.onResumed();

        if (needsReload) {
            needsReload = false;
            loadNextQuestionUi();
        }

        if (pendingResume) {
            pendingResume = false;
            showFinalScreenIfDone();
            return;
        }

        resumeTimer();
    }

    // Multi-touch events are swallowed
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return event.getPointerCount() > 1 || super.dispatchTouchEvent(event);
    }

    /**
     * Back is ignored while input is disabled, for example during the reveal, the answer check or
     * an open pause dialog.
     */
    @Override
    public void onBackPressed() {
        if (this.inputEnabled)
            handleBackPress();
    }

    /**
     * The pause button opens the pause dialog, and the two boxes submit an answer. Nothing happens
     * while input is disabled.
     */
    @Override
    public void onClick(View view) {
        if (view != null && this.inputEnabled)
            switch (view.getId()) {
                case R.id.pauseButton:
                    handleBackPress();
                    return;
                case R.id.trueBox:
                case R.id.falseBox:
                    onAnswerTapped(view);
                    return;
                default:
                    return;
            }
    }

    /**
     * Prepares the screen for the question at GameProgress.currentIndex and starts the reveal
     * chain. Views are looked up again because onInitViews may have rebuilt the layout. For
     * example, index 3 gives the label "… 4/10".
     */
    @SuppressLint("SetTextI18n")
    private void loadNextQuestionUi() {
        inputEnabled = false;
        currentQuestion = GameProgress.getCurrentQuestion();

        TextView answerLabelTextView = (TextView) findViewById(R.id.answerLabelTextView);
        answerLabelTextView.setText(App.getStringById(R.string.answer));

        TextView animatedPointsTextView = (TextView) findViewById(R.id.animatedPointsTextView);
        animatedPointsTextView.setAlpha(0);

        animatedPointsTextView.invalidate();

        TextView questionNumberTextView = (TextView) findViewById(R.id.questionLabelTextView);
        questionNumberTextView.setText(App.getStringById(R.string.question) + " " + (GameProgress.currentIndex + 1) + "/10");

        this.questionView = findViewById(R.id.questionTextView);
        this.answerView = findViewById(R.id.answerTextView);

        this.trueBoxView = findViewById(R.id.trueBox);
        this.falseBoxView = findViewById(R.id.falseBox);

        runAnimationStep(1);
    }

    /**
     * Maps 1 to "trueBox" and 2 to "falseBox". Any other value falls back to "trueBox".
     */
    private String getBoxResName(int i) {
        switch (i) {
            case 1:
                return "trueBox";
            case 2:
                return "falseBox";
            default:
                return "trueBox";
        }
    }

    /**
     * Disables both boxes without changing how they look.
     */
    private void disableAnswerButtons() {
        for (int i = 1; i <= 2; i++)
            findViewById(getResources().getIdentifier(getBoxResName(i), "id", getPackageName())).setEnabled(false);
    }

    /**
     * Restores the boxes' look and leaves them disabled. startQuestionTimer enables them later.
     */
    private void resetAnswerButtons() {
        setAnswerButtonsEnabled(false);
    }

    /**
     * Sets the boxes' enabled state and gives them back the theme stroke, which replaces the
     * standby highlight. It also brings both buttons back to full opacity and hides all four tick
     * and cross icons.
     */
    private void setAnswerButtonsEnabled(boolean enabled) {
        for (int i = 1; i <= 2; i++) {
            View box = findViewById(getResources().getIdentifier(getBoxResName(i), "id", getPackageName()));
            box.setEnabled(enabled);
            box.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        }

        findViewById(R.id.trueButton).setVisibility(View.VISIBLE);
        findViewById(R.id.trueButton).setAlpha(1);
        findViewById(R.id.correctImageView).setVisibility(View.INVISIBLE);
        findViewById(R.id.incorrectImageView).setVisibility(View.INVISIBLE);
        findViewById(R.id.falseButton).setVisibility(View.VISIBLE);
        findViewById(R.id.falseButton).setAlpha(1);
        findViewById(R.id.correctRightImageView).setVisibility(View.INVISIBLE);
        findViewById(R.id.incorrectRightImageView).setVisibility(View.INVISIBLE);
    }

    /**
     * Alpha goes linearly from 0 to 1 with the interpolated time. A Button is a TextView, so both
     * get the alpha in their text colour, for example t 0.5 gives (int) 127.5 = 127. Any other
     * view gets its view alpha.
     */
    private class FadeInAnimation extends Animation {
        View[] views;

        FadeInAnimation(View... views) {
            this.views = views;
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            try {
                float alpha = 0 + (1.0f - 0f) * interpolatedTime;

                for (View view : views) {
                    if (view instanceof Button || view instanceof TextView) {
                        int color = ((TextView) view).getCurrentTextColor();
                        int newColor = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
                        ((TextView) view).setTextColor(newColor);
                    } else {
                        view.setAlpha(alpha);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Alpha is 1 - t, because the subtracted term is zero. For example t 0.25 gives 0.75, which
     * becomes (int) 191.25 = 191 in the text colour.
     */
    private class FadeOutAnimation extends Animation {
        View[] views;

        FadeOutAnimation(View... views) {
            this.views = views;
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            try {
                float alpha = (1.0f - interpolatedTime) - (1.0f - 1.0f);

                for (View view : views) {
                    if (view instanceof Button || view instanceof TextView) {
                        int color = ((TextView) view).getCurrentTextColor();
                        int newColor = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
                        ((TextView) view).setTextColor(newColor);
                    } else {
                        view.setAlpha(alpha);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Fetches the question from GameProgress if none is cached. If there is still none, it calls
     * finish() and returns null.
     */
    private Question getCurrentQuestion() {
        if (this.currentQuestion == null) {
            this.currentQuestion = GameProgress.getCurrentQuestion();
            if (this.currentQuestion == null)
                finish();
        }
        return this.currentQuestion;
    }

    /**
     * Set when an ad closes while the activity is not resumed. onResumed consumes it.
     */
    boolean pendingResume = false;

    /**
     * Restarts the music paused in onAdShown. The final screen check is posted to the UI thread
     * whichever thread calls back. If the activity is not resumed, the check waits for onResumed.
     */
    @Override
    public void onAdClosed() {
        SoundManager.startMusic();
        if (resumed)
            runOnUiThread(new Runnable() {
                public void run() {
                    showFinalScreenIfDone();
                }
            });
        else
            this.pendingResume = true;
    }

    @Override
    public void onAdShown() {
        SoundManager.pauseMusic();
    }

    /**
     * Opens the final screen only once the index reaches 9 or more and the player did not quit.
     */
    private void showFinalScreenIfDone() {
        if (GameProgress.currentIndex >= 9 && !quitting)
            openFinalScreen();
    }

    /**
     * Every launch from this screen first hides the progress dialog and stops the clock.
     */
    @Override
    public void startActivity(Intent intent) {
        ProgressDialogManager.hideDialog();
        pauseTimer();
        super.startActivity(intent);
    }

    /**
     * Acts only while the clock is active. It stores the wall-clock moment of the pause for
     * resumeTimer.
     */
    private void pauseTimer() {
        if (!paused && isTimerActive()) {
            timerRunning = false;
            paused = true;
            UserPrefs.savePrefLong("pref_game_pause_time", System.currentTimeMillis());
        }
    }

    /**
     * Does nothing unless the clock is paused. It moves the stored start time forward by the pause
     * length, for example a start of 1000 with a pause from 6000 to 9000 gives a new start of
     * 4000, so 15000 ms remain as before. A missing pause time counts as now, which makes the
     * shift zero.
     */
    private synchronized void resumeTimer() {
        if ((!paused) || (isTimerActive()))
            return;

        long pauseTime = UserPrefs.getLongDefault("pref_game_pause_time", System.currentTimeMillis());
        long currentTime = System.currentTimeMillis();

        long delta = currentTime - pauseTime;
        long startTime = UserPrefs.getLongDefault("pref_game_start_time", System.currentTimeMillis());
        startTime += delta;

        UserPrefs.savePrefLong("pref_game_start_time", startTime);

        timerRunning = true;
        paused = false;

        tickTimer();
    }

    /**
     * Clears the quit and timeout flags from the previous question and enables both boxes.
     */
    private void startQuestionTimer() {
        quitting = false;
        timeExpired = false;

        for (int i = 1; i <= 2; i++)
            findViewById(getResources().getIdentifier(getBoxResName(i), "id", getPackageName())).setEnabled(true);

        // With accessibility on, input and the clock start 1500 ms later. The tick runs only if
        // the activity is resumed; otherwise the clock is marked paused so that onResumed resumes it.
        if (StringUtils.isAccessibilityEnabled()) {
            // give screen readers time to announce the question before the clock starts
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserPrefs.savePrefLong("pref_game_start_time", System.currentTimeMillis());
                    timerRunning = true;
                    System.gc();
                    inputEnabled = true;
                    if (resumed)
                        tickTimer();
                    else
                        pauseTimer();
                }
            }, 1500);
        } else {
            // Without accessibility the clock starts at once. The first tick only schedules the
            // next one, because inputEnabled is still false until the last line here.
            UserPrefs.savePrefLong("pref_game_start_time", System.currentTimeMillis());
            timerRunning = true;
            tickTimer();
            System.gc();
        }

        // Moves the screen reader focus to the question and fires several event types so that it
        // is announced.
        if (StringUtils.isAccessibilityEnabled()) {
            findViewById(R.id.questionTextView).requestFocus();
            findViewById(R.id.questionTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            findViewById(R.id.questionTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            findViewById(R.id.questionTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            findViewById(R.id.questionTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
            findViewById(R.id.questionTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }

        // With accessibility on, input stays off until the delayed runnable above turns it on.
        inputEnabled = !StringUtils.isAccessibilityEnabled();
    }

    /**
     * Each call schedules the next one 10 ms later while timerRunning is true, forming the clock
     * loop. Remaining time is 20000 minus the time since the stored start, for example 7500 ms
     * elapsed gives 12500 ms and 12.5 s. Once the bar reads 0 or less, input stops and the answer
     * is checked as an expired false. The tick already posted then finds timerRunning false and
     * ends the loop.
     */
    @SuppressLint("SetTextI18n")
    private void tickTimer() {
        if (timerRunning)
            uiHandler.postDelayed(this.timerTick, 10);

        if (!inputEnabled)
            return;

        long startTime = UserPrefs.getLongDefault("pref_game_start_time", System.currentTimeMillis());
        long currentTime = System.currentTimeMillis();

        long remaining = 20000L - (currentTime - startTime);

        float secondsLeft = 1F * remaining / 1000;

        try {
            remainingSeconds = secondsLeft;

            // ProgressBar clamps negative values to 0, so the check below catches an overrun.
            timerBar.setProgress((int) remaining);
            if (timerBar.getProgress() <= 0) {

                this.inputEnabled = false;
                timerRunning = false;
                paused = false;
                timeExpired = true;
                checkAnswer(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.pauseButton).setOnClickListener(this);

        findViewById(R.id.trueBox).setOnClickListener(this);
        findViewById(R.id.falseBox).setOnClickListener(this);
    }

    /**
     * Finds the bar and fills it before any question is shown.
     */
    private void initTimerBar() {
        timerBar = (ProgressBar) findViewById(R.id.pb_timer);
        resetTimer();
    }

    /**
     * The bar's maximum is 20000, so its progress is in milliseconds and a full bar means 20 s.
     */
    @SuppressLint("SetTextI18n")
    protected void resetTimer() {
        timeLimitMs = 20000L;
        remainingSeconds = 20000L / 1000L;
        this.timerBar.setMax(20000);
        this.timerBar.setProgress(this.timerBar.getMax());
    }

    /**
     * A single runnable instance is reused for every posted tick.
     */
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            tickTimer();
        }
    };

    /**
     * Applies the selected theme's background, stroke drawables, pause icon and text colours. The
     * box strokes use the same drawable that setAnswerButtonsEnabled restores after each question.
     */
    private void applyTheme() {
        View rootView = findViewById(R.id.activity_main);
        View topButtonsContainer = findViewById(R.id.topButtonsContainer);
        View timerBox = findViewById(R.id.timerBox);
        View questionBox = findViewById(R.id.questionBox);
        View answerBox = findViewById(R.id.answerBox);
        View trueBox = findViewById(R.id.trueBox);
        View falseBox = findViewById(R.id.falseBox);

        ImageButton pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        TextView animatedPointsTextView = (TextView) findViewById(R.id.animatedPointsTextView);
        TextView scoreValueTextView = (TextView) findViewById(R.id.scoreValueTextView);
        TextView timeLabelTextView = (TextView) findViewById(R.id.timeLabelTextView);
        TextView questionLabelTextView = (TextView) findViewById(R.id.questionLabelTextView);
        TextView questionTextView = (TextView) findViewById(R.id.questionTextView);
        TextView answerLabelTextView = (TextView) findViewById(R.id.answerLabelTextView);
        TextView answerTextView = (TextView) findViewById(R.id.answerTextView);
        TextView trueLabelTextView = (TextView) findViewById(R.id.trueLabelTextView);
        TextView falseLabelTextView = (TextView) findViewById(R.id.falseLabelTextView);

        // set the background and various styles according to the selected theme

        rootView.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());
        topButtonsContainer.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        timerBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        questionBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        answerBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        trueBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        falseBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        pauseButton.setImageResource(ThemeManager.getSelectedTheme().getPauseIcon());
        animatedPointsTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        scoreValueTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        timeLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        timeLabelTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
        questionLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        questionLabelTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
        questionTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        questionTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
        answerLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        answerLabelTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
        answerTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        answerTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
        trueLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        trueLabelTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
        falseLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        falseLabelTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
    }

    /**
     * A relayout is treated like a pause of the activity.
     */
    @Override
    protected void onBeforeRelayout() {
        onPaused();
    }

    /**
     * Opens the pause dialog only while input is enabled. The clock is paused and input turned off
     * first, and onPauseClosed undoes this or ends the game.
     */
    @Override
    protected void handleBackPress() {
        if (this.inputEnabled) {
            SoundManager.prepare();
            pauseTimer();
            this.inputEnabled = false;

            new PauseDialog(this).showInActivity(this);
        }
    }

    /**
     * Rebuilds the layout, which restarts the reveal chain for the current question and stores a
     * new start time when the chain ends. It then re-applies labels and theme and runs the resume
     * logic.
     */
    @Override
    protected void onOrientationChanged(boolean isLandscape) {
        onInitViews();
        onPreferencesChanged();
        onResumed();
    }
}

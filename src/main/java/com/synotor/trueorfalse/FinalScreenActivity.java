/*
 * Shows the end-of-game result: a happy or sad face and decoration chosen by
 * GameProgress.isPassed, the formatted score, the correct count out of ten, and one face per
 * answer in a RecyclerView. Each time the views are built while the user is logged in, a
 * background SyncTask starts whose callback ignores the outcome. Play again starts a new game
 * through GameProgress and closes this screen, while quit and the pause button both go back. The
 * endSoundPlayed flag keeps the winner or game-over sound from replaying when the layout is
 * rebuilt on rotation.
 */
package com.synotor.trueorfalse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.tasks.SyncTask;
import com.synotor.trueorfalse.data.GameProgress;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;

import java.util.ArrayList;

public class FinalScreenActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Lives as long as this activity instance, so the end sound plays at most once per instance
     * across view rebuilds.
     */
    private boolean endSoundPlayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Pairs with onOrientationChanged: the old views are paused before the layout is replaced, and
     * resumed after the new one is set up.
     */
    @Override
    protected void onBeforeRelayout()
    {
        onPaused();
    }

    /**
     * Texts and theme are reapplied after onInitViews because it sets a new content view that
     * starts with the layout's defaults.
     */
    @Override
    protected void onOrientationChanged(boolean landscape)
    {
        onInitViews();
        onPreferencesChanged();
        onResumed();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_final;
    }

    /**
     * GameProgress.startGame gets this activity as its context, so it runs before finish removes
     * this screen.
     */
    private void restartGame()
    {
        SoundManager.prepare();

        GameProgress.startGame(this);
        finish();
    }

    /**
     * In onClick the pause button and the quit button both lead to handleBackPress.
     */
    private void bindButtons()
    {
        // Back
        findViewById(R.id.pauseButton).setOnClickListener(this);
        findViewById(R.id.playAgainButton).setOnClickListener(this);
        findViewById(R.id.quitButton).setOnClickListener(this);
    }

    /**
     * Shows the result, score and per-question faces, and plays the end sound once
     */
    private void showResults()
    {
        // The same pass or fail value picks the big face and the decoration here, and the winner
        // or loser label in onPreferencesChanged.
        boolean isPassed = GameProgress.isPassed();

        ImageView winnerFace = (ImageView)findViewById(R.id.winnerFaceImageView);
        ImageView winnerGirl = (ImageView)findViewById(R.id.winnerDecorationImageView);

        winnerFace.setImageResource(isPassed ? R.drawable.face_happy_big : R.drawable.face_sad_big);
        winnerGirl.setImageResource(isPassed ? R.drawable.gameover_winner_icons : R.drawable.gameover_loser_icons);

        TextView score = (TextView)findViewById(R.id.scoreTextView);
        score.setText(StringUtils.formatScore(GameProgress.score));

        TextView resultsQuestionsTextView = (TextView)findViewById(R.id.resultsQuestionsTextView);
        // The denominator is fixed at ten, so 7 correct answers show as "7/10" whatever the size
        // of the answers list.
        resultsQuestionsTextView.setText("" + GameProgress.getCorrectCount() + "/10");

        RecyclerView faceContainer = (RecyclerView)findViewById(R.id.resultsFacesContainer);

        // An adapter with items means the views are being refreshed, so only the data is
        // refreshed. A rebuilt layout gets a new adapter, and the end sound plays only once.
        if (faceContainer.getAdapter() != null && faceContainer.getAdapter().getItemCount() > 0)
            faceContainer.getAdapter().notifyDataSetChanged();
        else
        {
            // The adapter keeps the list it was given, so a later notifyDataSetChanged redraws
            // that list's current contents.
            faceContainer.setAdapter(new ResultsFacesAdapter(GameProgress.getAnswers()));
            faceContainer.setFocusable(false);

            if (!endSoundPlayed)
                SoundManager.playEffect(
                    isPassed ?
                            SoundManager.SoundEffect.SOUND_WINNER :
                            SoundManager.SoundEffect.SOUND_GAME_OVER);
            // After the first build the flag stays set, so a rebuild after rotation reaches this
            // branch again but stays silent.
            endSoundPlayed = true;
        }
    }

    /**
     * Colors come from the theme selected at call time; onPreferencesChanged calls this last, so a
     * theme switch repaints these views.
     */
    private void applyTheme()
    {
        View background = findViewById(R.id.activity_main);
        View top = findViewById(R.id.topButtonsContainer);
        View middle = findViewById(R.id.gameResultBox);
        View resultsQuestionsContainer = findViewById(R.id.resultsQuestionsBox);
        View scoreContainer = findViewById(R.id.scoreBox);
        ImageButton pauseButton = (ImageButton)findViewById(R.id.pauseButton);
        TextView winnerLoserText = (TextView)findViewById(R.id.winnerLoserLabel);
        TextView questionsText = (TextView)findViewById(R.id.questionLabelTextView);
        TextView resultsQuestionsTextView = (TextView)findViewById(R.id.resultsQuestionsTextView);
        TextView scoreText = (TextView)findViewById(R.id.scoreLabelTextView);

        background.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());
        top.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        middle.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        resultsQuestionsContainer.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        scoreContainer.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        pauseButton.setImageResource(ThemeManager.getSelectedTheme().getPauseIcon());
        winnerLoserText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        resultsQuestionsTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        resultsQuestionsTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getAccentColor(false));
        scoreText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        scoreText.setBackgroundColor(ThemeManager.getSelectedTheme().getAccentColor(false));
        questionsText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        questionsText.setBackgroundColor(ThemeManager.getSelectedTheme().getAccentColor(false));
    }

    @Override
    protected void onInitViews()
    {
        // BaseActivity's own view setup runs before this screen's layout is set.
        super.onInitViews();

        setContentView(getLayoutId());

        // This runs on every onInitViews, so each rotation while logged in starts another sync.
        // execute() uses AsyncTask's default serial executor.
        if (UserPrefs.isLoggedIn())
        {
            SyncTask syncTask = new SyncTask(new SyncTask.Callback()
            {
                @Override
                public Activity getActivity()
                {
                    return FinalScreenActivity.this;
                }

                @Override
                public Context getContext()
                {
                    return FinalScreenActivity.this;
                }

                // Nothing is done with the outcome; the screen stays the same whether or not the
                // sync worked.
                @Override
                public void onResult(boolean success, SyncObject syncObject)
                {

                }
            });

            syncTask.execute();
        }

        bindButtons();
        // Buttons are bound and results shown only after setContentView, because both look up
        // views in the new layout.
        showResults();
    }

    @Override
    public void onPreferencesChanged()
    {
        super.onPreferencesChanged();

        boolean isPassed = GameProgress.isPassed();

        TextView winnerLabel = (TextView)findViewById(R.id.winnerLoserLabel);
        // isPassed picks the winner or looser string, matching the faces set in showResults.
        winnerLabel.setText(App.getLocalizedString(isPassed ? R.string.winner : R.string.looser));

        TextView qLabel = (TextView)findViewById(R.id.questionLabelTextView);
        qLabel.setText(App.getLocalizedString(R.string.results));

        TextView scoreLabel = (TextView)findViewById(R.id.scoreLabelTextView);
        scoreLabel.setText(App.getLocalizedString(R.string.score));

        TextView quitButton = (TextView)findViewById(R.id.quitButton);
        quitButton.setText(App.getLocalizedString(R.string.quit));

        TextView playAgainButton = (TextView)findViewById(R.id.playAgainButton);
        playAgainButton.setText(App.getLocalizedString(R.string.play));

        applyTheme();
    }

    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;

        switch (view.getId())
        {
            // Pause and quit take the same back path; only play again restarts.
            case R.id.pauseButton:
                handleBackPress();
                break;

            case R.id.playAgainButton:
                restartGame();
                break;

            case R.id.quitButton:
                handleBackPress();
                break;
        }
    }

    /**
     * Turns each Boolean answer into a small face, happy for true and sad for false, with one item
     * per entry in the list.
     */
    class ResultsFacesAdapter extends RecyclerView.Adapter<ResultsFacesAdapter.FaceViewHolder>
    {
        final ArrayList<Boolean> faces;

        ResultsFacesAdapter(ArrayList<Boolean> faces)
        {
            this.faces = faces;
            FinalScreenActivity.this.getLayoutInflater();
        }

        @Override
        public void onBindViewHolder(final ResultsFacesAdapter.FaceViewHolder holder, final int position)
        {
            holder.answer = faces.get(position);
            holder.faceView.setImageResource(holder.answer ? R.drawable.face_happy_list : R.drawable.face_sad_list);
        }

        @Override
        public ResultsFacesAdapter.FaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_final_questions_faces, viewGroup, false);
            return new FaceViewHolder(view);
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as zero items, so the RecyclerView shows nothing instead of
            // failing on size().
            return faces == null ? 0 : faces.size();
        }

        /**
         * Holds the face image, looked up once when the holder is created, and the answer last
         * bound to it.
         */
        class FaceViewHolder extends RecyclerView.ViewHolder
        {
            Boolean answer;
            ImageView faceView;

            FaceViewHolder(View itemView)
            {
                super(itemView);
                faceView = (ImageView)itemView.findViewById(R.id.itemImageView);
            }
        }
    }
}

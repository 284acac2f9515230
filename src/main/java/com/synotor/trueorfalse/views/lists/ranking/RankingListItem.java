/*
 * Row view for one ranking entry. bind looks up the child views, applies theme colours, fills the
 * name, score and position text, and picks a gold, silver or bronze star for positions 1 to 3.
 * When the row belongs to the current player, refreshViews replaces the name and score with the
 * player's own display name and locally stored score, chosen by list mode, and updateNameText then
 * sets the final name. setItsMe is called after bind and changes the highlight background, divider
 * visibility and text colours.
 */
package com.synotor.trueorfalse.views.lists.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.ranking.RankingSimpleUser;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.views.extended.AutoResizeTextView;
import com.synotor.trueorfalse.views.extended.PressFadeLayout;

/**
 * Ranking list item
 */
public class RankingListItem extends PressFadeLayout {

    RankingSimpleUser user;

    /**
     * The views that compose our layout
     */
    TextView nameView, scoreView;
    AutoResizeTextView positionView;
    ImageView positionImage;

    /**
     * bind sets these fields, and updateNameText and refreshViews read them.
     */
    boolean itsMe = false;
    int listMode = 0;
    public RankingListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private void updateNameText() {
        try{

            // For the player, user id -1000 shows the localized "you" text and any other id shows
            // the stored display name. Other rows show the user's own name.
            StringUtils.setUsernameText(nameView, itsMe ? (user.getID() == -1000L ? App.getLocalizedString(R.string.you) : UserPrefs.getDisplayName()) : user.getName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void refreshViews() {
        try {
            // Looks the views up only if bind has not already found them.
            if (nameView == null) {
                nameView = (TextView) findViewById(R.id.userNametextView);
                scoreView = (TextView) findViewById(R.id.userScoretextView);
                positionView = (AutoResizeTextView) findViewById(R.id.userPositionValueTextView);
            }
            nameView.setText(UserPrefs.isLoggedIn() ? UserPrefs.getDisplayName() : App.getLocalizedString(R.string.you));
            // Mode 0 shows the total score and any other mode shows the weekly one. The adapter
            // passes 2 for rest users in mode 1.
            scoreView.setText(StringUtils.formatNumber(listMode == 0 ? StatsStore.getScore() : StatsStore.getWeekScore()));
            // This runs last, so its name replaces the one set two lines above.
            updateNameText();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isItsMe() {
        return itsMe;
    }

    /**
     * Binds each sub-view to the data of the given user
     */
    @SuppressLint("SetTextI18n")

    public void bind(RankingSimpleUser user, int position, int mode, boolean itsMe) {
        try {
            this.user = user;
            this.listMode = mode;
            this.itsMe = itsMe;
            nameView = (TextView) findViewById(R.id.userNametextView);
            scoreView = (TextView) findViewById(R.id.userScoretextView);
            positionView = (AutoResizeTextView) findViewById(R.id.userPositionValueTextView);
            positionImage = (ImageView) findViewById(R.id.userPositionImageView);

            nameView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
            positionView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
            findViewById(R.id.rankingLineDividerView).setBackgroundColor(ThemeManager.getSelectedTheme().getRankingDividerColor());
            // updateNameText or refreshViews below replaces this name on both paths.
            nameView.setText(this.user.getID() == -1000L ? App.getLocalizedString(R.string.you) : this.user.getName());
            scoreView.setText(StringUtils.formatNumber(this.user.getScore()));
            positionView.setText("" + (this.user.getPosition() == null ? 1 : this.user.getPosition()));
            // Above 3 the star is cleared, so a recycled row keeps no star from an earlier user.
            if (position > 3) {
                positionImage.setImageDrawable(null);
            } else {
                positionImage.setImageResource(position == 1 ? R.drawable.icon_star_gold : position == 2 ? R.drawable.icon_star_silver : R.drawable.icon_star_bronze);
            }
            // The whole bind sits inside a catch that only prints the stack trace, so a missing
            // view leaves the row partly filled.
            if(itsMe) refreshViews();
            else updateNameText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RankingSimpleUser getUser() {
        return user;
    }
    public void setItsMe(boolean itsMe) {
        // nameView and scoreView must already be set by bind. Otherwise the lines below throw, and
        // unlike in bind, nothing catches it here.
        findViewById(R.id.usernamePointsContainer).setBackgroundColor(itsMe ? getContext().getResources().getColor(R.color.rankingUserPosition) : Color.TRANSPARENT);
        findViewById(R.id.rankingLineDividerView).setVisibility(itsMe ? INVISIBLE:VISIBLE);
        nameView.setTextColor(ThemeManager.getSelectedTheme().getContentColor(itsMe));
        scoreView.setTextColor(ThemeManager.getSelectedTheme().getAccentColor(itsMe));
        this.itsMe = itsMe;
    }
}

/*
 * The requesting user's own ranking entry. The id, global position and score come from the
 * response, while the name, avatar and premium status are read from UserPrefs each time they are
 * asked for. RankingSimpleUser.initWithRankingSelfUser copies it into a list row.
 */
package com.synotor.trueorfalse.api.ranking;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.supers.App;

import java.util.HashMap;
import java.util.Map;

public class RankingSelfUser {
	private Long ID;
	private Long FriendsPosition;
    private Long GlobalPosition;
    private Long Score;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

    public String getAvatar() {
        return UserPrefs.getUserPhoto();
    }

	public Long getGlobalPosition() {
		return GlobalPosition;
    }

	public Long getID() {
		return ID;
	}

    public boolean getIsPremium() {
        return UserPrefs.isPremium();
    }

	public String getName() {
		// A signed-out user is shown with the localized "you" string instead of a display name.
		return UserPrefs.isLoggedIn() ? UserPrefs.getDisplayName() : App.getLocalizedString(R.string.you);
	}

    public Long getScore() {
		return Score;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setGlobalPosition(Long globalPosition) {
		GlobalPosition = globalPosition;
	}

	public void setID(Long id) {
		ID = id;
	}

    public void setScore(Long score) {
        this.Score = score;
    }
}

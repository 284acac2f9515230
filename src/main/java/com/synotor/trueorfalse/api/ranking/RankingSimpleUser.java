/*
 * Represents a single row of a ranking list, either deserialized from the server or built from the
 * requesting user. It is shown through the RankingItem interface, with a section and a list
 * position set by the list builder. Several accessors normalize missing values: getAvatar and
 * getCountry fall back to empty strings, and getIsPremium treats anything but "yes" as false.
 * getLong converts a loosely typed map value to a Long, and fillIfSelf fills an id-less entry from
 * UserPrefs.
 */
package com.synotor.trueorfalse.api.ranking;

import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.views.lists.ranking.RankingItem;

import java.util.HashMap;
import java.util.Map;

public class RankingSimpleUser implements RankingItem {

	private Long position;
	private Long id;
    private String avatar;
    private String username;
    private Long score;
	private String name;
	private String language;
    private String isPremium;
    private String country;

    int _section = 0;
    int _position = 0;

	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Returns 0 for a missing key or an unhandled type. Fractional numbers are truncated, so
     * Double 3.9 becomes 3, and a non-numeric String throws NumberFormatException.
     */
    public static Long getLong(HashMap<String, Object> map, String key) {
        Object value = map.get(key);

        if (value == null) return (long) 0;
        if (value instanceof Integer) return (long) (Integer) value;
        if (value instanceof Long) return (Long) value;
        if (value instanceof String) return Long.parseLong(value.toString());
        if (value instanceof Double) return ((Double) value).longValue();
        if (value instanceof Float) return ((Float) value).longValue();
        if (value instanceof Short) return (long) (Short) value;

        return (long) 0;
    }

    public boolean isInRest = false;

    /**
     * Any exception, such as one from a null selfUser, is printed and turned into a null return,
     * so callers must check the result.
     */
    public static RankingSimpleUser initWithRankingSelfUser(RankingSelfUser selfUser) {
        try {
            RankingSimpleUser user = new RankingSimpleUser();

            user.setID(selfUser.getID());
            // The self entry is always placed at position 1, whatever its global position is.
            user.setPosition(1l);
            user.setScore(selfUser.getScore());
            user.setName(selfUser.getName());
            user.setAvatar(selfUser.getAvatar());
            // Username gets the same value as name, which is the localized "you" for a signed-out
            // user.
            user.setUsername(selfUser.getName());
            // Converts the boolean back into the "yes"/"no" strings that getIsPremium parses.
            user.setIsPremium(selfUser.getIsPremium() ? "yes" : "no");

            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void fillIfSelf() {
	    // An entry without an id is taken to be the current user; entries that already have an id
	    // are left untouched.
	    if (this.id == null) {
	        id = UserPrefs.getUserId();
	        name = UserPrefs.getDisplayName();
	        avatar = UserPrefs.getUserPhoto();
	        username = name;
        }
    }

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public String getAvatar() {
		return avatar == null ? "" : avatar;
    }

    public String getCountry() {
        // Tries country first, then language, then the empty string; for example, a null country
        // with language "es" yields "es".
        return country != null ? country : language != null ? language : "";
    }

	/**
	 * Unboxes id, so calling this while id is null throws NullPointerException.
	 */
	public long getID() {
		return id;
	}

    public long getId() {
        return getID();
    }

	public Boolean getIsPremium() {
		// Only the exact string "yes" counts as premium; null and any other value give false.
		return isPremium == null ? false : isPremium.equals("yes");
	}

	public String getLanguage() {
		return language;
	}

    @Override
    public int getListPosition() {
        return _position;
    }

	public String getName() {
		return name;
	}

	public Long getPosition() {
		return position;
	}

    public Long getScore() {
        return score;
    }

    @Override
    public int getSection() {
        return _section;
    }

    @Override
    public ItemType getType() {
        return ItemType.USER;
    }

    public String getUsername() {
        return username;
    }

    public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setID(Long id) {
		this.id = id;
	}

	public void setIsPremium(String isPremium) {
		this.isPremium = isPremium;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setListPosition(int position) {
        _position = position;
    }

    public void setName(String name) {
		this.name = name;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public void setSection(int section) {
        _section = section;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

/*
 * Represents one user row in a ranking list, built by one of three static factories from a ranking
 * user, the local self user or sync data, and each factory returns null if building throws.
 * Getters fill in missing values from a nested RankingRealUser when one is set, and from local
 * preferences or fixed defaults when it is not. Section and list position are plain ints that
 * callers set and that the RankingItem methods report, together with the USER item type.
 */
package com.synotor.trueorfalse.api.ranking;

import com.synotor.trueorfalse.api.sync.SyncData;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.views.lists.ranking.RankingItem;

import java.util.HashMap;
import java.util.Map;

public class RankingUser implements RankingItem  {

    /**
     * List placement values, 0 until setSection or setListPosition is called, and returned
     * unchanged by getSection and getListPosition.
     */
    int _section = 0;
    int _position = 0;

    private String email;
    private Long id;
    private String isPremium;
    private String name;
    private Long position;
    private Long score;
    private RankingRealUser user;

    /**
     * Holds extra keys; the getter returns this same map, so callers' changes land here.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();
    public boolean isInRest = false;

    /**
     * Converts the value under key to a long across boxed number types and numeric strings, and
     * decimals are truncated toward zero (3.9 gives 3, -2.5 gives -2). A missing key, a null value
     * or any other type gives 0, while a non-numeric String makes Long.parseLong throw
     * NumberFormatException.
     */
    public static Long getLong(HashMap<String, Object> data, String key) {
        Object value = data.get(key);
        if (value != null) {
            if (value instanceof Integer) {
                return ((Integer) value).longValue();
            } else if (value instanceof Long) {
                return (Long)value;
            } else if (value instanceof String) {
                return Long.parseLong(value.toString());
            } else if (value instanceof Double) {
                return ((Double)value).longValue();
            } else if (value instanceof Float) {
                return ((Float)value).longValue();
            } else if (value instanceof Short) {
                return ((Short) value).longValue();
            }
        }
        return 0L;
    }

    /**
     * Copies id, score, name and premium flag and keeps realUser as the nested user, so getAvatar,
     * getCountry and getName read from it. Position starts at 0. Any exception, such as a null
     * realUser, is printed and null is returned, so callers must check the result.
     */
    public static RankingUser initWithRankingRealUser(RankingRealUser realUser) {
        try {
            RankingUser rankingUser = new RankingUser();
            // map properties
            rankingUser.id = realUser.getId();
            rankingUser.position = 0L;
            rankingUser.score = realUser.getScore();
            rankingUser.name = realUser.getName();
            rankingUser.isPremium = realUser.getIsPremium();
            rankingUser.user = realUser;
            return rankingUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RankingUser initWithRankingSelfUser(RankingSelfUser selfUser) {
        try {
            RankingUser rankingUser = new RankingUser();
            // map properties
            rankingUser.id = selfUser.getID();
            // The self user starts at position 1, while the other two factories start at 0.
            rankingUser.position = 1L;
            rankingUser.score = selfUser.getScore();
            rankingUser.name = selfUser.getName();
            // Setting country here makes getCountry return the locale tag instead of falling back
            // to the nested user or to "en_US".
            rankingUser.country = UserPrefs.getLocaleTag();
            // Converts the boolean to "yes" or "no" because getIsPremium compares against the
            // string "yes".
            rankingUser.isPremium = selfUser.getIsPremium() ? "yes" : "no";
            // With no nested user, getName returns the local display name and getAvatar returns
            // "".
            rankingUser.user = null;
            return rankingUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The score comes from the aggregated stat (category -2). If SyncData has none,
     * getAggregatedStats returns null, the getScore call throws, and the method prints the error
     * and returns null.
     */
    public static RankingUser initWithSyncData(SyncData userSyncData) {
        try {
            RankingUser rankingUser = new RankingUser();
            // map properties
            rankingUser.id = userSyncData.getId();
            rankingUser.position = 0L;
            rankingUser.score = userSyncData.getAggregatedStats().getScore();
            rankingUser.name = userSyncData.getName();
            rankingUser.isPremium = userSyncData.getIsPremium();
            // Builds a nested user from the sync fields so that getAvatar and getName use the
            // synced values instead of the no-user fallbacks.
            rankingUser.user = new RankingRealUser();
            rankingUser.user.setId(rankingUser.id);
            rankingUser.user.setIsPremium(rankingUser.isPremium);
            rankingUser.user.setName(rankingUser.name);
            rankingUser.user.setAvatar(userSyncData.getAvatar());
            rankingUser.user.setStats(userSyncData.getStats());

            return rankingUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //region additional properties
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
    //endregion

    //region properties
    public String getAvatar() {
        // Never returns null: "" when there is no nested user or it has no avatar.
        if (this.getUser() == null) {
            return "";
        }
        return getUser().getAvatar() != null ? this.getUser().getAvatar() : "";
    }

    /**
     * Set only by initWithRankingSelfUser; when it is null, getCountry falls back.
     */
    private String country;

    /**
     * Checks in order: the explicit country, then "en_US" when there is no nested user, then the
     * nested user's language, or "" when that is null.
     */
    public String getCountry() {
        if (country != null) {
            return country;
        }
        if (this.getUser() == null) {
            return "en_US";
        }
        return getUser().getLanguage() == null ? "" : getUser().getLanguage();
    }

    public String getEmail() {
            return email;
        }

    /**
     * Prefers the own id, then the nested user's id, and returns -1000 when neither exists.
     */
    public long getID() {
        if (id == null) {
            if (getUser() == null) {
                return -1000;
            }
            return getUser().getId();
        }
        return id;
    }

    public long getId() {
        return getID();
    }

    /**
     * True only for the exact, case-sensitive string "yes"; null, "no" or "YES" all give false.
     */
    public Boolean getIsPremium() {
        if (isPremium != null && isPremium.equals("yes")) return true;
        return false;
    }

    @Override
    public int getListPosition() {
        return _position;
    }

    /**
     * With no nested user the name field is ignored and the local display name is returned, so
     * setName has no effect for the self user.
     */
    public String getName() {
        if (getUser() == null) {
            return UserPrefs.getDisplayName();
        }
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

    public RankingRealUser getUser() {
                return user;
            }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setID(Long id) {
        this.id = id;
    }

    public void setIsPremium(String isPremium) {
        this.isPremium = isPremium;
    }

    public void setListPosition(int pos) {
            _position = pos;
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

    public void setUser(RankingRealUser user) {
        this.user = user;
    }

    //endregion

}

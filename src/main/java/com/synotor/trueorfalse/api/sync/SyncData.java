/*
 * Holds a user record received from sync, with plain getters and setters and a map for extra
 * properties. getAggregatedStats picks out the all-categories stat, which
 * RankingUser.initWithSyncData uses for the score, and returns null when there is none.
 */
package com.synotor.trueorfalse.api.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncData {

    private String avatar;
    private String email;
    private String facebookId;
    /**
     * Starts as an empty list, but setFriends can replace it with any list, including null.
     */
    private List<Long> friends = new ArrayList<Long>();
    private Long id;
    private String isPremium;
    private String name;
    private String password;
    private List<SyncStat> stats;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Scans stats for the entry whose category id is -2. Each entry needs a non-null category id,
     * because the Long is unboxed for the comparison.
     */
    public SyncStat getAggregatedStats() {
        // Find aggregated stat for all categories
        if (stats != null && stats.size() > 0) {
            for (SyncStat stat : stats) {
                // Returns the first match, so any later entries with -2 are ignored.
                if (stat.getIdCategory() == -2) {
                    return stat;
                }
            }
        }
        // Reached when stats is null, empty or has no -2 entry; callers must handle null.
        return null;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public List<Long> getFriends() {
        return friends;
    }

    public Long getId() {
        return id;
    }

    public String getIsPremium() {
        return isPremium;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public List<SyncStat> getStats() {
        return stats;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFriends(List<Long> friends) {
        this.friends = friends;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsPremium(String isPremium) {
        this.isPremium = isPremium;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStats(List<SyncStat> stats) {
        this.stats = stats;
    }

}

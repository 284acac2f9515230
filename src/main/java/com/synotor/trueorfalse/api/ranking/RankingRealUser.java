/*
 * Represents a user returned with full statistics: identity, avatar, score, premium flag, language
 * and a list of per-category SyncStat entries. The lookup methods scan that list by category id.
 * getAggregatedStats also caches the entry it finds, so later calls skip the scan.
 */
package com.synotor.trueorfalse.api.ranking;

import com.synotor.trueorfalse.api.sync.SyncStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingRealUser {
	
	private Long id;
	private String name;
	private String avatar;
    private Long score;
    private List<SyncStat> stats;
    private SyncStat aggregatedStats;
	private String isPremium;
    private String language;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    private ArrayList<Integer> _achievementsIds;

    public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

    public SyncStat getAggregatedStats() {
        // The scan runs only while nothing is cached and the list is non-empty; once a match or
        // setAggregatedStats fills the field, a later setStats no longer changes the result.
        if ((aggregatedStats == null) && (stats != null && stats.size() > 0)) {
            // the aggregated stats are stored under category -2
            for (SyncStat s : stats) {
                if (s.getIdCategory() == -2) {
                    aggregatedStats = s;
                    break;
                }
            }
        }

        // Returns null when no entry matches and nothing was set.
        return aggregatedStats;
    }

    public String getAvatar() {
		return avatar;
	}

    public Long getId() {
		return id;
	}

    public String getIsPremium() {
		return isPremium;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

    public Long getScore() {
        return score;
    }

    public List<SyncStat> getStats() {
		return stats;
	}

    /**
     * Returns the count of the first entry whose category matches. It returns 0 when stats is
     * null, empty, or lacks that category; for example, stats for categories 3 and 5 queried with
     * 7 give 0.
     */
    public long getTotalQuestions(int categoryId) {
        if (stats != null && stats.size() > 0) {
            for (SyncStat s : stats) {
                if (s.getIdCategory() == categoryId) {
                    return s.getTotalQuestions();
                }
            }
        }

        return 0;
    }

    /**
     * Uses the same first-match scan as getTotalQuestions, but reads the correct-answer count, and
     * returns 0 in the same cases.
     */
    public long getTotalQuestionsCorrect(int categoryId) {
        if (stats != null && stats.size() > 0) {
            for (SyncStat s : stats) {
                if (s.getIdCategory() == categoryId) {
                    return s.getTotalQuestionsCorrect();
                }
            }
        }

        return 0;
    }
    
    public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

    public void setAggregatedStats(SyncStat aggregatedStats) {
        this.aggregatedStats = aggregatedStats;
    }

    public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

    public void setId(Long id) {
		this.id = id;
	}

    public void setIsPremium(String isPremium) {
		this.isPremium = isPremium;
	}

    public void setLanguage(String language) {
        this.language = language;
    }

	public void setName(String name) {
		this.name = name;
	}

    public void setScore(Long score) {
        this.score = score;
    }

    public void setStats(List<SyncStat> stats) {
        this.stats = stats;
    }

}

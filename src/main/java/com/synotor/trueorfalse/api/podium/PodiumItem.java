/*
 * Holds one week's podium, with the first, second and third place users as RankingSimpleUser
 * values, deserialized from the podium list in PodiumData. It also implements RankingItem so it
 * can appear in the ranking list. Section and list position are plain fields set by whoever builds
 * that list, and the type is reported as ItemType.USER, the same as a single user row.
 */
package com.synotor.trueorfalse.api.podium;

import com.synotor.trueorfalse.api.ranking.RankingSimpleUser;
import com.synotor.trueorfalse.views.lists.ranking.RankingItem;

import java.util.HashMap;
import java.util.Map;

public class PodiumItem implements RankingItem {
    private RankingSimpleUser firstPlace;
    private RankingSimpleUser secondPlace;
    private RankingSimpleUser thirdPlace;
    private Long week;
    /**
     * These list placement fields stay 0 until setSection and setListPosition are called.
     */
    int _section = 0;
    int _position = 0;

	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public RankingSimpleUser getFirstPlace() {
		return firstPlace;
    }

    @Override
    public int getListPosition() {
        return _position;
    }

    public RankingSimpleUser getSecondPlace() {
		return secondPlace;
	}

    @Override
    public int getSection() {
        return _section;
    }

    public RankingSimpleUser getThirdPlace() {
		return thirdPlace;
	}

    @Override
    public ItemType getType() {
        // Reports the same item type as a user row, so the list handles a podium entry the way it
        // handles a user entry.
        return ItemType.USER;
    }

    public Long getWeek() {
		return week;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

    public void setFirstPlace(RankingSimpleUser firstPlace) {
		this.firstPlace = firstPlace;
    }

    public void setListPosition(int position) {
        _position = position;
    }

    public void setSecondPlace(RankingSimpleUser secondPlace) {
		this.secondPlace = secondPlace;
	}

    public void setSection(int section) {
        _section = section;
    }
	
	public void setThirdPlace(RankingSimpleUser thirdPlace) {
		this.thirdPlace = thirdPlace;
	}

	public void setWeek(Long week) {
		this.week = week;
	}

}

/*
 * Ranking response body that groups a friends RankingArray, a global RankingArray and the
 * requesting user's own entry as a RankingSelfUser. The capitalized field names mirror the JSON
 * keys, and each of the three is null when its key is missing.
 */
package com.synotor.trueorfalse.api.ranking;

import java.util.HashMap;
import java.util.Map;

public class RankingData {
	
	private RankingArray Friends;
	private RankingArray Global;
	private RankingSelfUser User;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public RankingArray getFriends() {
		return Friends;
	}

	public RankingArray getGlobal() {
		return Global;
	}

	public RankingSelfUser getUser() {
		return User;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setFriends(RankingArray friends) {
		Friends = friends;
	}

	public void setGlobal(RankingArray global) {
		Global = global;
	}

	public void setUser(RankingSelfUser user) {
		User = user;
	}


}

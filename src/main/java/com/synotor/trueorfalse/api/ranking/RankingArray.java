/*
 * One ranking list as returned by the server: the user's position, the total user count, and three
 * RankingSimpleUser lists named Top, Rest and All. The lists start empty rather than null, but
 * Gson replaces them with whatever the response holds, and a key present with a null value leaves
 * the list null. The capitalized field names match the JSON keys directly, since no SerializedName
 * annotations are used.
 */
package com.synotor.trueorfalse.api.ranking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingArray {
	
	/**
	 * Position and TotalUsers are boxed Integers and stay null when they are absent from the
	 * response.
	 */
	private Integer Position;
	private Integer TotalUsers;
	private java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> Top = new ArrayList<>();
	private java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> Rest = new ArrayList<>();
	private java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> All = new ArrayList<>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> getAll() {
		return All;
	}

	public Integer getPosition() {
		return Position;
	}

	public java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> getRest() {
		return Rest;
	}

	public java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> getTop() {
		return Top;
	}

	public Integer getTotalUsers() {
		return TotalUsers;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setAll(java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> all) {
		All = all;
	}

	public void setPosition(Integer position) {
		Position = position;
	}

	public void setRest(java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> rest) {
		Rest = rest;
	}

	public void setTop(java.util.List<com.synotor.trueorfalse.api.ranking.RankingSimpleUser> top) {
		Top = top;
	}

	public void setTotalUsers(Integer totalUsers) {
		TotalUsers = totalUsers;
	}

}

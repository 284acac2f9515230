/*
 * Gson-mapped body of a podium response, reached through PodiumObject.getData(): a podium count
 * and the list of PodiumItem entries. The podium list starts null and stays null unless the
 * response contains it or setPodiums is called, so callers must check it before iterating. Unknown
 * keys can be kept through setAdditionalProperty.
 */
package com.synotor.trueorfalse.api.podium;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PodiumData {
	
	private Long numberOfPodiums;
	private java.util.List<com.synotor.trueorfalse.api.podium.PodiumItem> podiums = null;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public Long getNumberOfPodiums() {
		return numberOfPodiums;
	}

	public java.util.List<com.synotor.trueorfalse.api.podium.PodiumItem> getPodiums() {
		return podiums;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setNumberOfPodiums(Long numberOfPodiums) {
		this.numberOfPodiums = numberOfPodiums;
	}

	public void setPodiums(java.util.List<com.synotor.trueorfalse.api.podium.PodiumItem> podiums) {
		this.podiums = podiums;
	}
	
}

/*
 * Top-level podium response: the PodiumData body plus errorCode and errorMessage, all filled by
 * Gson from the server's JSON. data stays null when the response has no data key. Extra keys can
 * be stored through setAdditionalProperty and read back from the map getter.
 */
package com.synotor.trueorfalse.api.podium;

import java.util.HashMap;
import java.util.Map;

public class PodiumObject {
	
	private PodiumData data;
	private Long errorCode;
	private String errorMessage;

	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public PodiumData getData() {
		return data;
	}

	public Long getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setData(PodiumData data) {
		this.data = data;
	}

	public void setErrorCode(Long errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	
}

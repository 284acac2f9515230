package com.synotor.trueorfalse.api.sync;

import java.util.HashMap;
import java.util.Map;

/**
 * Sync response envelope: user data plus an error code and message.
 */
public class SyncObject {

	private SyncData data;
	/**
	 * Any of these may be null when missing from the response.
	 */
	private Long errorCode;
	private String errorMessage;

	/**
	 * Extra properties are kept in this live, mutable map.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public SyncData getData() {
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

	public void setData(SyncData data) {
		this.data = data;
	}

	public void setErrorCode(Long errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}

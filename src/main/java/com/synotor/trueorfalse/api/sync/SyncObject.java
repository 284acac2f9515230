package com.synotor.trueorfalse.api.sync;

/**
 * Sync response envelope: user data plus an error code.
 */
public class SyncObject {

	private SyncData data;
	/**
	 * Either may be null when missing from the response.
	 */
	private Long errorCode;

	public SyncData getData() {
		return data;
	}

	public Long getErrorCode() {
		return errorCode;
	}

	/**
	 * Lets API fill in GENERAL_ERROR when a reply has no code, so callers of API never see a null
	 * code.
	 */
	public void setErrorCode(Long errorCode) {
		this.errorCode = errorCode;
	}

}

/*
 * Stand-in for the ad SDK's ad request, part of an ad service that is not rebuilt here (see
 * README).
 */
package com.inmobi.androidsdk;

import java.util.Map;

public class IMAdRequest {
	public enum ErrorCode {
		INVALID_REQUEST
	}

	private Map<String, String> requestParams;

	public void setRequestParams(Map<String, String> requestParams) {
		this.requestParams = requestParams;
	}
}

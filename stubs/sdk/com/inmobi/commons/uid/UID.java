/*
 * Stand-in for the ad SDK's device id helper, outside code that is not part of this library (see
 * README): the map holds the device's Android id, hashed with the request's key.
 */
package com.inmobi.commons.uid;

import android.provider.Settings;

import com.inmobi.commons.internal.InternalSDKUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public final class UID {
	public static final UID commons = new UID();

	private UID() {
	}

	// A JSON object of the hashed id; null when the device gives none
	public String getUidMap(Map<String, String> extraIds, String idType, int level, String key) {
		String androidId = Settings.Secure.getString(InternalSDKUtil.getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest((key + androidId).getBytes("UTF-8"));
			return new JSONObject().put("aid", String.format("%040x", new BigInteger(1, hash))).toString();
		} catch (Exception e) {
			return null;
		}
	}
}

package com.ixveza.library;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The decrypted content of an authentication key.
 */
public class ResponseData {
	/** the key's expiry, in seconds since the epoch */
	public long   timestamp;
	public String deviceID;

	public static ResponseData parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			ResponseData data = new ResponseData();
			data.timestamp = object.getLong("timestamp");
			data.deviceID  = object.getString("deviceID");
			return data;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

/*
 * Reads the login reply into strings once, in the constructor; the getters only return them, and
 * the two checks test for empty strings.
 */
package com.jalverix.guishui.home.struct;

import org.json.JSONObject;

/**
 * The account from a login reply: {"result":true, "userId", "userName", "type", "mobile",
 * "registerType"}. type and registerType are "0" for a personal account and "1" for a company;
 * mobile is empty while no phone is bound.
 */
public class Account {

	private String userId;

	private String type;

	private String mobile;

	private String registerType;

	public Account(JSONObject json) {
		// optString yields an empty string for a missing key, so a reply without userId makes
		// isValid false and one without mobile makes isPhoneBound false.
		userId = json.optString("userId");
		type = json.optString("type");
		mobile = json.optString("mobile");
		registerType = json.optString("registerType");
	}

	public boolean isValid() {
		return userId.length() > 0;
	}

	public boolean isPhoneBound() {
		return mobile.length() > 0;
	}

	public String getRegisterType() {
		return registerType;
	}

	public String getUserId() {
		return userId;
	}

	public String getType() {
		return type;
	}

	public String getMobile() {
		return mobile;
	}
}

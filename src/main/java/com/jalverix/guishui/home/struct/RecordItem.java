/*
 * One record parsed from JSON, with type, money and period all kept as strings. Every key is
 * required, and the "qj" key supplies the period.
 */
package com.jalverix.guishui.home.struct;

import org.json.JSONObject;

public class RecordItem {
	
	private String type;
	
	private String money;
	
	private String period;
	
	public RecordItem(JSONObject json) throws Exception {
		type = json.getString("type");
		money = json.getString("money");
		period = json.getString("qj");
	}
	
	public RecordItem() {	
	}

	public String getType() {
		return type;
	}

	public String getMoney() {
		return money;
	}

	public String getPeriod() {
		return period;
	}
	
}

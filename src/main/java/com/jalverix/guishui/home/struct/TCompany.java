/*
 * Parcelable company holding a name, id, tax number and employee id. It can be built from two JSON
 * layouts, from a parcel, or from just a name and an id, in which case the other two fields stay
 * null. The parcel write and read orders must match field for field.
 */
package com.jalverix.guishui.home.struct;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TCompany implements Parcelable {

	private String companyName;
	
	private String companyId;
	
	private String taxNum;
	
	private String employeeId;
	
	public TCompany() {}
	
	public TCompany(String companyName, String companyId) {
		this.companyName = companyName;
		this.companyId = companyId;
	}
	
	/**
	 * companyName is required. When "companyId" is missing or empty, the required "enterPriseId"
	 * and optional "texNum" are used instead. Otherwise "ctaxnum" and "employeeId" are read. For
	 * example, {"companyName":"A","enterPriseId":"7"} gives id "7", tax number "" and employee id
	 * null.
	 */
	public TCompany(JSONObject json) throws JSONException {
		this.companyName = json.getString("companyName");
		this.companyId = json.optString("companyId");
		if (companyId.length() == 0) {
			companyId = json.getString("enterPriseId");
			taxNum = json.optString("texNum");
		} else {
			taxNum = json.optString("ctaxnum");
			employeeId = json.optString("employeeId");
		}
	}
	
	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyId() {
		return companyId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(companyName);
		dest.writeString(companyId);
		dest.writeString(taxNum);
		dest.writeString(employeeId);
	}

	/**
	 * Android uses this CREATOR to rebuild instances and arrays when unparceling.
	 */
	public static final Creator<TCompany> CREATOR = new Creator<TCompany>() {
		@Override
		public TCompany createFromParcel(Parcel source) {
			return new TCompany(source);
		}

		@Override
		public TCompany[] newArray(int size) {
			return new TCompany[size];
		}
	};

	protected TCompany(Parcel in) {
		this.companyName = in.readString();
		this.companyId = in.readString();
		this.taxNum = in.readString();
		this.employeeId = in.readString();
	}
	
}

/*
 * Holds one search result: display texts, an icon, the session it opens, and optional nested
 * results in contents. It is passed between Android components as a Parcelable. Only icon, name,
 * des, type and sessionKey cross the parcel; every other field comes back null or 0.
 */
package com.jalverix.guishui.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TSearchInfo implements Parcelable {

    public String des;
    public String icon;
    public String name;
    public String type;
    public String title;
    /**
     * Nested results for grouped entries. This list is not written to the parcel.
     */
    public List<TSearchInfo> contents;
    public String typeName;
    public Long updateTime;
	
    public int chatType;
	public String defaultName;
	
    public String phone;
    
    public String sessionKey;

	public String imId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TSearchInfo() {
	}

	/**
	 * title is not among the parameters and stays null until setTitle is called.
	 */
	public TSearchInfo(String des, String icon, String name, String type, String imId,
			String sessionKey, String typeName, List<TSearchInfo> contents,
			Long updateTime, int chatType, String phone, String defaultName) {
		super();
		this.des = des;
		this.icon = icon;
		this.name = name;
		this.type = type;
		this.imId = imId;
		this.sessionKey = sessionKey;
		this.typeName = typeName;
		this.contents = contents;
		this.updateTime = updateTime;
		this.chatType = chatType;
		this.phone = phone;
		this.defaultName = defaultName;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in TSearchInfo(Parcel). Swapping two
        // lines would silently exchange those fields on the receiving side.
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.des);
        dest.writeString(this.type);
        dest.writeString(this.sessionKey);
    }

    /**
     * Fields that are not parceled keep their defaults. For example, imId, phone and updateTime
     * read back as null, and chatType reads back as 0.
     */
    protected TSearchInfo(Parcel in) {
        this.icon = in.readString();
        this.name = in.readString();
        this.des = in.readString();
        this.type = in.readString();
        this.sessionKey = in.readString();
    }

    /**
     * resultObj also uses this CREATOR to rebuild its user list.
     */
    public static final Creator<TSearchInfo> CREATOR = new Creator<TSearchInfo>() {
        @Override
        public TSearchInfo createFromParcel(Parcel source) {
            return new TSearchInfo(source);
        }

        @Override
        public TSearchInfo[] newArray(int size) {
            return new TSearchInfo[size];
        }
    };
}

/*
 * Holds a site's display name and start URL as a Parcelable, so it can be sent as an Intent extra,
 * as MallActivity.createIntent does.
 */
package com.jalverix.guishui.mallweb;

import android.os.Parcel;
import android.os.Parcelable;

public class TWebSite implements Parcelable {
    private String url;

    private String name;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /**
     * Takes name first, even though the fields are stored and parcelled url first.
     */
    public TWebSite(String name, String url) {
        this.url = url;
        this.name = name;
    }

    /**
     * Reads url then name, the same order writeToParcel writes them; changing one order without
     * the other swaps the fields.
     */
    protected TWebSite(Parcel in) {
        url = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
    }

    public static final Creator<TWebSite> CREATOR = new Creator<TWebSite>() {
        @Override
        public TWebSite createFromParcel(Parcel in) {
            return new TWebSite(in);
        }

        @Override
        public TWebSite[] newArray(int size) {
            return new TWebSite[size];
        }
    };
}

/*
 * Bundles search results into four TSearchInfo lists: users, groups, single-chat messages and all
 * messages. Only userList is parceled, so the other three read back as null. Each user entry also
 * keeps only the five fields TSearchInfo parcels.
 */
package com.jalverix.guishui.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class resultObj implements Parcelable {

    public List<TSearchInfo> userList;//( ):对象用户，
    public List<TSearchInfo> groupList;  //( ):对象群组，
    public List<TSearchInfo> messageList ;//( ):对象单聊消息
    public List<TSearchInfo> messageListAll;//( ):对象单聊消息





    public resultObj(List<TSearchInfo> userList, List<TSearchInfo> groupList, List<TSearchInfo> messageList,
            List<TSearchInfo> messageListAll) {
        this.userList = userList;
        this.groupList = groupList;
        this.messageList = messageList;
        this.messageListAll = messageListAll;
    }

    public resultObj() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList flattens each element through TSearchInfo.writeToParcel. A null list is
        // written as length -1 and reads back as null.
        dest.writeTypedList(this.userList);
    }

    protected resultObj(Parcel in) {
        // Must read exactly what writeToParcel wrote, which is the one typed list.
        this.userList = in.createTypedArrayList(TSearchInfo.CREATOR);
    }

    public static final Creator<resultObj> CREATOR = new Creator<resultObj>() {
        @Override
        public resultObj createFromParcel(Parcel source) {
            return new resultObj(source);
        }

        @Override
        public resultObj[] newArray(int size) {
            return new resultObj[size];
        }
    };
}

/*
 * Wraps a list of recent session info so it can be sent as an event. The list is held by
 * reference: the constructor, getter and setter all share the caller's list instead of copying it.
 */
package com.jalverix.guishui.im.imservice.event;

import com.jalverix.guishui.im.imservice.entity.RecentInfo;

import java.util.ArrayList;

/**
 * @Description 最近会话信息触发
 */

public class RecentInfoEvent {

    private ArrayList<RecentInfo> recentInfoList;

    public RecentInfoEvent(ArrayList<RecentInfo> recentInfoList){
        this.recentInfoList = recentInfoList;
    }

    public ArrayList<RecentInfo> getRecentInfoList() {
        return recentInfoList;
    }

    public void setRecentInfoList(ArrayList<RecentInfo> recentInfoList) {
        this.recentInfoList = recentInfoList;
    }

}

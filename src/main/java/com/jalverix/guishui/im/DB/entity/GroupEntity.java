/*
 * Group peer built from a server JSON object. The member list is kept as the raw comma-separated
 * string and parsed only when getMembers is called.
 */
package com.jalverix.guishui.im.DB.entity;

import com.jalverix.guishui.mine.db.entity.PeerEntity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 群，peerId 即群 id；成员为逗号分隔的 imId
 */
public class GroupEntity extends PeerEntity {
    private int creatorId;
    private String userList = "";

    public GroupEntity() {
    }

    public GroupEntity(JSONObject json) {
        peerId = json.optInt("groupId");
        mainName = json.optString("name");
        avatar = json.optString("avatar");
        creatorId = json.optInt("creatorId");
        userList = json.optString("userList");
    }

    @Override
    public int getPeerType() {
        // Peer type 2 matches the "2_" prefix that buildSessionKey gives group sessions.
        return 2;
    }

    public void setGroupId(int groupId) {
        this.peerId = groupId;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getUserList() {
        return userList;
    }

    public List<Integer> getMembers() {
        List<Integer> members = new ArrayList<>();
        // Empty pieces are skipped, so "" gives an empty list and "12,,34" gives [12, 34]; a
        // non-numeric piece makes Integer.valueOf throw NumberFormatException.
        for (String id : userList.split(",")) {
            if (!id.isEmpty()) {
                members.add(Integer.valueOf(id));
            }
        }
        return members;
    }
}

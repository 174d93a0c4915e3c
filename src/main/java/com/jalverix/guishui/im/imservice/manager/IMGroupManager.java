/*
 * Holds the groups of the signed-in im account in one concurrent map. load replaces the map's
 * contents with the server's group list and reset empties it on logout. The lookup methods match
 * group member ids against contacts from IMContactManager.
 */
package com.jalverix.guishui.im.imservice.manager;

import com.jalverix.guishui.im.DB.entity.GroupEntity;
import com.jalverix.guishui.im.DB.helper.ConfigStore;
import com.jalverix.guishui.im.config.UrlConfig;
import com.jalverix.guishui.mine.db.entity.UserEntity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群管理：登录后载入所在的群
 */
public class IMGroupManager extends IMManager {
    private static IMGroupManager inst = new IMGroupManager();

    public static IMGroupManager instance() {
        return inst;
    }

    /** 始终是同一个 Map（IMSearchManage 持有它） */
    private final Map<Integer, GroupEntity> groupMap = new ConcurrentHashMap<>();

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        // Clears the map instead of replacing it, so code holding the reference from getGroupMap
        // sees the change.
        groupMap.clear();
    }

    void load() throws Exception {
        // If the request throws, the method exits before clear, so the previous groups remain.
        JSONArray groups = request(UrlConfig.GROUPS_URL, ConfigStore.instance().params()).getJSONArray("groupList");
        groupMap.clear();
        for (int i = 0; i < groups.length(); i++) {
            GroupEntity group = new GroupEntity(groups.getJSONObject(i));
            // Keyed by group id; if the list repeats an id, the last entry wins.
            groupMap.put(group.getPeerId(), group);
        }
    }

    public Map<Integer, GroupEntity> getGroupMap() {
        return groupMap;
    }

    public GroupEntity findGroup(int groupId) {
        return groupMap.get(groupId);
    }

    /** 群里在联系人中的成员 */
    public List<UserEntity> getGroupMembers(int groupId) {
        List<UserEntity> members = new ArrayList<>();
        GroupEntity group = groupMap.get(groupId);
        if (group != null) {
            // Members missing from the contacts are skipped, and an unknown group id gives an
            // empty list.
            for (Integer imId : group.getMembers()) {
                UserEntity user = IMContactManager.instance().findContact(imId);
                if (user != null) {
                    members.add(user);
                }
            }
        }
        return members;
    }

    /** 成员名，以"、"相连，用作未命名群的名称 */
    public String getGroupMembersName(int groupId) {
        StringBuilder names = new StringBuilder();
        for (UserEntity user : getGroupMembers(groupId)) {
            // Contacts named A, B and C give "A、B、C"; with no known members the result is empty.
            names.append(names.length() > 0 ? "、" : "").append(user.getMainName());
        }
        return names.toString();
    }
}

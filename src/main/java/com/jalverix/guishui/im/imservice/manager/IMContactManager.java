/*
 * Keeps contacts in memory, keyed by imid as a string, behind one eagerly created instance.
 * onNormalLoginOk loads local users asynchronously into the map, then sets the ready flag and
 * posts a sticky USER_INFO_OK. changeContacts later adds or removes entries and posts
 * USER_INFO_UPDATE. reset clears both the map and the flag, so isUserDataReady stays false until
 * the next load finishes.
 */
package com.jalverix.guishui.im.imservice.manager;

import com.jalverix.guishui.callback.Callback;
import com.jalverix.guishui.im.imservice.event.UserInfoEvent;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.db.entity.UserEntity;
import com.jalverix.guishui.util.string.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 联系人管理类
 */
public class IMContactManager extends IMManager {

    private static IMContactManager inst = new IMContactManager();

    public static IMContactManager instance() {
        return inst;
    }

    /**
     * Only triggerEvent with USER_INFO_OK sets this, and only reset clears it.
     */
    private boolean userDataReady = false;

    //key:imid, value:userEntity
    private Map<String /*imid*/, UserEntity> userMap = new ConcurrentHashMap<>();

    @Override
    public void doOnStart() {
    }

    public void onNormalLoginOk() {
        getUserMapFromDb();
    }

    private void getUserMapFromDb() {
        UserCenterClient.getInstance().queryLocalUsers(ctx, 1, new Callback<List<UserEntity>>() {
            @Override
            public void finish(List<UserEntity> result) {
                try {
                    for (UserEntity user : result) {
                        userMap.put(String.valueOf(user.getImId()), user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs in finally, so the flag is set and the event posted even when the
                    // loop fails, for example on a null result list.
                    triggerEvent(UserInfoEvent.USER_INFO_OK);
                }
            }
        });
    }

    public void changeContacts(List<UserEntity> contacts) {

        for (UserEntity entity : contacts) {
            if (entity != null && !StringUtils.isEmpty(entity.getDisplayName())) {
                // A display name of "0" adds or replaces the entry, and any other non-empty value
                // removes it; null entries and empty names are skipped.
                if (entity.getDisplayName().equals("0")) { //0添加,1删除
                    userMap.put(String.valueOf(entity.getImId()), entity);

                } else {
                    if (userMap.containsKey(String.valueOf(entity.getImId()))) {
                        userMap.remove(String.valueOf(entity.getImId()));

                    }
                }
            }
        }

        // Posted once per call rather than once per entry, and only for a non-empty list; unlike
        // triggerEvent, this post is not sticky.
        if (contacts != null && contacts.size() > 0)
            EventBus.getDefault().post(UserInfoEvent.USER_INFO_UPDATE);
    }

    @Override
    public void reset() {
        userDataReady = false;
        userMap.clear();
    }

    public void triggerEvent(UserInfoEvent event) {
        switch (event) {
            case USER_INFO_OK:
                userDataReady = true;
                break;
            default:
                break;
        }
        // A sticky post keeps the latest event of this type, so subscribers that register later
        // still receive it.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * @param userId
     * @return 对应的联系人，不存在时为 null
     * @Description 按 imid 查找联系人
     */
    public UserEntity findContact(int userId) {
        // The id is converted with String.valueOf, so 42 matches the key "42" stored at load.
        return userMap.containsKey(String.valueOf(userId)) ? userMap.get(String.valueOf(userId)) : null;
    }

    /**
     * @param userId
     * @return 对应的联系人，不存在时为 null
     * @Description 按 imid 查找联系人
     */
    public UserEntity findContact(String userId) {
        return userMap.containsKey(userId) ? userMap.get(userId) : null;
    }

    public boolean checkIsInContact(List<String> name) {
        for (String n : name) {

        }
        return true;

    }

    /**
     * 联系人数据是否已加载
     *
     * @return
     */
    public boolean isUserDataReady() {
        return userDataReady;
    }

    public Map<String, UserEntity> getUserMap() {
        return userMap;
    }
}

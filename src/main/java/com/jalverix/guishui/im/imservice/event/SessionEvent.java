package com.jalverix.guishui.im.imservice.event;

/**
 * @描述 最近的session事件触发
 */

public enum SessionEvent {
    /**
     * Recent-session list results, plus the set-to-top notification.
     */
    RECENT_SESSION_LIST_SUCCESS,// call RecentSession list
    RECENT_SESSION_LIST_FAILURE,// call RecentSession list
    RECENT_SESSION_LIST_UPDATE,

    SET_SESSION_TOP;//设置session置顶事件
}

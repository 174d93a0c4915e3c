package com.jalverix.guishui.im.imservice.event;

/**
 * @Description 重连接事件
 */
public enum ReconnectEvent {
        /**
         * Reconnect results; NONE carries no result.
         */
        NONE,
        SUCCESS,	/*重连接成功*/
        DISABLE;	/*停用重连接*/
}

/*
 * Socket states in declaration order: the address request phase, then the connect phase, then
 * disconnection, plus NONE.
 */
package com.jalverix.guishui.im.imservice.event;

/**
 * @Description Socket 触发
 */
public enum SocketEvent {

    NONE,
    REQING_MSG_SERVER_ADDRS,
    REQ_MSG_SERVER_ADDRS_FAILED,
    REQ_MSG_SERVER_ADDRS_SUCCESS,

    CONNECTING_MSG_SERVER,
    CONNECT_MSG_SERVER_SUCCESS,
    CONNECT_MSG_SERVER_FAILED,
    MSG_SERVER_DISCONNECTED;

}

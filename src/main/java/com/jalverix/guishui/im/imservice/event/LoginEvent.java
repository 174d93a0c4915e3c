package com.jalverix.guishui.im.imservice.event;

/**
 * Login progress and results, including PC online and kick outcomes.
 */
public enum LoginEvent {
    NONE,
    LOGINING,//正在登陆
    LOGIN_OK, //登陆成功
    LOGIN_INNER_FAILED,//本身问题导致的登陆失败，eg：密码错误；版本太低...
    LOGIN_AUTH_FAILED,//授权失败
    LOGIN_OUT,//T下线
    PC_ONLINE, //PC登陆通知
    PC_OFFLINE,//PC下线通了
    KICK_PC_SUCCESS,//踢下线成功
    KICK_PC_FAILED,//踢下线失败

    /*imkey 校验失败*/
    NO_IMKEY,
    GET_IMKEY_ERROR;
}

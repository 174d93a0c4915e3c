/*
 * User info events; IMContactManager posts USER_INFO_OK as sticky after the local load, and
 * USER_INFO_UPDATE after contact changes.
 */
package com.jalverix.guishui.im.imservice.event;

/**
 * @Description : 触发UserInfo所有事件
 */
public enum UserInfoEvent {
	USER_INFO_OK,
	USER_INFO_UPDATE;
}

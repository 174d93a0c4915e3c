/*
 * Image load event type with a single constant, UOLOAD_OVER.
 */
package com.jalverix.guishui.im.imservice.event;

public enum  LoadImageEvent {

     UOLOAD_OVER,;
}

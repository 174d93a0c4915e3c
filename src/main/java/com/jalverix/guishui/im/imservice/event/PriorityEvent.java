/*
 * Pairs an event kind with an untyped payload; both fields are public and start null.
 */
package com.jalverix.guishui.im.imservice.event;

/**
 * @描述 主要是UI需要接受的事件
 */
public class PriorityEvent {

    public Event event;

    public Object object;

    public enum Event{
        MSG_RECEIVED_MESSAGE
    }

}

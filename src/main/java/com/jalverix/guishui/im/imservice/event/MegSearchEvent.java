/*
 * Carries one search result, fixed at construction in a public final field.
 */
package com.jalverix.guishui.im.imservice.event;

import com.jalverix.guishui.im.model.resultObj;

/**
 * 搜索结果事件
 */
public class MegSearchEvent {

    public final resultObj result;

    public MegSearchEvent(resultObj result) {
        this.result = result;
    }
}

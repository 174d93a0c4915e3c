/*
 * Keeps the pager from taking touches while the registered page is being pinched or touched by two
 * fingers, so those events reach the image.
 */
package com.jalverix.guishui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 大图浏览的 ViewPager:双指操作和放大后的拖动交给当前页的 PinchImageView,不翻页。
 */
public class PinchImageViewPager extends ViewPager {

    private PinchImageView mainPinchImageView;

    public PinchImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until a view is registered, the pager intercepts like a plain ViewPager.
     */
    public void setMainPinchImageView(PinchImageView view) {
        mainPinchImageView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mainPinchImageView != null && (ev.getPointerCount() > 1 || mainPinchImageView.isPinching()))
            return false;
        // 放大后的拖动由 ViewPager 问 canScrollHorizontally 决定
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 双指抬起后 ViewPager 记住的手指可能已不在事件里
            return false;
        }
    }
}

/*
 * Displays a drawable through two matrices: a fit-centre one rebuilt from the view and image
 * sizes, and outer, which holds the user's scale and pan. The detectors change outer, and every
 * change, new drawable or resize then goes through applyMatrix. applyMatrix composes the two,
 * clamps the image into the view and writes that correction back into outer. All touches are
 * consumed here, so taps and long presses are raised again from the gesture detector.
 */
package com.jalverix.guishui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片。图片先居中完整显示,缩放在 1 到 4 倍之间;点击和长按仍交给
 * OnClickListener / OnLongClickListener。
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    // 用户的缩放和平移,叠加在居中显示之上
    private Matrix outer = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                outer.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                // e.g. current scale 3 and factor 1.5 aim at 4.5, clamped to 4, so outer is scaled
                // by 4/3 about the fingers' focus point.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                outer.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A two-finger move belongs to the pinch, so it does not also pan.
                if (e2.getPointerCount() > 1)
                    return false;
                // dx and dy are the previous position minus the current one, so negating them
                // makes the image follow the finger.
                outer.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * 回到居中完整显示
     */
    public void reset() {
        outer.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时也会调用,那时 outer 还未创建
        if (outer != null)
            reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    /**
     * 放大后图片还能朝该方向拖动时为 true,ViewPager 据此不翻页
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = imageRect(getImageMatrix());
        if (rect == null)
            return false;
        // Half a pixel of slack absorbs float rounding, so an image resting exactly at an edge
        // does not count as scrollable.
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    public boolean isPinching() {
        return scaleDetector.isInProgress();
    }

    private RectF imageRect(Matrix matrix) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    // 居中显示矩阵叠加 outer,再把图片限制在视图内:比视图小则居中,比视图大则不露边
    private void applyMatrix() {
        Drawable d = getDrawable();
        // Before layout, or without a drawable that has a size, nothing is applied; outer is kept
        // and used on the next call.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(outer);
        RectF rect = imageRect(matrix);
        float dx = offset(rect.left, rect.right, getWidth());
        float dy = offset(rect.top, rect.bottom, getHeight());
        outer.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * A side that fits is centred: top 300 and bottom 800 in a 1000 px view give -50. A larger
     * side may not show a gap: left 100 gives -100, right 800 gives 200, and otherwise the result
     * is 0.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size)
            return (size - start - end) / 2;
        if (start > 0)
            return -start;
        return end < size ? size - end : 0;
    }
}

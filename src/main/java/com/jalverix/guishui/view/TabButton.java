/*
 * Draws a tab by hand: an icon centred above a text label, with an optional red count badge over
 * the icon's top-right corner. onMeasure computes iconRect from the measured size and the label's
 * text bounds, and onDraw relies on that rect, so a measure pass must come before drawing. The
 * selected flag picks both the icon bitmap and the label colour. The setters call invalidate so
 * the next draw shows the new state.
 */
package com.jalverix.guishui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalverix.guishui.util.AppUtils;

public class TabButton extends View {

    // 字体显示颜色
    private int selectedColor;
    private int unselectedColor;

    // 消息数量
    private int messageNumber;

    // 是否选中
    private boolean selected;
    private boolean showMessage;

    private Bitmap smallMessageBitmap;
    private Bitmap largeMessageBitmap;

    // 绘制参数
    private Paint paint = new Paint();
    // 按钮显示文字
    private String text = "";
    // 资源显示区域
    private Rect iconRect;
    // 文字占用的空间
    private Rect textRect = new Rect();
    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;

    public TabButton(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int space = AppUtils.dp2px(getContext(), 4);
        // The icon is square. Its side is the smaller of the width and the height left after the
        // label, each minus a 4dp gap on both sides. For a 100x120 view with a 20px label and an
        // 8px gap, min(84, 84) = 84, left = 50 - 42 = 8 and top = 60 - 52 = 8, so iconRect is (8,
        // 8, 92, 92).
        int iconSize = Math.min(getMeasuredWidth() - 2 * space, getMeasuredHeight() - 2 * space - textRect.height());
        int left = getMeasuredWidth() / 2 - iconSize / 2;
        int top = getMeasuredHeight() / 2 - (textRect.height() + iconSize) / 2;
        iconRect = new Rect(left, top, left + iconSize, top + iconSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制bitmap
        if (selected) {
            paint.setColor(selectedColor);
            drawIcon(canvas, selectedBitmap);
        } else {
            paint.setColor(unselectedColor);
            drawIcon(canvas, unselectedBitmap);
        }
        // The label is centred horizontally using textRect's width, with its baseline one text
        // height below the icon's bottom.
        canvas.drawText(text, getMeasuredWidth() / 2 - textRect.width() / 2, iconRect.bottom + textRect.height(), paint);
        if (showMessage) {
            // Counts of zero or less draw no badge. Counts of 1 to 9 and counts of 10 or more each
            // go to drawMessage with a different bitmap argument.
            if (messageNumber > 0 && messageNumber < 10) {
                drawMessage(canvas, messageNumber, smallMessageBitmap);
            } else if (messageNumber >= 10) {
                drawMessage(canvas, messageNumber, largeMessageBitmap);
            }
        }
    }

    private void drawMessage(Canvas canvas, int messageNumber, Bitmap messageBitmap) {
        String message ;
        // Counts above 99 are shown as "99+", so the badge text is never longer than three
        // characters.
        if (messageNumber > 99) {
            message = "99+";
        } else {
            message = String.valueOf(messageNumber);
        }
        int size = AppUtils.dp2px(getContext(), 18);
        Paint badgePaint = new Paint();
        badgePaint.setAntiAlias(true);// 设置画笔的锯齿效果
        badgePaint.setColor(Color.parseColor("#f73c31"));
        Paint countPaint = new Paint();
        Rect rect = new Rect();
        countPaint.setColor(0xDDFFFFFF);
        countPaint.setFakeBoldText(true);
        countPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        countPaint.setTextSize(AppUtils.dp2px(getContext(), 10));
        countPaint.setTypeface(Typeface.MONOSPACE);
        countPaint.getTextBounds(message, 0, message.length(), rect);
        countPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = countPaint.getFontMetrics();
        // The badge is an 18dp circle inside the icon's top-right corner, sharing the icon's top
        // and right edges.
        RectF rectF = new RectF(iconRect.right - size, iconRect.top, iconRect.right, iconRect.top + size);
        canvas.drawOval(rectF, badgePaint);

        // 获得并设置要居中的y坐标
        float x = rectF.right - rectF.width() / 2.0f;
        float y = rectF.bottom - rectF.height() / 2.0f;

        // 计算文字高度
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        // 计算文字baseline
        float textBaseY = y - fontMetrics.descent + fontHeight / 2;
        canvas.drawText(message, x, textBaseY, countPaint);
    }


    private void drawIcon(Canvas canvas, Bitmap bitmap) {
        Paint iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setFilterBitmap(true);
        // A null source rect scales the whole bitmap into iconRect, and bitmap filtering smooths
        // that scaling.
        canvas.drawBitmap(bitmap, null, iconRect, iconPaint);

    }


    public void setMessageNumber(int messageNumber) {

        this.messageNumber = messageNumber;
        invalidate();
    }


    public int getMessageNumber() {
        return this.messageNumber;

    }


    /**
     * Converts the drawable to a bitmap here so onDraw needs no conversion. invalidate triggers
     * the redraw.
     */
    public void setUnSelectBitmap(int drawableRes) {
        Drawable unSelectDrawable = getResources().getDrawable(drawableRes);
        this.unselectedBitmap = AppUtils.drawableToBitmap(unSelectDrawable);
        invalidate();
    }


}

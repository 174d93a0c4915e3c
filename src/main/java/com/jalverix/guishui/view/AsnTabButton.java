/*
 * A bottom-bar tab built entirely in code: a vertical box with a 24 dp icon above a 12 sp title
 * fills the frame, and a badge floats over it. The selected flag picks both the icon drawable and
 * the title color in refresh, which every image or selection setter calls, so the setters may come
 * in any order. A click sends the stored index to the hosting MainActivity.
 */
package com.jalverix.guishui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalverix.guishui.activity.MainActivity;
import com.jalverix.guishui.util.AppUtils;

/**
 * Bottom tab of MainActivity: an icon over a title, with a red unread badge at the icon's top
 * right. The views are built in code. A click asks MainActivity to switch to this tab's index.
 */
public class AsnTabButton extends FrameLayout implements View.OnClickListener {

    private static final int SELECTED_COLOR = Color.parseColor("#FE8604");
    private static final int UNSELECTED_COLOR = Color.parseColor("#9B9B9B");

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;
    private Drawable selectedImage;
    private Drawable unselectedImage;
    private boolean selected;
    /**
     * Tab index passed to switchTab; it stays 0 until setIndex is called.
     */
    private int index;

    public AsnTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        box.addView(iconView, new LinearLayout.LayoutParams(AppUtils.dp2px(context, 24), AppUtils.dp2px(context, 24)));
        titleView = new TextView(context);
        titleView.setTextSize(12);
        titleView.setTextColor(UNSELECTED_COLOR);
        box.addView(titleView);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        badgeView = new TextView(context);
        badgeView.setTextSize(10);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth(AppUtils.dp2px(context, 16));
        badgeView.setPadding(AppUtils.dp2px(context, 3), 0, AppUtils.dp2px(context, 3), 0);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setColor(Color.parseColor("#f73c31"));
        // A 16 dp tall background with 8 dp corners makes a circle for one digit, and a pill once
        // wider text stretches it past the 16 dp minimum width.
        badgeBg.setCornerRadius(AppUtils.dp2px(context, 8));
        badgeView.setBackground(badgeBg);
        badgeView.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dp2px(context, 16),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // From its horizontally centred place the badge is pushed 24 dp right and 2 dp down,
        // toward the icon's top right.
        badgeParams.leftMargin = AppUtils.dp2px(context, 24);
        badgeParams.topMargin = AppUtils.dp2px(context, 2);
        addView(badgeView, badgeParams);

        setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelectedImage(Drawable drawable) {
        selectedImage = drawable;
        refresh();
    }

    public void setUnselectedImage(Drawable drawable) {
        unselectedImage = drawable;
        refresh();
    }

    public void setSelectedButton(boolean selected) {
        this.selected = selected;
        refresh();
    }

    /**
     * Shows count on the badge (99+ above 99); 0 or less hides it.
     */
    public void setUnreadNotify(int count) {
        // The text is set even while the badge is hidden: 150 shows 99+, 5 shows 5, and 0 hides
        // the badge.
        badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
        badgeView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * Either drawable may still be null here, which leaves the icon empty.
     */
    private void refresh() {
        iconView.setImageDrawable(selected ? selectedImage : unselectedImage);
        titleView.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
    }

    /**
     * The view's context must be a MainActivity, or the cast fails when the tab is clicked.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) getContext()).switchTab(index);
    }
}

/*
 * Shows a paged emoji panel: it inflates a view pager and a row of page-indicator dots, sizes the
 * dot row from the number of smiley resources at 24 per page, and moves the highlighted dot as the
 * pager changes page. initView runs the steps in order: inflate, build the shared scale animation,
 * attach the root, then build the dots, whose first selection uses that animation. curDotIndex is
 * the state shared by initDots and setCurDot.
 */
package com.jalverix.guishui.im.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalverix.guishui.R;
import com.jalverix.guishui.im.ui.common.SmileyParser;
import com.jalverix.guishui.util.AppUtils;

public class EmoLayout extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Divisor for the page count, kept as a float so the division in initDots is not truncated
     * before rounding up.
     */
    private Float itemsPerPage = 24.0f;
    private ViewPager emoViewPager;
    private LinearLayout dotLayout;
    private int emoHeight;
    private EmoGridViewItemClickListener itemClickListener;


    public EmoLayout(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    public EmoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the root's XML layout attributes are dropped and addView
        // applies this layout's default parameters.
        View rootView = inflater.inflate(R.layout.view_emo_layout, null);
        emoViewPager = rootView.findViewById(R.id.emo_viewpager);
        dotLayout = rootView.findViewById(R.id.dot_layout);

        // Must run before initDots, which starts dotAnimation on the first dot.
        initAnimation();

        addView(rootView);

        initDots();
    }

    private ScaleAnimation dotAnimation;
    private void initAnimation() {
        //初始化表情对应的点点放大动画
        dotAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // One instance is shared by all dots; fillAfter keeps the selected dot at 1.5x scale after
        // the 500 ms grow until clearAnimation resets it.
        dotAnimation.setDuration(500);
        dotAnimation.setFillAfter(true);
    }

    private ImageView[] dots;
    private int curDotIndex;
    private int pageCount;
    private void initDots() {
        //初始化表情对应的点点
        pageCount = (int) Math.ceil(SmileyParser.getInstance(context).getSmileyResIds().length/ itemsPerPage);
        // Example: 50 smileys give 50 / 24.0 = 2.08, rounded up to 3 pages and 3 dots; 24 or fewer
        // give one page, and the dot row is hidden.
        if (pageCount > 0) {
            if (pageCount == 1) {
                dotLayout.setVisibility(View.GONE);
            } else {
                dotLayout.setVisibility(View.VISIBLE);
                for (int index = 0; index < pageCount; index++) {
                    ImageView dot = new ImageView(context);
                    dot.setTag(Integer.valueOf(index));
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (index > 0) {
                        // Each dot after the first gets a 20 dp left margin to space the row.
                        params.setMargins(AppUtils.dp2px(context, 20), 0, 0, 0);
                    }else {
                        params.setMargins(0, 0, 0, 0);
                    }
                    params.gravity = Gravity.CENTER;
                    dot.setBackgroundResource(R.drawable.im_default_emo_dots);
                    dot.setEnabled(false);
                    dotLayout.addView(dot, params);
                }
            }
        }
        // 只有一页时不需要点点切换
        if (1 == pageCount) {
            return;
        }
        // Reads the dots back by child index, which relies on dotLayout holding only the dots
        // added above, in page order.
        dots = new ImageView[pageCount];
        for (int index = 0; index < pageCount; index++) {
            dots[index] = (ImageView) dotLayout.getChildAt(index);
            dots[index].setEnabled(false);
            dots[index].setTag(Integer.valueOf(index));
        }
        // Page 0 starts selected; the enabled state marks the current page's dot.
        curDotIndex = 0;
        dots[curDotIndex].setEnabled(true);
        dots[curDotIndex].startAnimation(dotAnimation);
        emoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                setCurDot(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * 点点切换
     * @param position
     */
    private void setCurDot(int position) {
        // Ignores out-of-range positions and reselection; e.g. moving from page 0 to page 2
        // enables and grows dot 2, then disables dot 0 and clears its animation.
        if (position < 0 || position > pageCount - 1 || curDotIndex == position) {
            return;
        }
        dots[position].setEnabled(true);
        dots[position].startAnimation(dotAnimation);
        dots[curDotIndex].setEnabled(false);
        dots[curDotIndex].clearAnimation();
        curDotIndex = position;
    }

    /**
     * 設置高度
     * @param emoHeight
     */
    public void setEmoHeight(int emoHeight) {
        // Stores the given height minus AppUtils.dp2px(context, 80); if that call yields 160, an
        // input of 500 stores 340.
        this.emoHeight = emoHeight -AppUtils.dp2px(getContext(), 80);
        Log.d("hh","mEmoHeight---:"+ this.emoHeight );
    }
    /**
     * 设置item点击
     * @param onEmoGridViewItemClick
     */
    public void setOnEmoGridViewItemClick( EmoGridViewItemClickListener  onEmoGridViewItemClick) {
        this.itemClickListener = onEmoGridViewItemClick;
    }

    public static interface EmoGridViewItemClickListener {
    }

}

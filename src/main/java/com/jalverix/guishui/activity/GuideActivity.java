/*
 * Shows three full-screen guide pages in a ViewPager with a row of dot indicators that follow the
 * current page. onCreate must call initViews, then initPages, then initViewPager: initPages adds
 * dots to the indicator group found by initViews, and the adapter and page listener read the pages
 * list and indicator array that initPages fills. Selecting a page also wires the enter button,
 * which closes the guide. The integer "type" extra decides whether that button first opens the
 * main screen or only finishes.
 */
package com.jalverix.guishui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Built once by initPages and shared with the adapter, which adds and removes these same View
     * instances instead of inflating new ones.
     */
    private List<View> pages = new ArrayList<>();
    private LinearLayout indicatorGroup;
    private ImageView[] indicators;
    private Button comeInButton;
    /**
     * Read from the "type" extra, defaulting to 0; only the value 1 skips starting the main screen
     * when the guide is left.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);

        initViews();
        initPages();
        initViewPager();
    }

    private void initViewPager() {
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot is highlighted per selection: for position 2 of three pages,
                // dots 0 and 1 get the unselected drawable and dot 2 the selected one.
                for (int j=0; j<indicators.length; j++){
                    if (position != j){
                        indicators[j].setBackgroundResource(R.drawable.guide_oval_unselect);
                    }else {
                        indicators[position].setBackgroundResource(R.drawable.guide_oval_select);
                    }
                }
                // findViewById searches the whole activity, so this finds the button only once an
                // attached page holds that id; until then it returns null and the listener is
                // skipped. The listener is set again on every page selection.
                comeInButton = findViewById(R.id.comein);
                if (comeInButton != null) {
                    comeInButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any type other than 1 opens the main screen before closing; with
                            // type 1 the guide just finishes and returns to whatever started it.
                            if (type != 1){
                                AppUtils.startMainActivity(GuideActivity.this);
                            }
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        indicatorGroup = findViewById(R.id.listgroup);
    }

    private void initPages() {
        type = getIntent().getIntExtra("type", 0);

        // Guide pages
        LayoutInflater lf = getLayoutInflater();
        // Pages 0 and 1 share the act_guide_1 layout with different backgrounds, and page 2 uses
        // act_guide_4.
        for (int i=0; i<3; i++){
            View view = null;
            switch (i){
                case 0:
                    view = lf.inflate(R.layout.act_guide_1, null);
                    view.setBackgroundResource(R.mipmap.guide1);
                    break;
                case 1:
                    view = lf.inflate(R.layout.act_guide_1, null);
                    view.setBackgroundResource(R.mipmap.guide2);
                    break;
                case 2:
                    view = lf.inflate(R.layout.act_guide_4, null);
                    view.setBackgroundResource(R.mipmap.guide3);
                    break;
            }
            pages.add(view);
        }

        // One indicator per page, so indicator index and page index always match.
        indicators = new ImageView[pages.size()];
        // Indicator
        for (int i=0; i<pages.size(); i++){
            ImageView imageView = new ImageView(this);
            // LayoutParams sizes are in pixels: each dot is 20x20 px with 5 px of space on its
            // left and right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(5,0,5,0);
            imageView.setLayoutParams(lp);
            indicators[i] = imageView;
            // The first dot starts selected to match the pager's initial page 0, since
            // onPageSelected does not fire for that first page.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.guide_oval_select);
            }else {
                imageView.setBackgroundResource(R.drawable.guide_oval_unselect);
            }
            indicatorGroup.addView(indicators[i]);
        }
    }

    /**
     * Serves the prebuilt views in pages. Each view is its own key object, which is why
     * isViewFromObject can compare by identity.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed, so all pages are rebuilt
            // whenever the adapter is notified of a data change.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same stored view is attached and returned as the key; destroyItem only detaches
            // it, so it can be attached again later.
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }
}

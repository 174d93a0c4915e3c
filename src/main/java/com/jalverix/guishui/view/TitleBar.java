/*
 * Wraps a title bar found in an activity's decor view or a fragment's root view, looking up the
 * left, title and right views by id. By default the left button finishes the owning activity. The
 * setters make a view visible before filling it. A null root leaves every view field null, and the
 * setters dereference those fields, so they need a root that contains these ids.
 */
package com.jalverix.guishui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.fragment.base.BaseFragment;

public class TitleBar implements View.OnClickListener {

    private static final String TAG = TitleBar.class.getSimpleName();

    private View rootView;

    private View rightButton;

    private TextView titleText;

    private TextView rightText;

    private ImageView leftIcon;
    private TextView leftText;
    private View leftButton;
    private BaseActivity activity;

    private View rightButton2;
    private ImageView rightIcon2;
    private ImageView rightIcon;

    /**
     * fragment.getActivity() must return a BaseActivity, otherwise the cast throws
     * ClassCastException.
     */
    public TitleBar(View root,BaseFragment fragment) {
        if (root != null) {
            rootView = root;
            activity = (BaseActivity) fragment.getActivity();
            bindViews(rootView);
        }
    }

    public TitleBar(BaseActivity activity) {
        View root = activity.getWindow().getDecorView();
        if (root != null) {
            rootView = root;
            this.activity = activity;
            bindViews(rootView);
        }
    }

    /**
     * bind the title bar views
     *
     * @param root root view
     */
    public void bindViews(View root) {
        // Any view whose id is missing from root stays null. Only the left button is null-checked
        // before use.
        if (root == null) {
            return;
        }
        leftIcon = root.findViewById(R.id.ivLeft);
        leftText = root.findViewById(R.id.tvLeft);
        rightIcon = root.findViewById(R.id.ivRight);
        rightIcon2 = root.findViewById(R.id.ivRight2);
        leftButton = root.findViewById(R.id.btLeft);
        rightButton = root.findViewById(R.id.btRight);
        rightButton2 = root.findViewById(R.id.btRight2);
        titleText = root.findViewById(R.id.tvTitle);
        rightText = root.findViewById(R.id.tvRight);

        if (leftButton != null) {
            leftButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Finishing the activity is the default back behaviour. setLeftClickListener replaces this
        // listener, after which left clicks no longer finish the activity.
        if (v == leftButton && activity != null) {
            activity.finish();
        }
    }

    public void setLeftText(String text) {
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(text);
    }


    public void hideLeftIcon() {
        leftIcon.setVisibility(View.GONE);
    }


    public void setTitle(int title) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }


    public View getLeftButton() {
        return leftButton;

    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    /**
     * Has a side effect: it makes the right text visible even when the caller only reads it.
     */
    public TextView getRightText() {
        rightText.setVisibility(View.VISIBLE);
        return rightText;
    }

    public TitleBar setRightText(int textRes, View.OnClickListener listener) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(textRes);
        rightText.setOnClickListener(listener);
        return this;
    }


}

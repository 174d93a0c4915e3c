package com.jalverix.guishui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.fragment.base.BaseFragment;

/**
 * Binds the title bar views found under a root view. The left button finishes the owning activity
 * unless its listener is replaced.
 */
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
     * With a null root nothing is bound, and the later setters throw NullPointerException. The
     * fragment's activity must be a BaseActivity, or the cast throws.
     */
    public TitleBar(View root,BaseFragment fragment) {
        if (root != null) {
            rootView = root;
            activity = (BaseActivity) fragment.getActivity();
            bindViews(rootView);
        }
    }

    public TitleBar(BaseActivity activity) {
        // The decor view lets findViewById search the whole window.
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
     * @param paramView root view
     */
    public void bindViews(View paramView) {
        if (paramView == null) {
            return;
        }
        leftIcon = ((ImageView) paramView.findViewById(R.id.ivLeft));
        leftText = ((TextView) paramView.findViewById(R.id.tvLeft));
        rightIcon = ((ImageView) paramView.findViewById(R.id.ivRight));
        rightIcon2 = ((ImageView) paramView.findViewById(R.id.ivRight2));
        leftButton = paramView.findViewById(R.id.btLeft);
        rightButton = paramView.findViewById(R.id.btRight);
        rightButton2 = paramView.findViewById(R.id.btRight2);
        titleText = ((TextView) paramView.findViewById(R.id.tvTitle));
        rightText = (TextView) paramView.findViewById(R.id.tvRight);

        // Only the left button gets a default listener. The right buttons start with none.
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View paramView) {
        if (paramView == leftButton && activity != null) {
            activity.finish();
        }
    }

    public void setLeftText(String str) {
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(str);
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

    /**
     * Replaces the default finish() behaviour.
     */
    public void setLeftClickListener(View.OnClickListener paramOnClickListener) {
        leftButton.setOnClickListener(paramOnClickListener);
    }

    /**
     * Also makes the right text visible as a side effect.
     */
    public TextView getRightText() {
        rightText.setVisibility(View.VISIBLE);
        return rightText;
    }

    public TitleBar setRightText(int right_text, View.OnClickListener listener) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(right_text);
        rightText.setOnClickListener(listener);
        return this;
    }


}

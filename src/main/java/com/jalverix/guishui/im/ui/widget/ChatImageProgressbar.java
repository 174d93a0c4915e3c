/*
 * Builds a vertical container that inflates the image-progress layout into itself, keeps
 * references to its progress bar and background view, and starts with both hidden; hideProgress
 * hides them again on demand.
 */
package com.jalverix.guishui.im.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalverix.guishui.R;

public class ChatImageProgressbar extends LinearLayout {

    public ChatImageProgressbar(Context context) {
        this(context, null);
    }

    public ChatImageProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.im_image_progress, this, true);

        progressBar = findViewById(R.id.progress_bar);
        backgroundView = findViewById(R.id.background);

        hideProgress();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
    }

    private ProgressBar progressBar;
    private View backgroundView;
}

/*
 * Common base for chat message row views: once the layout is inflated, it looks up the avatar,
 * failed-state icon, progress bar and sender name by id and exposes them through getters, while
 * subclasses add their own content views and set the mine flag and parent view.
 */
package com.jalverix.guishui.im.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.view.CircleImageView;

public abstract class BaseMsgRenderView extends RelativeLayout {

    protected BaseMsgRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ImageView messageFailed;
    protected ProgressBar loadingProgressBar;
    protected CircleImageView portrait;
    protected TextView name;
    protected ViewGroup parentView;
    protected boolean mine;

    @Override
    protected void onFinishInflate() {
        // Subclasses that override this must call super first, or these shared fields stay null.
        super.onFinishInflate();
        portrait = this.findViewById(R.id.user_avatar);
        messageFailed = this.findViewById(R.id.message_state_failed);
        loadingProgressBar = this.findViewById(R.id.progressBar1);
        name = this.findViewById(R.id.name);

    }
    public ImageView getPortrait() {
        return portrait;
    }
    public ImageView getMessageFailed() {
        return messageFailed;
    }
    public ProgressBar getLoadingProgressBar() {
        return loadingProgressBar;
    }

    public TextView getName() {
        return name;
    }
}

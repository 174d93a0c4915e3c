/*
 * Message row for text content: on top of the shared views from BaseMsgRenderView it finds the
 * message_content text view after inflation and lets callers replace it, set the mine flag, and
 * hold a parent view group.
 */
package com.jalverix.guishui.im.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalverix.guishui.R;

public class TextRenderView extends BaseMsgRenderView {

    public TextRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView messageContent;

    @Override
    protected void onFinishInflate() {
        // Calls super first so the shared avatar, name and state views are found too.
        super.onFinishInflate();
        messageContent = this.findViewById(R.id.message_content);

    }

    public TextView getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(TextView messageContent) {
        this.messageContent = messageContent;
    }

    /**
     * 判断自己、不是自己
     *
     * @param isMine
     */
    public void setMine(boolean isMine) {
        mine = isMine;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }
}

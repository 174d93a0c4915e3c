/*
 * Shows a bottom popup for taking or picking a photo, built from the dialog_bottom_photo layout.
 * The constructor binds the views and gives the caller's single click listener to both photo
 * buttons. The popup is dismissed by the cancel button, by a tap above the content panel, or by
 * back and outside touches once it is focusable. On dismiss it resets the activity window's alpha
 * to 1. setLayoutType and setMaxUploadHint resize the dividers and the container for the variant
 * being shown.
 */
package com.jalverix.guishui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.util.DpUtils;

public class PhotoPopupWindow  extends PopupWindow {

    private View contentView;
    private TextView takePhotoButton ;
    private TextView pickPhotoButton ;
    private TextView cancelButton;
    private TextView titleText;
    private View leftDivider;
    private View rightDivider;
    private LinearLayout takePhotoLayout;
    private RelativeLayout windowLayout;
    private Activity activity;

    public PhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_bottom_photo, null);
        takePhotoButton = contentView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = contentView.findViewById(R.id.btn_pick_photo);
        titleText = contentView.findViewById(R.id.pop_title);
        leftDivider = contentView.findViewById(R.id.view_left);
        rightDivider = contentView.findViewById(R.id.view_right);
        takePhotoLayout = contentView.findViewById(R.id.ll_take_photo);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        windowLayout = contentView.findViewById(R.id.ll_window);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Both buttons share the caller's listener, which must check v.getId() to tell taking a
        // photo from picking one.
        pickPhotoButton.setOnClickListener(itemsOnClick);
        takePhotoButton.setOnClickListener(itemsOnClick);

        // 设置SelectPicPopupWindow的View
        this.setContentView(contentView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点
        this.setFocusable(true);

        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);

        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

//给POP设置消失的监听
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

                // This sets alpha on the activity's window, not the popup's, restoring full
                // opacity whatever value was set before showing.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

                //当PopupWindow消失时，恢复其为原来的颜色
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });


        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout inside contentView marks where the visible panel starts. A
                // touch above it counts as outside the panel.
                int height = contentView.findViewById(R.id.pop_layout).getTop();

                int y=(int) event.getY();

                // Only the finger-up event of a touch above the panel dismisses. For example, with
                // the panel top at 400px, ACTION_UP at y=250 dismisses and at y=450 does not.
                if(event.getAction()== MotionEvent.ACTION_UP){

                    if(y<height){

                        //消失
                        dismiss();
                    }
                }
                // Returns true, so the content view consumes every touch that reaches it,
                // including touches inside the panel that land on no button.
                return true;
            }
        });
    }


    /**
     * visibility takes a View visibility constant, and num must not be null. A limit of exactly "1"
     * switches to the sizes used by layout type 0.
     */
    public void setMaxUploadHint(String num, int visibility) {

        // Shows or hides the hint. The text is formatted with num whatever the visibility is.
        titleText.setVisibility(visibility);
        titleText.setText(String.format("您最多可上传%s张图片", num));
        // The comparison is on the string, so values such as "01" or " 1" do not switch the sizes.
        if (num.equals("1")) {
            resizeLayouts(86, 86, 198);
        }
    }

    /**
     * Both cases hide the take-photo button. Type 0 uses the taller sizes and every other value
     * uses the shorter ones.
     */
    public void setLayoutType(int type) {
        takePhotoButton.setVisibility(View.GONE);
        if (type==0) {
            resizeLayouts(86, 86, 198);
        } else {
            resizeLayouts(43, 43, 150);
        }
    }

    /**
     * Each argument is in dp and is converted to pixels with DpUtils.dp2px against the activity
     * before being set as a height. Widths are left unchanged.
     */
    private void resizeLayouts(int dpLeft, int dpRight, int dpWindow) {
        ViewGroup.LayoutParams paramsLeft = leftDivider.getLayoutParams();
        paramsLeft.height = DpUtils.dp2px(activity, dpLeft);
        leftDivider.setLayoutParams(paramsLeft);

        ViewGroup.LayoutParams paramsRight = rightDivider.getLayoutParams();
        paramsRight.height = DpUtils.dp2px(activity, dpRight);
        rightDivider.setLayoutParams(paramsRight);

        ViewGroup.LayoutParams paramsParent = windowLayout.getLayoutParams();
        paramsParent.height = DpUtils.dp2px(activity, dpWindow);
        windowLayout.setLayoutParams(paramsParent);
    }
}

/*
 * Builds a dialog from the view_custom_dialog layout, configured through the nested DialogBuilder.
 * The setters only record values on the builder, and no view is touched until create(). create()
 * inflates the layout, sizes the window, then fills or hides the title, content and button bar,
 * wires the button clicks and applies cancelable. Every setter except setCancelable returns the
 * builder so calls can be chained. A setter must run before create() to affect the dialog that
 * call returns.
 */
package com.jalverix.guishui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalverix.guishui.R;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Collects dialog options. Fields left null, false or zero make create() hide that part of the
     * layout or keep the layout's default.
     */
    public static class DialogBuilder {
        private Context context;
        private String title;
        private String message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private String positiveButtonText;
        private String negativeButtonText;
        private boolean showMapTitle = false;
        private boolean leftAlignMessage = false;

        private View customView;

        /**
         * When true and a custom view is set, create() clears the content container's padding so
         * the view reaches its edges.
         */
        private boolean contentPaddingRemoved;

        /**
         * Drawable resource for a lone positive button. Zero means create() falls back to the
         * rounded-corner selector.
         */
        private int positiveButtonBackground;

        private ViewGroup contentContainer;

        /**
         * Defaults to false, so a dialog built without setCancelable(true) cannot be cancelled
         * with back or an outside tap.
         */
        private boolean cancelable;

        private SpannableString spannableMessage;

        /**
         * Size in pixels. Zero keeps the layout's own text size.
         */
        private float messageTextSize;

        private ColorStateList messageColor;

        public DialogBuilder(Context context) { this.context = context; }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessage(int message) {
            // The int overloads resolve the string resource through the builder's context when the
            // setter is called, not in create().
            this.message = (String) context.getText(message);
            return this;
        }

        public DialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder leftAlignMessage() {
            leftAlignMessage = true;
            return this;
        }

        public DialogBuilder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }


        /**
         * Returns a new dialog on each call, built from the builder's current field values.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, because window features can only be requested
            // before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(R.layout.view_custom_dialog, null);
            Window w = dialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            Rect r = new Rect();
            View rootView = w.getDecorView();
            rootView.getWindowVisibleDisplayFrame(r);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
            // Width is the screen width minus 50dp. On a 1080px screen at density 3.0 this gives
            // 1080 - 150 = 930px, leaving a margin on each side.
            lp.width = (int)(dm.widthPixels - 50*dm.density);
            // A transparent window background lets the inflated layout's own shape and corners
            // show.
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setAttributes(lp);
            TextView tvMessage = layout.findViewById(R.id.message);

            // set the title
            if (title != null) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
                layout.findViewById(R.id.dialog_line_title).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_line_title).setVisibility(View.GONE);
            }
            if (showMapTitle) {
                layout.findViewById(R.id.ll_title_map).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.ll_title_map).setVisibility(View.GONE);
            }
            contentContainer = layout.findViewById(R.id.contentContainer);
            // set the content message
            if (customView != null) {
                contentContainer.removeAllViews();
                contentContainer.addView(customView);
                if (contentPaddingRemoved) {
                    contentContainer.setPadding(0, 0, 0, 0);
                }
            } else {
                // Spannable text wins over plain text. With neither, the message view is hidden.
                if (spannableMessage != null) {
                    tvMessage.setText(spannableMessage);
                } else if (message != null) {
                    tvMessage.setText(message);
                } else {
                    tvMessage.setVisibility(View.GONE);
                }
                if (messageColor != null) {
                    tvMessage.setTextColor(messageColor);
                }
                if (leftAlignMessage) {
                    // These are FrameLayout params with left gravity, so they only take effect if
                    // the message view's parent is a FrameLayout.
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.gravity = Gravity.LEFT;
                    tvMessage.setLayoutParams(p);
                }
                if (messageTextSize != 0) {
                    tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
                }
            }

            // hide the unused parts of the button bar
            if (positiveButtonText == null) {
                if (negativeButtonText == null) {
                    layout.findViewById(R.id.dialog_bottom).setVisibility(View.GONE);
                    layout.findViewById(R.id.dialog_line_horizon).setVisibility(View.GONE);
                } else {
                    layout.findViewById(R.id.dialog_line).setVisibility(View.GONE);
                    layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
                    layout.findViewById(R.id.negativeButton)
                            .setBackgroundResource(R.drawable.sel_dialog_btn_conner_b);
                }
            } else if (negativeButtonText == null) {
                layout.findViewById(R.id.dialog_line).setVisibility(View.GONE);
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
                if (positiveButtonBackground != 0) {
                    layout.findViewById(R.id.positiveButton)
                            .setBackgroundResource(positiveButtonBackground);
                } else {
                    layout.findViewById(R.id.positiveButton)
                            .setBackgroundResource(R.drawable.sel_dialog_btn_conner_b);
                }
            }
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                // Without a listener the button just dismisses the dialog. The fallback is stored
                // on the builder, so later create() calls reuse it.
                if (positiveListener == null) {
                    positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    };
                }
                layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs. The handler reads the
                        // builder's field at click time, so reassigning the listener on the
                        // builder after create() changes what this button calls.
                        dialog.dismiss();
                        positiveListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // Mirrors the positive button, but reports BUTTON_NEGATIVE.
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (negativeListener == null) {
                    negativeListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    };
                }
                layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        negativeListener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
                    }
                });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Returns void, so it cannot be chained, and it only affects dialogs created afterwards.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

    }
}

/*
 * A plain Dialog that only forwards its context and theme resource, with the caller supplying its
 * content.
 */
package com.jalverix.guishui.util;

import android.app.Dialog;
import android.content.Context;

/**
 * The "loading" dialog; BaseActivity.createProgressDialog gives it the view_mprogressbar content.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeRes) {
        super(context, themeRes);
    }
}

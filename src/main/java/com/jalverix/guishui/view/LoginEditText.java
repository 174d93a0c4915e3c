/*
 * An EditText subclass that only forwards its constructor and adds no behavior of its own.
 */
package com.jalverix.guishui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the login and password screens.
 */
public class LoginEditText extends EditText {

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * First step of changing the phone number. goOnclick checks the entered number and asks
 * UserCenterClient to send a code to it, keeping the number in sentPhone. The answer comes as a
 * sticky ValidateCodeResult on the main thread: on success the number and event.code go to
 * ModifyTelAct3, and on failure non-empty event.code text is shown in a dialog. A watcher colours
 * the next button by length alone, while goOnclick runs its own checks.
 */
package com.jalverix.guishui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.event.ValidateCodeResult;
import com.jalverix.guishui.view.ClearEditText;
import com.jalverix.guishui.view.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更改手机号
 */
public class ModifyTelAct2 extends BaseEventActivity {

    @Bind(R.id.et_tel)
    ClearEditText etTel;
    @Bind(R.id.btn_tel_next)
    Button btnTelNext;

    private Context context;
    /**
     * Set only when a code request is sent, so onMineEvent forwards the number the code went to
     * even if the field was edited since.
     */
    private String sentPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_tel2);
        ButterKnife.bind(this);
        context = this;
        String type = AppUtils.getLoginInfo(context).get("type");
        // Type "1" gets the input_phone hint; any other value gets input_phone2.
        if ("1".equals(type)) {
            etTel.setHint(R.string.input_phone);
        } else {
            etTel.setHint(R.string.input_phone2);
        }
        setTitle(R.string.title_change_tel);

        setupListeners();
    }

    @OnClick({R.id.btn_tel_next})
    void goOnclick(View view) {
        switch (view.getId()) {

            case R.id.btn_tel_next:
                // Trimmed before checking, so a number with surrounding spaces still validates.
                String phone = etTel.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    AppUtils.showToast(this, "手机号码不能为空");
                } else {
                    // An invalid number sends no request and leaves sentPhone unchanged.
                    if (AppUtils.isPhoneNumber(phone)) {
                        sentPhone = phone;
                        UserCenterClient.getInstance().sendCodeByMobile(phone);
                    } else {
                        AppUtils.showToast(this, "手机号格式错误");
                    }
                }
                break;
        }
    }

    /**
     * 设置一些监听方法
     */
    private void setupListeners() {

        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, spaces included, so the button turns orange at exactly 11
                // characters and grey at 10 or 12.
                if (s.length() == 11) {
                    btnTelNext.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    btnTelNext.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMineEvent(ValidateCodeResult event) {

        // startActivity leaves this screen open underneath ModifyTelAct3.
        if (event.success) {
            // The number the code was sent to and event.code are forwarded to ModifyTelAct3.
            startActivity(ModifyTelAct3.newIntent(context, sentPhone, event.code));
        } else {
            // On failure event.code holds the message text; empty text shows no dialog.
            if (!event.code.isEmpty()) {
                new CustomDialog.DialogBuilder(context)
                        .setMessage(event.code)
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
            }
        }
        // Removed on both branches so a later registration does not replay this result.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * The keyboard is hidden in both onPause and onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideSoftInput(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.hideSoftInput(this);
    }
}

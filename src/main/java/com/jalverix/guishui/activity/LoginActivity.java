/*
 * Login screen that prefills its fields, validates them and hands the attempt to HomeManager, then
 * completes the flow through sticky EventBus events received on the main thread. A successful
 * LoginEvent2 for a phone-bound account is kept in pendingEvent while the user info is queried.
 * Only a successful UserInfoResult then saves the credentials, sets RESULT_OK when a positive
 * requestCode was passed, and finishes. Accounts without a bound phone are sent to BindPhoneAct.
 * Failures show a toast and leave this screen open.
 */
package com.jalverix.guishui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.home.HomeManager;
import com.jalverix.guishui.home.event.LoginEvent2;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.event.UserInfoResult;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.view.ClearEditText;
import com.jalverix.guishui.view.LoginEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseEventActivity implements View.OnClickListener {

    private static Logger logger = Logger.getLogger(LoginActivity.class);
    private ClearEditText userNameEdit;
    private LoginEditText passwordEdit;
    private TextView findPswText;
    private TextView registerText;
    private Button loginButton;
    private String phoneNum;
    /**
     * Set only in the phone-bound success branch; while it is null, finishLogin(true) saves
     * nothing and does not close the screen.
     */
    private LoginEvent2 pendingEvent = null;
    /**
     * Defaults to -1; a result is set only for values above 0, so a requestCode of 0 or less gives
     * the caller no RESULT_OK.
     */
    private int requestCode = -1;

    public static Intent createIntent(Context context){
        return new Intent(context, LoginActivity.class);
    }

    /**
     * This only stores the code as an extra; the caller still has to start the intent for a result
     * to receive it.
     */
    public static Intent createIntentForResult(Context context, int requestCode){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("requestCode", requestCode);
        return intent;
    }

    public static Intent createIntentWithPhone(Context context, String phoneNum){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate");
        setContentView(R.layout.act_user_login);
        setTitle(R.string.title_login);

        initViews();
        // initViews must run first because initData writes into the views it looks up.
        initData();
        initListeners();
    }

    private void initData(){
        logger.debug("initData");

        requestCode = getIntent().getIntExtra("requestCode", -1);
        phoneNum = getIntent().getStringExtra("phoneNum");

        logger.debug("initData %s", AppUtils.getUsername(this));
        // A phone number passed in takes priority over saved credentials and leaves the password
        // empty. Otherwise both fields come from AppUtils.
        if (phoneNum != null && !phoneNum.isEmpty()) {
            userNameEdit.setText(phoneNum);
            passwordEdit.setText("");
        } else {
            userNameEdit.setText(AppUtils.getUsername(this));
            passwordEdit.setText(AppUtils.getPassword(this));
        }
        // Puts the cursor after the prefilled name. The orange background here depends on the name
        // alone, unlike the watchers below, which also need a password.
        if (userNameEdit.getText().toString().length() > 0) {
            userNameEdit.setSelection(userNameEdit.getText().toString().length());
            loginButton.setBackgroundResource(R.drawable.btn_bg_orange);
        }
    }

    private void initListeners() {
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The other field is trimmed but s is not, so a name of only spaces still counts
                // as present here. For example, name "a" with password "  " stays grey.
                if (s.length() > 0 && !TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    loginButton.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    loginButton.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !TextUtils.isEmpty(userNameEdit.getText().toString().trim())) {
                    loginButton.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    loginButton.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // All three clickable views share onClick, which dispatches on the view id.
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        findPswText.setOnClickListener(this);
    }

    private void initViews() {
        userNameEdit = findViewById(R.id.userName_editText);
        passwordEdit = findViewById(R.id.password_editText);
        registerText = findViewById(R.id.tv_register);
        findPswText = findViewById(R.id.tv_find_psw);
        loginButton = findViewById(R.id.login_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                // The same RegisterAct serves both actions: true opens registration and false
                // (below) opens password recovery.
                startActivity(RegisterAct.createIntent(this, true));
                break;
            case R.id.login_button:
                login(userNameEdit.getText().toString().trim(),passwordEdit.getText().toString().trim());
                break;
            case R.id.tv_find_psw:
                startActivity(RegisterAct.createIntent(this, false));
                break;
        }
    }

    /**
     * A sticky subscription also delivers a result posted before this activity registered.
     * Removing the event right away keeps it from being delivered again on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeEvent(LoginEvent2 event) {
        logger.debug("onHomeEvent --> EventAccountLogin %s %s", event.success, event.message);
        EventBus.getDefault().removeStickyEvent(event);
        if (event.success && event.account != null) {
            // When the intent carries "login_name", a successful login only shows a toast asking
            // for a phone-number login; nothing is saved and the screen stays open.
            if (getIntent().hasExtra("login_name")){
                AppUtils.showToast(this, "请用手机号登录");
            }else if (event.account.isPhoneBound()) {
                // The account, user name and password are held here and saved only after the user info
                // query succeeds.
                pendingEvent = event;
                // The UserInfoResult subscriber below completes this path, using pendingEvent to
                // save the login.
                UserCenterClient.getInstance().queryCenterUserInfo(this, event.userName, event.password, "");
            } else {
                loginButton.setText("您还未绑定手机号跳转绑定");
                Intent intent = new Intent(this, BindPhoneAct.class);
                intent.putExtra("registertype", event.account.getRegisterType());
                intent.putExtra("userId", event.account.getUserId());
                startActivity(intent);
                // finishLogin(false) only logs, so this screen stays in the back stack under
                // BindPhoneAct.
                finishLogin(false);
            }
        } else {
            AppUtils.showToast(this, event.message);
            finishLogin(false);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeEvent(UserInfoResult event) {
        logger.debug("onHomeEvent --> EventCenterUserInfo %s %s", event.success, event.message);
        EventBus.getDefault().removeStickyEvent(event);
        // A success flag with a null userInfo is treated as a failure.
        if (event.success && event.userInfo != null) {
            finishLogin(true);
        } else {
            // Dropping the held login means a later stray success cannot save these credentials.
            pendingEvent = null;
            AppUtils.showToast(this, event.message);
            finishLogin(false);
        }
    }

    private void login(String name, String pwd) {
        logger.debug("login --> %s", name);
        // The trimmed values are checked, so whitespace-only input counts as empty. The name is
        // checked before the password.
        if (TextUtils.isEmpty(name)) {
            AppUtils.showToast(this, "用户名不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            AppUtils.showToast(this, "密码不能为空");
        } else {
            HomeManager.getInstance().login(this, name, pwd);
        }
    }

    private void finishLogin(boolean success) {
        logger.debug("finishLoginActivity --> %s", success);
        // Both conditions are required: success alone, with no pending login, neither saves nor
        // closes.
        if (success && pendingEvent != null) {
            AppUtils.saveLoginInfo(this, pendingEvent.account, pendingEvent.userName, pendingEvent.password);
            if (requestCode > 0) {
                setResult(Activity.RESULT_OK, new Intent());
            }
            finish();
        }
    }
}

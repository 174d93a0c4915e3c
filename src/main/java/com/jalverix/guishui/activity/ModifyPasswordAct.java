/*
 * Lets a logged-in user change their password. submit checks the three entered values locally and,
 * only if every check passes, asks UserCenterClient to update the password for the stored userId.
 * The server's answer comes later as a sticky GroupResult on the main thread, and onMineEvent then
 * either saves newPwd and opens the main screen or shows an error. Text watchers on all three
 * fields colour the confirm button, but submit runs its checks whatever the colour.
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
import com.jalverix.guishui.mine.event.GroupResult;
import com.jalverix.guishui.view.CustomDialog;
import com.jalverix.guishui.view.LoginEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改密码
 */
public class ModifyPasswordAct extends BaseEventActivity {

    @Bind(R.id.old_password)
    LoginEditText oldPassword;
    @Bind(R.id.new_password)
    LoginEditText newPassword;
    @Bind(R.id.confirm_password)
    LoginEditText confirmPassword;
    @Bind(R.id.confirm)
    Button confirm;

    /**
     * Holds this activity and serves as the context for toasts, dialogs and login info.
     */
    private Context context;
    /**
     * newPwd must outlive submit because onMineEvent stores it as the saved password on success;
     * it holds the value from the latest submit.
     */
    private String oldPwd, newPwd, confirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_psw);
        // Must follow setContentView so the views exist, and precede addTextWatchers, which uses
        // the bound fields.
        ButterKnife.bind(this);
        context = this;
        setTitle(R.string.title_modify_psw);
        addTextWatchers();
    }

    @OnClick({R.id.confirm})
    void goOnclick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                submit();
                break;
        }
    }

    private void submit() {

        // Values are trimmed, so " abc123 " is checked and sent as "abc123", and a field of only
        // spaces counts as empty.
        oldPwd = oldPassword.getText().toString().trim();
        newPwd = newPassword.getText().toString().trim();
        confirmPwd = confirmPassword.getText().toString().trim();


        // Checks run in order and only the first one that fails shows its message.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {

            showToast(context, R.string.tip_psw_null);

        } else if (newPwd.length() < 6 || newPwd.length() > 50) {

            // Reached for lengths under 6 or over 50; for example "abc12" (5 characters) or a
            // 51-character value both show this text.
            showMessage("请确认密码不低于6位字符");
        } else if (!newPwd.matches("^[a-zA-Z0-9]+$")) {

            // Only ASCII letters and digits pass, so "abc_123" or one with a Chinese character
            // stops here.
            showMessage("密码只可设为字母或数字");
        } else if (!newPwd.matches("^[a-zA-Z0-9]+$")) {

            showMessage("密码只可设为字母或数字");
        } else if (!newPwd.matches("^[a-zA-Z0-9]+$")) {

            showMessage("密码只可设为字母或数字");
        } else if (!newPwd.equals(confirmPwd)) {
            // The confirmation is compared after trimming, so a trailing space alone does not
            // cause a mismatch.
            showMessage("两次填写的密码不一致");
        } else if (newPwd.equals(oldPwd)) {
            // Comes after the format checks, so an unchanged password that is also too short gets
            // the length message instead.
            showMessage("新密码不能与原密码相同");
        } else {
            // 修改密码操作，向服务器提交请求修改密码
            UserCenterClient.getInstance().updatePassword(AppUtils.getLoginInfo(context).get("userId"), newPwd, oldPwd);
        }
    }

    /**
     * 弹出提示信息框
     *
     * @param message
     */
    private void showMessage(String message) {
        // The single button has no listener of its own; the dialog carries only the text.
        new CustomDialog.DialogBuilder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    /**
     * Sticky delivery means a GroupResult posted before this activity registered still arrives
     * here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMineEvent(GroupResult event) {
        String result = event.result;
        // The reply is a prefixed string. "true…" means success. "false##msg" shows the text after
        // the first "##", and a "false" without it the generic failure text.
        if (result.startsWith("true")) {
            AppUtils.showSuccessToast(context, "修改成功");
            // Saves the newPwd from the latest submit, not the current field text.
            AppUtils.setPassword(context, newPwd);
            AppUtils.startMainActivity(context);
        } else if (result.startsWith("false")) {
            // With "false##a##b" the split gives three parts and only "a" is shown.
            String[] datas = result.split("##");

            String message = datas.length > 1 ? datas[1] : getString(R.string.modify_fail);

            showMessage(message);
        } else if (result.equals("连接服务器失败，请稍后重试")) {
            // The connection-failure text must match exactly; any other result shows nothing.
            showToast(context, R.string.http_fail);
        }
        // Runs on every branch so the same reply is not delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(event);
    }


    /**
     * 给编辑框添加监听方法
     */
    private void addTextWatchers() {
        // Each watcher tests its own new text s untrimmed and the other two fields trimmed. With
        // old = "  ", new = "a", confirm = "b", typing in the old field turns the button orange,
        // but typing in the new field turns it grey because the trimmed old text is empty.
        oldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !TextUtils.isEmpty(newPassword.getText().toString().trim()) && !TextUtils.isEmpty(confirmPassword.getText().toString().trim())) {
                    confirm.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    confirm.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !TextUtils.isEmpty(oldPassword.getText().toString().trim()) && !TextUtils.isEmpty(confirmPassword.getText().toString().trim())) {
                    confirm.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    confirm.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !TextUtils.isEmpty(newPassword.getText().toString().trim()) && !TextUtils.isEmpty(oldPassword.getText().toString().trim())) {
                    confirm.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    confirm.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}

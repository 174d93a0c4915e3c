/*
 * Second step of changing the account phone number. It shows where the code was sent, counts down
 * 60 seconds on the resend label, and checks the typed code against a hash the caller passed in.
 * On a match it asks UserCenterClient to change the number. The screen then reacts only to a
 * sticky CodeResult on the main thread, which on success updates the stored user info and returns
 * to UserInfoAct. newIntent is the way to start it with both extras.
 */
package com.jalverix.guishui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.Crypto;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.event.CodeResult;
import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.view.ClearEditText;
import com.jalverix.guishui.view.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改联系方式
 */

public class ModifyTelAct3 extends BaseEventActivity {

    /**
     * Extra keys written by newIntent and read back in onCreate, so the two must stay identical.
     */
    private static final String EXTRA_MINETEL = "mineTel";
    private static final String EXTRA_MINECODE = "mineCode";
    private String mineTel;
    /**
     * Compared with Crypto.sha256Hex of the typed code, so the caller must pass it in that hashed
     * form, not as the raw code.
     */
    private String mineCode;
    private CodeCountDownTimer countDownTimer;

    @Bind(R.id.tv_tel_send)
    TextView tvTelSend;

    @Bind(R.id.et_tel_code)
    ClearEditText etTelCode;

    @Bind(R.id.tv_send_code)
    TextView tvSendCode;
    @Bind(R.id.tel_finish)
    Button telFinish;

    public static Intent newIntent(Context context, String mineTel, String mineCode) {
        Intent intent = new Intent(context, ModifyTelAct3.class);
        intent.putExtra(EXTRA_MINETEL, mineTel);
        intent.putExtra(EXTRA_MINECODE, mineCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_modify_tel3);
        ButterKnife.bind(this);
        setTitle(R.string.title_change_tel);

        Intent intent = getIntent();
        mineTel = intent.getStringExtra(EXTRA_MINETEL);
        mineCode = intent.getStringExtra(EXTRA_MINECODE);

        bindCodeWatcher();

        // 60000 ms in total with 1000 ms ticks, started at once; no code is requested here, and
        // the label text assumes one was already sent.
        countDownTimer = new CodeCountDownTimer(60000, 1000);

        countDownTimer.start();
        tvTelSend.setText(String.format("验证码已发送至+86 %s", mineTel));
    }

    /**
     * Shared handler for both buttons, also wired by the generated binder; the view id picks the
     * action.
     */
    @OnClick({R.id.tv_send_code, R.id.tel_finish})
    void goOnclick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                // The resend label does not request a new code. After the user confirms, the
                // activity closes so the flow restarts from the previous screen; 等待 just dismisses
                // the dialog.
                new CustomDialog.DialogBuilder(context)
                        .setMessage("验证码短信可能略有延迟，确定返回并重新开始？")
                        .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("等待", null)
                        .create()
                        .show();
                break;
            case R.id.tel_finish:
                verifyAndChangeTel();
                break;
        }
    }

    private void verifyAndChangeTel(){

        // The input is trimmed, so input of only spaces counts as empty and shows the prompt
        // toast.
        String input_code = etTelCode.getText().toString().trim();

        if (TextUtils.isEmpty(input_code)) {
            AppUtils.showToast(this, "请输入验证码");
        } else {

            String ecode = Crypto.sha256Hex(input_code);

            // equals is case-sensitive, so both sides must use the same hex letter case; a null
            // mineCode never matches.
            if (ecode.equals(mineCode)) {

                TUserInfo tUserInfo = UserInfoStore.loadUserInfo(context);
                // Only the phone argument is set. Nothing waits here: the screen reacts only when
                // onMineEvent receives a CodeResult.
                UserCenterClient.getInstance().modifyUserInfo(tUserInfo.getUserId(), null,null, mineTel, null,null,null);

            } else {
                new CustomDialog.DialogBuilder(context)
                        .setMessage("验证码不正确，请重新输入")
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
            }
        }
    }

    private void bindCodeWatcher() {
        etTelCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only recolours the finish button, which stays clickable either way; empty
                // input is caught in verifyAndChangeTel instead.
                if (s.length() > 0) {
                    telFinish.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    telFinish.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The subscription is sticky, so a CodeResult posted before this subscriber registered is
     * still delivered. It runs on the main thread because it touches views and starts activities.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMineEvent(CodeResult event) {
        if (event.success) {
            AppUtils.showSuccessToast(context, "更换成功");
            UserInfoStore.updateUserInfo(this, mineTel, null, null, null, null);
            Intent intent = new Intent(context, UserInfoAct.class);
            // With CLEAR_TOP, if UserInfoAct is already in the task, the screens above it, this
            // flow included, are dropped rather than left in the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            finish();
        } else {
            // A failure with no message is ignored silently; otherwise the event's code text is
            // shown as-is.
            if (event.code != null && !event.code.isEmpty()) {
                new CustomDialog.DialogBuilder(context)
                        .setMessage(event.code)
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
            }
        }
        // Removing the sticky event keeps the same result from being delivered again to a later
        // subscriber, for example when this screen opens a second time.
        EventBus.getDefault().removeStickyEvent(event);
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching tvSendCode after the activity is gone.
        countDownTimer.cancel();
    }

    /**
     * Drives the resend label: grey and not clickable while counting, then orange and clickable at
     * the end.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvSendCode.setText("重新获取");
            tvSendCode.setTextColor(Color.parseColor("#FE8604"));
            tvSendCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvSendCode.setClickable(false);
            tvSendCode.setTextColor(Color.parseColor("#9B9B9B"));
            // Shows whole seconds by integer division; for example, 45300 ms left shows 45秒.
            tvSendCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}

/*
 * Runs the phone-and-verification-code step of personal sign-up or password reset, with the path
 * chosen by the isRegister argument. Tapping get-code checks the number and asks UserCenterClient
 * to send a code. The answer comes back as a sticky JsonResult or KeyResult event. Its handlers
 * keep the returned code in verifyCode, stamp the send time in the "checkCode" preferences and
 * start a 60-second countdown on the get-code text. Tapping next compares the typed code with
 * verifyCode and rejects codes older than five minutes by that stamp. It then opens RegisterAct2
 * with request 112, whose OK result finishes the host activity.
 */
package com.jalverix.guishui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.LoginActivity;
import com.jalverix.guishui.activity.RegisterAct;
import com.jalverix.guishui.activity.RegisterAct2;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.fragment.base.BaseEventFragment;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.event.JsonResult;
import com.jalverix.guishui.mine.event.KeyResult;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.view.ClearEditText;
import com.jalverix.guishui.view.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RegPersonFragment extends BaseEventFragment {

    private static Logger logger = Logger.getLogger(RegPersonFragment.class);
    @Bind(R.id.et_person_code)
    ClearEditText etPersonCode;
    @Bind(R.id.tv_person_code)
    TextView tvCode;
    @Bind(R.id.et_person_phone)
    ClearEditText etPersonPhone;
    @Bind(R.id.tv_comment)
    TextView tvComment;
    @Bind(R.id.tv_register)
    TextView tvRegister;
    @Bind(R.id.btn_next)
    Button btnNext;
    private Context context;
    /**
     * True for a new registration: the register link is hidden, the comment is shown, and get-code
     * calls checkRegedit. False for the other path, which shows the register link and calls
     * sendCodePassword.
     */
    private boolean isRegister;
    private String phoneNum;
    /**
     * verifyCode holds the code from the last successful reply and stays null until one arrives,
     * so next rejects every code before then. multiCase is passed to RegisterAct2 under the key
     * "muiltiCase", spelled that way, and only on the non-register path.
     */
    private String verifyCode, multiCase = "1";
    /**
     * Created once per view in onCreateView and cancelled in onDestroy, so it stops ticking when
     * the fragment goes away.
     */
    private CodeCountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_person, null);
        context = getActivity();
        ButterKnife.bind(this, view);

        // The fragment's creator must supply the arguments. A missing phoneNum gives null, which
        // leaves the phone field empty.
        this.isRegister = getArguments().getBoolean("isRegister");
        this.phoneNum = getArguments().getString("phoneNum");
        // 60,000 ms in total with 1,000 ms steps. The text counts down from about 59秒 roughly once
        // a second, and then onFinish restores the label.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);

        etPersonPhone.setText(this.phoneNum);
        // Moves the cursor past the prefilled number. This is skipped for null or empty, where
        // there is nothing to move past.
        if (phoneNum != null && phoneNum.length() > 0)
            etPersonPhone.setSelection(this.phoneNum.length());

        if (this.isRegister) {
            tvRegister.setVisibility(View.GONE);
            tvComment.setVisibility(View.VISIBLE);
        } else {
            tvRegister.setVisibility(View.VISIBLE);
            tvComment.setVisibility(View.GONE);
        }

        etPersonPhone.updateClearIcon();

        setupTextWatchers();
        return view;
    }

    /**
     * Both watchers apply one rule from opposite sides: next turns orange only when both fields
     * hold text, and grey otherwise. Each checks its own new text untrimmed and the other field
     * trimmed, so a code made only of spaces still lights the button.
     */
    private void setupTextWatchers() {
        etPersonCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !TextUtils.isEmpty(etPersonPhone.getText().toString().trim())) {
                    btnNext.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    btnNext.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // person phone num
        etPersonPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !TextUtils.isEmpty(etPersonCode.getText().toString().trim())) {
                    btnNext.setBackgroundResource(R.drawable.btn_bg_orange);
                } else {
                    btnNext.setBackgroundResource(R.drawable.grey_soild_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Drives the get-code text. While running it is unclickable and shows the seconds left. On
     * finish it is clickable again with the original label.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvCode.setText("获取验证码");
            tvCode.setTextColor(RegPersonFragment.this.getResources().getColor(R.color.orange_text));
            tvCode.setClickable(true);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setClickable(false);
            tvCode.setTextColor(RegPersonFragment.this.getResources().getColor(R.color.time_text));
            // Integer division truncates, so 45,600 ms left shows 45秒.
            tvCode.setText((millisUntilFinished / 1000) + "秒");

        }
    }


    @OnClick({R.id.tv_person_code, R.id.tv_register, R.id.btn_next})
    void btnOnclick(View view) {
        // Both fields are read and trimmed before the switch, even for tv_register, which ignores
        // them.
        String mobile = etPersonPhone.getText().toString().trim();
        String inputCode = etPersonCode.getText().toString().trim();

        switch (view.getId()) {
            case R.id.tv_register:
                startActivity(RegisterAct.createIntent(context, true));
                break;

            case R.id.tv_person_code:
                if (TextUtils.isEmpty(mobile)) {
                    this.showToastRes(context, R.string.input_phone2);
                } else {
                    if (!AppUtils.isPhoneNumber(mobile)) {
                        this.showToastRes(context, R.string.input_phone_right);
                        // An invalid number is wiped so the user types it again. The next-button
                        // branch leaves an invalid number in place.
                        etPersonPhone.setText("");
                    } else {
                        if (isRegister) {
                            // Sends "0" and the local IP with the number. No countdown starts
                            // here; it starts in the event handlers when a reply beginning with
                            // "true" arrives.
                            UserCenterClient.getInstance().checkRegedit(
                                    etPersonPhone.getText().toString().trim(), "0", AppUtils.getLocalIp());
                        } else {
                            UserCenterClient.getInstance().sendCodePassword(
                                    etPersonPhone.getText().toString().trim(), "0", AppUtils.getLocalIp());
                        }
                    }
                }

                break;

            case R.id.btn_next:
                // Checks run in this order: empty phone, empty code, phone format, code match,
                // then code age. The first failure shows its toast and stops there.
                if (TextUtils.isEmpty(mobile)) {
                    this.showToastRes(context, R.string.input_phone2);
                } else if (TextUtils.isEmpty(inputCode)) {
                    this.showToastRes(context, R.string.input_code);
                } else {
                    if (!AppUtils.isPhoneNumber(mobile)) {
                        this.showToastRes(context, R.string.input_phone_right);
                    } else {
                        logger.debug("btnOnclick");
                        // Before any code has arrived, verifyCode is null and equals returns
                        // false, so every input is reported as wrong.
                        if (!inputCode.equals(verifyCode)) {
                            showToastRes(context, R.string.tip_code_error);
                        } else {
                            SharedPreferences sp = context.getSharedPreferences(
                                    "checkCode", Context.MODE_PRIVATE);
                            // The default of 0 means a missing stamp counts as far older than five
                            // minutes, so the code is treated as expired.
                            long codeSentTime = sp.getLong("nowTime", 0);
                            // For example, sent at t and checked at t + 301,000 ms gives 301,000 >
                            // 300,000, so tip_code_in is shown.
                            long nowTime = System.currentTimeMillis();

                            // the code is valid for five minutes after it was sent
                            if ((nowTime - codeSentTime) > (5 * 60 * 1000)) {
                                showToastRes(context, R.string.tip_code_in);
                            } else {
                                // The non-register path also passes serviceID and multiCase. Both
                                // paths use request 112, and onActivityResult turns an OK result
                                // for it into finishing the host activity.
                                if (!isRegister) {
                                    goToRegisterAct2();
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isPerson", true);
                                    bundle.putString("mobile", mobile);
                                    bundle.putBoolean("isRegister", isRegister);
                                    startActivityForResult(
                                            new Intent(context, RegisterAct2.class)
                                                    .putExtras(bundle), 112);
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sticky, so a reply posted while the fragment isn't subscribed is delivered once it
     * subscribes. Runs on the main thread because it touches views. A successful reply is expected
     * to look like "true##" followed by JSON that carries "code".
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMineEvent(JsonResult event) {
        String response = event.result;
        // The countdown starts before parsing. A reply without "##" or with bad JSON still locks
        // get-code for the minute, while verifyCode and the stamp stay unchanged.
        if (response.startsWith("true")) {
            countDownTimer.start();
            try {
                // Index 1 is the text after the first "##". A missing separator throws
                // ArrayIndexOutOfBoundsException, which the catch below swallows.
                String data = response.split("##")[1];

                JSONObject jo = new JSONObject(data);
                verifyCode = jo.getString("code");

                SharedPreferences sp = context.getSharedPreferences("checkCode",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("nowTime", System.currentTimeMillis());
                // commit writes synchronously. The same file and key are read by btn_next to
                // enforce the five-minute limit.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (response.startsWith("false")) {
            // The text after "##" is the server message and is shown only when non-empty. The
            // reset follows because cancel does not call onFinish.
            String data = response.contains("##") ? response.split("##")[1] : "";
            showToastIfNotEmpty(context, data);
            countDownTimer.cancel();
            tvCode.setText("获取验证码");
            tvCode.setTextColor(getResources().getColor(R.color.orange_text));
            tvCode.setClickable(true);
        }

        // Removed after handling so that a later subscriber doesn't receive the same reply again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Handles replies the same way as the JsonResult handler, and adds an already-registered
     * dialog and a connection-failure message.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMineEvent(KeyResult event) {
        String response = event.result;
        if (response.startsWith("true")) {
            countDownTimer.start();
            try {
                String data = response.split("##")[1];
                JSONObject jo = new JSONObject(data);
                verifyCode = jo.getString("code");
                logger.debug("onResponse");

                SharedPreferences sp = context.getSharedPreferences("checkCode",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("nowTime", System.currentTimeMillis());
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (response.startsWith("false")) {
            String data = response.contains("##") ? response.split("##")[1] : "";
            // A message containing the already-registered text opens a dialog instead of a toast.
            // One button goes to RegisterAct with the number. The other returns the number to the
            // host activity as an OK result built by LoginActivity, then closes it.
            if (data.contains("已经被注册")) {
                // Captured as a final local so both button listeners use the number as it was when
                // the reply arrived.
                final String phoneNum = etPersonPhone.getText().toString();
                CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(
                        context);
                dialog.setMessage("快捷通为示例平台旗下产品，该手机号已在示例平台注册，可以直接登录!");
                dialog.setNegativeButton(
                        R.string.tip_go_psw,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                startActivity(RegisterAct.createIntent(context, false, phoneNum));
                            }
                        });

                dialog.setPositiveButton(
                        R.string.tip_go_login,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                getActivity().setResult(
                                        Activity.RESULT_OK,
                                        LoginActivity.createIntentWithPhone(
                                                context, phoneNum));
                                getActivity().finish();
                            }
                        });
                // Neither back nor an outside touch dismisses it, so the user must pick one of the
                // two buttons.
                dialog.setCancelable(false);

                Dialog d = dialog.create();
                d.setCanceledOnTouchOutside(false);
                d.show();
            } else {
                showToastIfNotEmpty(context, data);
            }

            // Runs for every "false" reply, including the dialog case, so get-code is usable again
            // at once.
            countDownTimer.cancel();
            tvCode.setText(R.string.get_code);
            tvCode.setTextColor(getResources().getColor(R.color.orange_text));
            tvCode.setClickable(true);
        } else if (response.equals("连接服务器失败，请稍后重试")) {
            showToastRes(context, R.string.http_fail);
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Reads the mobile number again from the field rather than reusing the checked value, and
     * sends serviceID as an empty string.
     */
    private void goToRegisterAct2() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPerson", true);
        bundle.putString("mobile", etPersonPhone.getText().toString().trim());
        bundle.putBoolean("isRegister", isRegister);
        bundle.putString("serviceID", "");
        bundle.putString("muiltiCase", multiCase);

        startActivityForResult(
                new Intent(context, RegisterAct2.class).putExtras(bundle),
                112);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && null != data) {

            } else if (requestCode == 112) {
                // RegisterAct2 reported success, so this step closes together with its host
                // activity.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks are scheduled after the fragment is destroyed.
        countDownTimer.cancel();
    }
}

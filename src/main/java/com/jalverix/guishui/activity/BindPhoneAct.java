/*
 * Binds a phone number to a user account through a verify-code exchange. Tapping the get-code link
 * sends the number to UserCenterClient, and the reply comes back as a sticky ExtraResult event,
 * which starts a two-minute countdown and keeps the returned code in verifyCode. Submitting
 * compares the typed code with verifyCode and, on a match, asks UserCenterClient to bind the
 * number. That reply arrives as a TextResult event and on success opens MainActivity. Both replies
 * use a "true##..." or "false##message" string, and the intent must carry the "registertype" and
 * "userId" extras.
 */
package com.jalverix.guishui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.event.ExtraResult;
import com.jalverix.guishui.mine.event.TextResult;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 绑定手机号
 */
public class BindPhoneAct extends BaseEventActivity implements View.OnClickListener {

  private ClearEditText phoneInput;
  private ClearEditText codeInput;
  private TextView getCodeView;
  /**
   * Created in onCreate; the ExtraResult handler and onDestroy both use it.
   */
  private BindPhoneAct.VerifyCodeTimer countDownTimer;
  /**
   * Code from the last successful get-code reply; it is null until then, so any submit before that
   * is rejected as a wrong code.
   */
  private String verifyCode;
  private Button submitButton;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_bind_phone);
    setTitle(R.string.title_bind_phone);
    initViews();
    // 120000 ms in total with one tick per second, so the link shows whole seconds left; for
    // example, 45300 ms left shows as "45秒".
    countDownTimer = new BindPhoneAct.VerifyCodeTimer(2 * 60 * 1000, 1000);
    initListeners();
  }

  private void initViews() {
    submitButton = findViewById(R.id.submit_bt);
    phoneInput = findViewById(R.id.cet_phone);
    codeInput = findViewById(R.id.cet_code);
    getCodeView = findViewById(R.id.get_code);
  }

  private void initListeners() {
    getCodeView.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    findViewById(R.id.find_password).setOnClickListener(this);
    findViewById(R.id.register).setOnClickListener(this);

    //监听手机号
    phoneInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
        // The submit button turns orange only while both fields have text; the other field is read
        // trimmed, so spaces alone count as empty.
        if (s.length() > 0 && !TextUtils.isEmpty(codeInput.getText().toString().trim())) {
          submitButton.setBackgroundResource(R.drawable.btn_bg_orange);
        } else {
          submitButton.setBackgroundResource(R.drawable.grey_soild_bg);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    //监听验证码
    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
        if (s.length() > 0 && !TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
          submitButton.setBackgroundResource(R.drawable.btn_bg_orange);
        } else {
          submitButton.setBackgroundResource(R.drawable.grey_soild_bg);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      // Empty and malformed numbers are rejected here, before any request is sent; the countdown
      // starts only when the reply event arrives, not on this tap.
      case R.id.get_code:
        String phone = phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)) {
          AppUtils.showToast(this, "手机号码不能为空");
        } else if(!AppUtils.isPhoneNumber(phone)) {
          AppUtils.showToast(this, "手机号格式错误");
        } else {
          UserCenterClient.getInstance().sendCodeToBind(phone, getIntent().getStringExtra("registertype"), AppUtils.getLocalIp());
        }

        break;
      case R.id.submit_bt:
        String input_code = codeInput.getText().toString().trim();
        String phone1 = phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone1)) {
          AppUtils.showToast(this, "请输入手机号");
        } else if(TextUtils.isEmpty(input_code)) {
          AppUtils.showToast(this, "请输入验证码");
        } else {
          // The typed code is checked against the code kept from the get-code reply; only a match
          // sends the bind request.
          if(input_code.equals(verifyCode)) {
            UserCenterClient.getInstance().bindMobile(getIntent().getStringExtra("userId"), phone1, getIntent().getStringExtra("registertype"));
          } else {
            AppUtils.showToast(this, "验证码错误");
          }
        }
        break;
      // Both entries open RegisterAct: the register link passes true and the find-password link
      // passes false.
      case R.id.register:
        startActivity(RegisterAct.createIntent(this, true));
        break;
      case R.id.find_password:
        startActivity(RegisterAct.createIntent(this, false));
        break;
    }
  }

  /**
   * Sticky delivery on the main thread lets a reply that was posted before this screen subscribed
   * still reach it and update the views.
   */
  @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
  )
  public void onMineEvent(TextResult event) {
    // A "true..." reply opens MainActivity with CLEAR_TOP and closes this screen. A "false##msg"
    // reply shows the text after the first "##", or an empty toast if there is no "##". Any other
    // prefix is ignored.
    String response = event.result;
    if (response.startsWith("true")) {
      Intent intent = new Intent(BindPhoneAct.this, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      BindPhoneAct.this.startActivity(intent);
      BindPhoneAct.this.finish();
    } else if (response.startsWith("false")) {
      String data = response.contains("##") ? response.split("##")[1] : "";
      AppUtils.showToast(this, data);
    }
    // Removing the sticky event keeps it from being delivered again to a later subscriber.
    EventBus.getDefault().removeStickyEvent(event);
  }
  @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
  )
  public void onMineEvent(ExtraResult event) {
    // The countdown starts before the reply is checked, so the failure branch below cancels it and
    // calls onFinish to make the link clickable again at once.
    countDownTimer.start();
    String response = event.result;
    // For a reply like "true##{...}", jsondata holds the JSON part; a reply without "##" leaves it
    // empty, and the parse below then fails into the catch.
    String jsondata = response.contains("##") ? response.split("##")[1] : "";
    if (response.startsWith("true")) {
      try {
        JSONObject jo = new JSONObject(jsondata);
        // The code is saved in the "login_code" preferences as well as in verifyCode; a missing
        // "code" key throws JSONException before the commit and leaves verifyCode unchanged.
        SharedPreferences sp = BindPhoneAct.this.getSharedPreferences("login_code",
            MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("code", jo.getString("code"));
        editor.commit();
        verifyCode = jo.getString("code");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (response.startsWith("false")) {
      AppUtils.showToast(this, jsondata);
      countDownTimer.cancel();
      countDownTimer.onFinish();
    }
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops the ticks so they no longer update getCodeView after the screen is gone.
    countDownTimer.cancel();
  }

  /**
   * Drives the get-code link: each tick disables it and shows the whole seconds left in grey, and
   * finishing restores the orange label and makes it clickable again.
   */
  class VerifyCodeTimer extends CountDownTimer {
    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      getCodeView.setText("获取验证码");
      getCodeView.setTextColor(Color.parseColor("#FE8604"));
      getCodeView.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      getCodeView.setClickable(false);
      getCodeView.setTextColor(Color.parseColor("#9B9B9B"));
      getCodeView.setText(millisUntilFinished / 1000 + "秒");
    }
  }
}

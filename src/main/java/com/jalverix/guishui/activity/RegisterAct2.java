/*
 * Lets the user set a password for a personal or company account, either to finish a new
 * registration or to reset a forgotten password. onCreate reads the mode flags and account details
 * from the launching intent. setupViews then shows either the register link or the protocol row
 * and wires text watchers that recolour the finish button. btnOnclick validates the two password
 * fields and hands the request to UserCenterClient. The outcome comes back as sticky DataResult or
 * FieldResult events handled on the main thread; the first reports a modification and the second a
 * registration.
 */
package com.jalverix.guishui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.event.DataResult;
import com.jalverix.guishui.mine.event.FieldResult;
import com.jalverix.guishui.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 功能：　1.设置密码或修改密码操作
 *		    2.select的选择状态以及isRegister 文字显示的动态控制需要注意
 *  	    3.btnFinish的状态的控制
 */
public class RegisterAct2 extends BaseEventActivity {
	@Bind(R.id.tv_register)
	TextView tvRegister;
	@Bind(R.id.et_password1)
	ClearEditText etPassword1;
	@Bind(R.id.et_password2)
	ClearEditText etPassword2;
	@Bind(R.id.select)
	CheckBox select;
	@Bind(R.id.btn_finish)
	Button btnFinish;
	@Bind(R.id.ll_protocol)
	LinearLayout llProtocol;
	
	/**
	 * serviceId and multiCase are read only on the reset path and are only passed on to
	 * savePasswordByMobile.
	 */
	private String serviceId,multiCase;
	private Context context;
	private boolean isRegister,isPerson;
	private String mobile,companyName,companyNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register2);
		ButterKnife.bind(this);
		
		this.context = this;
		
		Bundle bundle = this.getIntent().getExtras();
		isRegister = bundle.getBoolean("isRegister");
		isPerson = bundle.getBoolean("isPerson");
		mobile = bundle.getString("mobile");
		//不是个人账户时获取companyname和companyNum
		if(!isPerson){
			companyName = bundle.getString("companyName");
			companyNum = bundle.getString("companyNum");
		}
		//不是注册时获取serveId 与muiltiCase
		if(!isRegister){
			// The bundle keys are spelled serviceID and muiltiCase; the sender must use exactly
			// these.
			serviceId = bundle.getString("serviceID");
			multiCase = bundle.getString("muiltiCase");
		}
		
		setupViews();
	}
	
	private void setupViews(){
		if(isRegister){
			tvRegister.setVisibility(View.GONE);
			llProtocol.setVisibility(View.VISIBLE);
			
			setTitle(R.string.title_register);
		}else{
			tvRegister.setVisibility(View.VISIBLE);
			llProtocol.setVisibility(View.GONE);
			
			setTitle(R.string.title_input_psw);
		}
		
		// The finish button turns orange only while both fields hold text and grey otherwise; it
		// stays clickable either way, so btnOnclick still runs every check.
		etPassword1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0 && !TextUtils.isEmpty(etPassword2.getText().toString().trim())) {
					btnFinish.setBackgroundResource(R.drawable.btn_bg_orange);
				}else {
					btnFinish.setBackgroundResource(R.drawable.grey_soild_bg);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etPassword2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0 && !TextUtils.isEmpty(etPassword1.getText().toString().trim())) {
					btnFinish.setBackgroundResource(R.drawable.btn_bg_orange);
				}else {
					btnFinish.setBackgroundResource(R.drawable.grey_soild_bg);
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
	
	@OnClick({R.id.btn_finish,R.id.tv_register,R.id.nuonuo_protocol})
	void btnOnclick(View view){
		// Both passwords are trimmed first, so spaces at either end never count toward the length
		// check or the match.
		String pwd1 = etPassword1.getText().toString().trim();
		String pwd2 = etPassword2.getText().toString().trim();
		switch (view.getId()) {
		case R.id.tv_register:
			startActivity(RegisterAct.createIntent(RegisterAct2.this, true));
			break;
		case R.id.nuonuo_protocol:
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("href", "http://www.portal.example/Contents/portal/allow/webapp/protocol.html");
			startActivity(intent);
			break;
		case R.id.btn_finish:
			if (TextUtils.isEmpty(pwd1)) {
				showToast(context, R.string.tip_psw_null);
				return;
			}
			
			// Length is checked on the trimmed first password: "abc12" (5 chars) is refused, while
			// " abc123 " trims to 6 and passes.
			if (pwd1.length() < 6) {
				showToast(context, R.string.tip_psw_length);
				return;
			}
			
			if (TextUtils.isEmpty(pwd2)) {
				showToast(context, R.string.tip_psw_sure);
				return;
			}
			
			if (!pwd1.equals(pwd2)) {
				showToast(context, R.string.tip_psw_same);
				return;
			}
			
			// The agreement checkbox matters only in register mode, where the protocol row is
			// visible.
			if (isRegister && !select.isChecked()) {
				showToast(context, R.string.unagree_provision);
				return;
			}
			
			if (isRegister) {
				UserCenterClient.getInstance().register(mobile, etPassword1.getText().toString().trim(), isPerson ? null : companyName, isPerson ? null : companyNum);
			} else { // 不是注册的处理流程(忘记密码)
				// The account type is sent as "0" for personal and "1" for company, and the
				// company number is sent only for company accounts.
				UserCenterClient.getInstance().savePasswordByMobile(mobile, etPassword1.getText().toString().trim(), isPerson ? "0" : "1", isPerson ? null : companyNum,serviceId,multiCase);
			}
			break;
		}
	}
	
	
	/**
	 * Results are prefix-coded strings. "true..." closes the screen with RESULT_OK.
	 * "false##message" shows the text after the first ##, so "false##bad code" shows "bad code". A
	 * bare "false" shows the generic failure, and the fixed connection-failure text maps to the
	 * network string. Any other string shows nothing.
	 */
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN) // 接收数据处理
	public void onMineEvent(DataResult event) {
		String result = event.result;
		if (result.startsWith("true")) {
			showToast(context, R.string.modify_suc);
			setResult(RESULT_OK);
			finish();
		} else if (result.startsWith("false")) {
			if (result.contains("##")) {
				String message = result.split("##")[1];
				showToast(context, message);
			} else {
				showToast(context, R.string.modify_fail);
			}
		} else if (result.equals("连接服务器失败，请稍后重试")) {
			showToast(context, R.string.http_fail);
		}
		
		// Removing the sticky event keeps the same result from being delivered again to a later
		// sticky subscriber of this type.
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	/**
	 * On success, the text after ## must be JSON with an int type and a string mobile. These are
	 * saved under loginInfo with an empty username and password and flag false.
	 */
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN) // 注册结果处理
	public void onMineEvent(FieldResult event) {
		String result = event.result;
		if (result.startsWith("true")) {
			// A success string without ## or with bad JSON throws inside this block; the catch
			// only prints the trace, so no toast shows and the screen stays open.
			try {
				String message = result.split("##")[1];
				JSONObject jsonObject = new JSONObject(message);
				int type = jsonObject.getInt("type");
				String mobile = jsonObject.getString("mobile");
				
				SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("username", "");
				editor.putString("password", "");
				editor.putString("type", type + "");
				editor.putString("mobile", mobile);
				editor.putBoolean("flag", false);
				editor.commit();
				
				showToast(context, R.string.register_suc);
				// 两秒后关闭页面
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The close runs 2000 ms after the toast; isFinishing prevents a second
						// finish if the user has already left.
						if (!isFinishing()) {
							setResult(RESULT_OK);
							finish();
						}
					}
				}, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (result.startsWith("false")) {
			if (result.contains("##")) {
				String message = result.split("##")[1];
				showToast(context, message);
			} else {
				showToast(context, R.string.register_fail);
			}
		}
		
		EventBus.getDefault().removeStickyEvent(event);
	}
}

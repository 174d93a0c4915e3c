/*
 * Collects a user suggestion with an optional contact number and submits it through
 * UserCenterClient. The title bar's right-hand text acts as the submit button. The outcome returns
 * as a sticky MessageDataResult event, handled on the main thread, which either closes the screen
 * or reports an error.
 */
package com.jalverix.guishui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.event.MessageDataResult;
import com.jalverix.guishui.util.AppUtils;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuggestAct extends BaseEventActivity {
	private Context context;
	@Bind(R.id.et_suggest)
	EditText etSuggest;
	@Bind(R.id.et_mobile)
	EditText etMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_mine_suggest);
		ButterKnife.bind(this);
		
		this.context = this;
		this.setTitle(R.string.title_suggest);
		TextView tvRight = this.getTitleBar().getRightText();
		tvRight.setText(R.string.submit);
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSuggestion();
			}
		});
	}
	private void submitSuggestion() {
		String mobile = etMobile.getText().toString().trim();
		String suggest = etSuggest.getText().toString().trim();
		// An empty suggestion is refused; an empty mobile is accepted, and only a non-empty one
		// must pass AppUtils.isPhoneNumber.
		if (suggest.length() > 0) {
			if (mobile.length()!=0 && !AppUtils.isPhoneNumber(mobile)) {
				Toast.makeText(this, "手机格式不正确,请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				// The user id is looked up under "userId" in the saved login info.
				UserCenterClient.getInstance().addSuggestion(AppUtils.getLoginInfo(context).get("userId"), mobile, suggest);
			}
		} else {
			Toast.makeText(this, "建议不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN)  //提交建议
	public void onMineEvent(MessageDataResult event) {
		String result = event.result;
		// "true..." shows the thanks message and closes. "false..." keeps the screen open for
		// another try. The fixed connection-failure text maps to the network message, and any
		// other string shows nothing.
		if (result.startsWith("true")) {
			showToast(context, R.string.mine_suggest_tip);
			finish();
		} else if (result.startsWith("false")) {
			showToast(context, R.string.mine_suggest_error);
		} else if (result.equals("连接服务器失败，请稍后重试")) {
			showToast(context, R.string.http_fail);
		}
		
		// Removing the sticky event stops this result from being delivered again to a later
		// subscriber of this type.
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	/**
	 * The keyboard is hidden on both pause and stop so it does not stay up once the screen leaves
	 * view.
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

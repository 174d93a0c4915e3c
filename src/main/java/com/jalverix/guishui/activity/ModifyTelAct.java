/*
 * Shows the user's current phone number and a note that depends on the login type, then opens
 * ModifyTelAct2 when the change button is tapped.
 */
package com.jalverix.guishui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.util.AppUtils;

/**
 * 修改电话号码
 */
public class ModifyTelAct extends BaseActivity {

    @Bind(R.id.now_tel)
    TextView nowTel;
    @Bind(R.id.tv_note)
    TextView tvNote;


    /**
     * onCreate calls isEmpty on this extra, so callers pass a string; an empty one shows the
     * no-number text.
     */
    public static Intent newIntent(Context context, String mineTel) {
        Intent intent = new Intent(context, ModifyTelAct.class);
        intent.putExtra("mineTel", mineTel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_tel);
        ButterKnife.bind(this);
        String mineTel = getIntent().getStringExtra("mineTel");
        String type = AppUtils.getLoginInfo(context).get("type");
        // Only type "1" gets the company title and note; any other value, null included, gets the
        // personal ones.
        if ("1".equals(type)) {
            setTitle(R.string.title_com_info);
            tvNote.setText("更换手机号，企业联系人号码均改变");
        } else {
            setTitle(R.string.title_user_info);
            tvNote.setText("更换手机号，登录手机号和个人信息中的号码均改变");
        }
        // %s is replaced by the number after the "当前手机号：" label.
        nowTel.setText(mineTel.isEmpty() ? "当前无联系人手机号" : String.format("当前手机号：%s", mineTel));
    }

    @OnClick({R.id.btn_change_tel})
    void goOnclick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_tel:
                // The next screen receives no extras; it reads the login type itself.
                startActivity(new Intent(context, ModifyTelAct2.class));
                break;
        }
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

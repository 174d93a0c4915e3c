/*
 * Edits either the user's display name or job title in one text field, chosen by the mode extra.
 * Saving trims the text, requires 2 to 35 characters and sends it through
 * UserCenterClient.modifyUserInfo. The outcome arrives as a sticky CodeResult on the main thread.
 * On success it updates the local user store, returns the value as the "name" extra with RESULT_OK
 * and closes. The name field written when saving is read again by that event handler.
 */
package com.jalverix.guishui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.event.CodeResult;
import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.view.ClearEditText;
import com.jalverix.guishui.view.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyNameAct extends BaseEventActivity {

    @Bind(R.id.name)
    ClearEditText tvName;
    private Activity activity;
    private Context context;
    private String name;
    /**
     * The mode arrives under the extra key "isName" even though it is an int; any value other than
     * 1 means name mode.
     */
    private int mode = 0; //0-Name 1-Job

    /**
     * mode 1 selects job mode and any other value selects name mode.
     */
    public static Intent createIntent(Context context, String fullName, int mode) {
        Intent intent = new Intent(context, ModifyNameAct.class);
        intent.putExtra("fullName", fullName);
        intent.putExtra("isName", mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_name);
        // Binding has to follow setContentView so that R.id.name exists to be found.
        ButterKnife.bind(this);

        context = this;
        activity = this;

        String fullName = getIntent().getStringExtra("fullName");
        mode = getIntent().getIntExtra("isName", 0);

        if (mode == 1){
            tvName.setHint("输入职位");
            setTitle(R.string.title_modify_job);
        }else {
            setTitle(R.string.title_modify_name);
        }
        if (fullName != null) {
            tvName.setText(fullName);
            // Puts the cursor after the prefilled text.
            tvName.setSelection(fullName.length());
        }

        getTitleBar().setRightText(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = tvName.getText().toString().trim();
                // Length is counted after trimming: empty text shows a toast, "A" or 36 characters
                // show the dialog, and 2 to 35 characters proceed.
                if (name.length() == 0) {
                    BaseActivity.showToast(context, R.string.input_name);
                } else if (name.length() < 2 || name.length() > 35) {
                    showMessage("请输入2-35位字符");
                } else {
                    TUserInfo tUserInfo = UserInfoStore.loadUserInfo(context);
                    // Job mode passes the value as the last argument and name mode as the fifth;
                    // the other three trailing arguments are null in both.
                    if (mode == 1){
                        UserCenterClient.getInstance().modifyUserInfo(tUserInfo.getUserId(),
                                tUserInfo.getEmployeeId(), tUserInfo.getDefCompanyId(), null, null, null, name);
                    }else {
                        UserCenterClient.getInstance().modifyUserInfo(tUserInfo.getUserId(),
                                tUserInfo.getEmployeeId(), tUserInfo.getDefCompanyId(), null, name, null, null);
                    }
                }
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMineEvent(CodeResult event) {
        if (event.success) {
            AppUtils.showSuccessToast(context, "修改成功");
            if (mode == 1){
                // The store is updated only after the server reports success: the job goes into
                // the fourth slot, while the name goes into the second slot and is also saved as
                // the real name.
                UserInfoStore.updateUserInfo(this, null, null, null, name, null);
            }else {
                AppUtils.setRealname(this, name);
                UserInfoStore.updateUserInfo(this, null, name, null, null, null);
            }
            Intent intent = new Intent();
            intent.putExtra("name", name);
            setResult(Activity.RESULT_OK, intent);
            AppUtils.hideSoftInput(activity);
            finish();
        } else if (event.code != null && !event.code.isEmpty()) {
            new CustomDialog.DialogBuilder(context).setMessage(event.code).setPositiveButton("确定", null).create().show();
        }
        // The event is removed after handling, so a later registration does not receive it again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void showMessage(String message) {
        new CustomDialog.DialogBuilder(context).setMessage(message).setPositiveButton("确定", null).create().show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on both pause and stop so it does not stay open after leaving
        // this screen.
        AppUtils.hideSoftInput(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.hideSoftInput(this);
    }
}

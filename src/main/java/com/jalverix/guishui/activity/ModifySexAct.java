/*
 * Lets the user pick a sex with two check boxes kept as a pair, and sends each new choice straight
 * to the server. onCreate checks one box from the fullSex extra before setupListeners attaches
 * listeners, so that first check sends no request. Checking a box clears the other and calls
 * modifyUserInfo with "F" or "M". The reply arrives as a sticky CodeResult: on success the choice
 * is saved locally and UserInfoAct is shown, and on failure the checked box is swapped with
 * listenerEnabled off.
 */
package com.jalverix.guishui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.event.CodeResult;
import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.view.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 性别修改
 */
public class ModifySexAct extends BaseEventActivity {

    @Bind(R.id.select_nan)
    CheckBox selectNan;
    @Bind(R.id.select_nv)
    CheckBox selectNv;
    @Bind(R.id.ll_nan)
    RelativeLayout llNan;
    @Bind(R.id.ll_nv)
    RelativeLayout llNv;

    private Context context;
    /**
     * When false, the listeners still keep the pair consistent but send no request; onMineEvent
     * turns it off while swapping boxes and back on afterwards.
     */
    private boolean listenerEnabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_sex);
        ButterKnife.bind(this);
        context = this;
        String sex = getIntent().getStringExtra("fullSex");
        setTitle(R.string.title_modify_sex);

        // Only an exact "女" selects selectNv; null or any other value selects selectNan.
        if (sex != null && sex.equals("女")) {
            selectNv.setChecked(true);
        } else {
            selectNan.setChecked(true);
        }

        // Listeners are attached only after the initial check, so opening the screen sends no
        // update.
        setupListeners();
    }


    /**
     * The extra key must match the one read in onCreate.
     */
    public static Intent newIntent(Context context, String fullSex) {
        Intent intent = new Intent(context, ModifySexAct.class);
        intent.putExtra("fullSex", fullSex);
        return intent;
    }

    /**
     * 设置监听方法
     */
    private void setupListeners() {

        // Loaded once; every request sends this snapshot's userId, employeeId and defCompanyId.
        final TUserInfo tUserInfo = UserInfoStore.loadUserInfo(context);


        selectNv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Unchecking selectNan here fires its listener with isChecked false; it sees
                // selectNv checked and does nothing more.
                if (isChecked && listenerEnabled) {
                    selectNan.setChecked(false);
                    UserCenterClient.getInstance().modifyUserInfo(tUserInfo.getUserId(), tUserInfo.getEmployeeId(),
                            tUserInfo.getDefCompanyId(), null, null,
                            "F", null);
                }

                // Keeps one box checked: tapping the checked selectNv unchecks it, selectNan is
                // unchecked too, so selectNv is checked again and this listener runs once more
                // with isChecked true.
                if (!isChecked) {
                    if (!selectNan.isChecked()) {
                        selectNv.setChecked(true);
                    }
                }
            }
        });
        selectNan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked && listenerEnabled) {
                    selectNv.setChecked(false);
                    UserCenterClient.getInstance().modifyUserInfo(tUserInfo.getUserId(), tUserInfo.getEmployeeId(),
                            tUserInfo.getDefCompanyId(), null, null,
                            "M", null);
                }

                if (!isChecked) {
                    if (!selectNv.isChecked()) {
                        selectNan.setChecked(true);
                    }
                }
            }
        });


        // Calling setChecked(true) on a box that is already checked changes no state, so no
        // listener runs and no request is sent.
        llNan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectNan.setChecked(true);
            }
        });
        llNv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNv.setChecked(true);
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMineEvent(CodeResult event) {
        // The saved value comes from which box is checked now, "M" for selectNan and "F"
        // otherwise.
        if (event.success) {
            AppUtils.showSuccessToast(context, "修改成功");
            UserInfoStore.updateUserInfo(this, null, null, selectNan.isChecked() ? "M" : "F", null, null);
            Intent intent = new Intent(context, UserInfoAct.class);
            // CLEAR_TOP brings back an existing UserInfoAct by closing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            finish();
        } else {
            // Order matters: the other box is checked first. Unchecking the current box first
            // would make its listener see neither box checked and check it again.
            listenerEnabled = false;
            if (selectNan.isChecked()) {
                selectNv.setChecked(true);
                selectNan.setChecked(false);
            } else {
                selectNan.setChecked(true);
                selectNv.setChecked(false);
            }
            // On failure event.code carries the message text; an empty or null one shows no
            // dialog.
            if (event.code != null && !event.code.isEmpty()) {
                new CustomDialog.DialogBuilder(context)
                        .setMessage(event.code)
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
            }

        }
        // Runs after both branches, so requests resume for the next user choice.
        listenerEnabled = true;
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

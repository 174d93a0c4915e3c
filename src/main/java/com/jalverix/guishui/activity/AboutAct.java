/*
 * About screen that shows the app's version name and offers two actions: checking for an update,
 * and reopening the guide pages.
 */
package com.jalverix.guishui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.app.AppUpdater;
import com.jalverix.guishui.util.AppUtils;

public class AboutAct extends BaseActivity {

  @Bind(R.id.tv_current_version) TextView tvCurrentVersion;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_mine_about);

    // Binding must follow setContentView, because the view lookups search the layout just
    // inflated; tvCurrentVersion stays null until this call.
    ButterKnife.bind(this);
    setTitle(R.string.title_mine_about);
    tvCurrentVersion.setText("当前版本: V" + AppUtils.getVersionName(this));
  }

  /**
   * 点击检查更新，或打开引导页
   */
  @OnClick({ R.id.rl_update_version, R.id.rl_welcome })
  void goOnclick(View view) {
    // Only the two bound ids arrive here; any other id falls through the switch and does nothing.
    switch (view.getId()) {
      case R.id.rl_update_version:
        AppUpdater.getInstance().checkUpdate(this, true);
        break;
      case R.id.rl_welcome:
        startActivity(new Intent(context, GuideActivity.class).putExtra("type", 1));
        break;
    }
  }
}

/*
 * Binds ModifyTelAct3's four views by id, routes clicks on the resend label and the finish button
 * to its goOnclick, and clears those fields on unbind. bind must run after the activity's layout
 * is set, because every view here is required.
 */
package com.jalverix.guishui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;
import com.jalverix.guishui.view.ClearEditText;

public class ModifyTelAct3$$ViewBinder<T extends ModifyTelAct3> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.tv_tel_send, "field 'tvTelSend'");
    target.tvTelSend = finder.castView(view, R.id.tv_tel_send, "field 'tvTelSend'");
    view = finder.findRequiredView(source, R.id.et_tel_code, "field 'etTelCode'");
    target.etTelCode = finder.castView(view, R.id.et_tel_code, "field 'etTelCode'");
    view = finder.findRequiredView(source, R.id.tv_send_code, "field 'tvSendCode' and method 'goOnclick'");
    target.tvSendCode = finder.castView(view, R.id.tv_send_code, "field 'tvSendCode'");
    // Both click listeners share the debouncing base class, so rapid repeat taps are collapsed
    // before goOnclick sees them.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.goOnclick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tel_finish, "field 'telFinish' and method 'goOnclick'");
    target.telFinish = finder.castView(view, R.id.tel_finish, "field 'telFinish'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.goOnclick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the activity's view references once it is unbound.
    target.tvTelSend = null;
    target.etTelCode = null;
    target.tvSendCode = null;
    target.telFinish = null;
  }
}

/*
 * Connects RegisterAct2's annotated fields and its click handler to the views of its layout. bind
 * looks up each view by id and fails with the quoted description if a required one is missing. It
 * casts each view into the matching field and routes clicks on the register link, the finish
 * button and the protocol view to btnOnclick. unbind clears only the field references.
 */
package com.jalverix.guishui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;

public class RegisterAct2$$ViewBinder<T extends com.jalverix.guishui.activity.RegisterAct2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'btnOnclick'");
    target.tvRegister = finder.castView(view, R.id.tv_register, "field 'tvRegister'");
    // The debouncing listener ignores further clicks on any debounced view until the main thread
    // has posted a re-enable, so a quick double tap reaches btnOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.btnOnclick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.et_password1, "field 'etPassword1'");
    target.etPassword1 = finder.castView(view, R.id.et_password1, "field 'etPassword1'");
    view = finder.findRequiredView(source, R.id.et_password2, "field 'etPassword2'");
    target.etPassword2 = finder.castView(view, R.id.et_password2, "field 'etPassword2'");
    view = finder.findRequiredView(source, R.id.select, "field 'select'");
    target.select = finder.castView(view, R.id.select, "field 'select'");
    view = finder.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'btnOnclick'");
    target.btnFinish = finder.castView(view, R.id.btn_finish, "field 'btnFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.btnOnclick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_protocol, "field 'llProtocol'");
    target.llProtocol = finder.castView(view, R.id.ll_protocol, "field 'llProtocol'");
    // The protocol view gets only a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.nuonuo_protocol, "method 'btnOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.btnOnclick(view);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvRegister = null;
    target.etPassword1 = null;
    target.etPassword2 = null;
    target.select = null;
    target.btnFinish = null;
    target.llProtocol = null;
  }
}

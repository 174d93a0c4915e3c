/*
 * Connects a ModifyTelAct2 to its phone input and next button. bind stores both views and sends
 * debounced button clicks to goOnclick; unbind clears both fields.
 */
package com.jalverix.guishui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;

public class ModifyTelAct2$$ViewBinder<T extends ModifyTelAct2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_tel, "field 'etTel'");
    target.etTel = finder.castView(view, R.id.et_tel, "field 'etTel'");
    // The button both fills btnTelNext and takes the click listener, so its description names
    // both.
    view = finder.findRequiredView(source, R.id.btn_tel_next, "field 'btnTelNext' and method 'goOnclick'");
    target.btnTelNext = finder.castView(view, R.id.btn_tel_next, "field 'btnTelNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.etTel = null;
    target.btnTelNext = null;
  }
}

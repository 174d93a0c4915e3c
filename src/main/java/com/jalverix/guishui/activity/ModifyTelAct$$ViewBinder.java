/*
 * Connects a ModifyTelAct to its two text views and routes debounced clicks on the change button
 * to goOnclick. The button is found only to attach the listener and is not stored in a field, so
 * unbind clears just the two fields.
 */
package com.jalverix.guishui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;

public class ModifyTelAct$$ViewBinder<T extends ModifyTelAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.now_tel, "field 'nowTel'");
    target.nowTel = finder.castView(view, R.id.now_tel, "field 'nowTel'");
    view = finder.findRequiredView(source, R.id.tv_note, "field 'tvNote'");
    target.tvNote = finder.castView(view, R.id.tv_note, "field 'tvNote'");
    // The description names only the method because this view fills no field.
    view = finder.findRequiredView(source, R.id.btn_change_tel, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
  }

  /**
   * The button view is not cleared here because bind never stored it in a field.
   */
  @Override public void unbind(T target) {
    target.nowTel = null;
    target.tvNote = null;
  }
}

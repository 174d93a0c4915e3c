/*
 * Connects a RegPersonFragment to its registration layout. It stores the code and phone inputs,
 * the comment and register texts, and the next button in the fragment's fields. Clicks on the
 * get-code text, the register text and the next button all go to btnOnclick, which branches on the
 * view id. Each id must be present in the layout or findRequiredView fails. unbind nulls all six
 * fields and is reached from the fragment's onDestroyView.
 */
package com.jalverix.guishui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;
import com.jalverix.guishui.view.ClearEditText;

public class RegPersonFragment$$ViewBinder<T extends RegPersonFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_person_code, "field 'etPersonCode'");
    target.etPersonCode = finder.castView(view, R.id.et_person_code, "field 'etPersonCode'");
    // tv_person_code is both a field and a click target, so the description names both for the
    // missing-view message.
    view = finder.findRequiredView(source, R.id.tv_person_code, "field 'tvCode' and method 'btnOnclick'");
    target.tvCode = finder.castView(view, R.id.tv_person_code, "field 'tvCode'");
    // Debounced so that quick repeated taps on get-code send only one request. The fragment's
    // countdown then disables this text after a successful reply.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.btnOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_person_phone, "field 'etPersonPhone'");
    target.etPersonPhone = finder.castView(view, R.id.et_person_phone, "field 'etPersonPhone'");
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tvComment'");
    target.tvComment = finder.castView(view, R.id.tv_comment, "field 'tvComment'");
    view = finder.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'btnOnclick'");
    target.tvRegister = finder.castView(view, R.id.tv_register, "field 'tvRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.btnOnclick(p0);
      }
    });
    // btn_next is bound as a Button. Its background is switched between orange and grey by the
    // fragment's text watchers.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'btnOnclick'");
    target.btnNext = finder.castView(view, R.id.btn_next, "field 'btnNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.btnOnclick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.etPersonCode = null;
    target.tvCode = null;
    target.etPersonPhone = null;
    target.tvComment = null;
    target.tvRegister = null;
    target.btnNext = null;
  }
}

/*
 * Attaches SuggestAct's suggestion and mobile input fields to their views by id, failing with the
 * quoted field description if either is missing, and clears both references on unbind.
 */
package com.jalverix.guishui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.jalverix.guishui.R;

public class SuggestAct$$ViewBinder<T extends com.jalverix.guishui.activity.SuggestAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_suggest, "field 'etSuggest'");
    target.etSuggest = finder.castView(view, R.id.et_suggest, "field 'etSuggest'");
    view = finder.findRequiredView(source, R.id.et_mobile, "field 'etMobile'");
    target.etMobile = finder.castView(view, R.id.et_mobile, "field 'etMobile'");
  }

  @Override public void unbind(T target) {
    target.etSuggest = null;
    target.etMobile = null;
  }
}

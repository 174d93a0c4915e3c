/*
 * Connects a ModifySexAct to its two check boxes and the two rows around them. bind looks up each
 * required view by id and casts it into its field; no click listeners are set here, because the
 * activity adds its own. unbind clears all four fields.
 */
package com.jalverix.guishui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.jalverix.guishui.R;

public class ModifySexAct$$ViewBinder<T extends ModifySexAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_nan, "field 'selectNan'");
    target.selectNan = finder.castView(view, R.id.select_nan, "field 'selectNan'");
    view = finder.findRequiredView(source, R.id.select_nv, "field 'selectNv'");
    target.selectNv = finder.castView(view, R.id.select_nv, "field 'selectNv'");
    view = finder.findRequiredView(source, R.id.ll_nan, "field 'llNan'");
    target.llNan = finder.castView(view, R.id.ll_nan, "field 'llNan'");
    view = finder.findRequiredView(source, R.id.ll_nv, "field 'llNv'");
    target.llNv = finder.castView(view, R.id.ll_nv, "field 'llNv'");
  }

  /**
   * Clears every field that bind set, so the activity keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.selectNan = null;
    target.selectNv = null;
    target.llNan = null;
    target.llNv = null;
  }
}

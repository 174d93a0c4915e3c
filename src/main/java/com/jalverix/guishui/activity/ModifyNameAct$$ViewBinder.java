/*
 * Butter Knife binding for ModifyNameAct: bind looks up the required R.id.name view and casts it
 * into the tvName field, and unbind sets that field back to null.
 */
package com.jalverix.guishui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.jalverix.guishui.R;
import com.jalverix.guishui.view.ClearEditText;

public class ModifyNameAct$$ViewBinder<T extends ModifyNameAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.name, "field 'tvName'");
    target.tvName = (ClearEditText) finder.castView(view, R.id.name, "field 'tvName'");
  }

  @Override public void unbind(T target) {
    target.tvName = null;
  }
}

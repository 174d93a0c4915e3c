/*
 * Connects a ModifyPasswordAct to its views: bind finds each required view by id in source, casts
 * it into the matching field, and sends debounced clicks on the confirm button to goOnclick.
 * unbind clears the same four fields so the activity no longer holds its views.
 */
package com.jalverix.guishui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;

public class ModifyPasswordAct$$ViewBinder<T extends ModifyPasswordAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_password, "field 'oldPassword'");
    target.oldPassword = finder.castView(view, R.id.old_password, "field 'oldPassword'");
    view = finder.findRequiredView(source, R.id.new_password, "field 'newPassword'");
    target.newPassword = finder.castView(view, R.id.new_password, "field 'newPassword'");
    view = finder.findRequiredView(source, R.id.confirm_password, "field 'confirmPassword'");
    target.confirmPassword = finder.castView(view, R.id.confirm_password, "field 'confirmPassword'");
    // The description names both the field and the click method, so a missing view reports both
    // uses.
    view = finder.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'goOnclick'");
    target.confirm = finder.castView(view, R.id.confirm, "field 'confirm'");
    // The listener is set on the same view just stored in target.confirm, so the button and the
    // click target are one view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listener stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.oldPassword = null;
    target.newPassword = null;
    target.confirmPassword = null;
    target.confirm = null;
  }
}

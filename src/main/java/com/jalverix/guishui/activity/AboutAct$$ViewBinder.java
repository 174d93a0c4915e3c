/*
 * Wires AboutAct's views: it finds the current-version text view and stores it in the activity's
 * field, then routes clicks on the update-version row and the welcome row to goOnclick through
 * debouncing listeners. bind must run after the layout is set, and unbind clears the stored field
 * again.
 */
package com.jalverix.guishui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;

public class AboutAct$$ViewBinder<T extends AboutAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_current_version, "field 'tvCurrentVersion'");
    target.tvCurrentVersion = finder.castView(view, R.id.tv_current_version, "field 'tvCurrentVersion'");
    view = finder.findRequiredView(source, R.id.rl_update_version, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_welcome, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
  }

  /**
   * Only the text view field is cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.tvCurrentVersion = null;
  }
}

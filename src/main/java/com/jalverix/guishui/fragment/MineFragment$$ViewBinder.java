/*
 * Connects a MineFragment to its inflated layout. bind looks up the username text, company text
 * and head picture by id and stores them in the fragment's fields. It also sends clicks on five
 * rows to the fragment's single goOnclick handler, which picks the action by view id.
 * findRequiredView fails when an id is missing, so the layout must contain all eight ids. unbind
 * clears only the three view fields, and the click listeners stay on the views.
 */
package com.jalverix.guishui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;
import com.jalverix.guishui.view.CircleImageView;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The third argument names the field in the failure message when the view is absent. castView
    // then converts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'");
    target.tvCompany = finder.castView(view, R.id.tv_company, "field 'tvCompany'");
    view = finder.findRequiredView(source, R.id.user_head_pic, "field 'userHeadPic'");
    target.userHeadPic = finder.castView(view, R.id.user_head_pic, "field 'userHeadPic'");
    view = finder.findRequiredView(source, R.id.info_lly, "method 'goOnclick'");
    // DebouncingOnClickListener ignores further clicks until the main thread has run the re-enable
    // it posts, so rapid taps call goOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.goOnclick(p0);
      }
    });
    // info_lly and rl_user_info reach the same case in goOnclick, and both open the same screen.
    view = finder.findRequiredView(source, R.id.rl_user_info, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tr_advise, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tr_about, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tr_daikai_record, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.goOnclick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvUsername = null;
    target.tvCompany = null;
    target.userHeadPic = null;
  }
}

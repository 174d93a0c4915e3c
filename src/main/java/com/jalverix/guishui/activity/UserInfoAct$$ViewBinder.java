/*
 * Generated ButterKnife binder for UserInfoAct that connects the activity's annotated fields and
 * its single click handler to the inflated layout. bind looks up each view by resource id, casts
 * it to the field's type and stores it on the target. It attaches a debounced listener to the
 * avatar and to seven table rows, all forwarding to goOnclick. unbind clears the thirteen view
 * fields again. bind must run after the layout is set, since every lookup is required and fails
 * when the id is absent.
 */
package com.jalverix.guishui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalverix.guishui.R;
import com.jalverix.guishui.view.CircleImageView;

public class UserInfoAct$$ViewBinder<T extends UserInfoAct> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step reuses the local view: findRequiredView fails with the given description when the id
   * is missing, then castView checks the type before assignment, so a layout or field type
   * mismatch surfaces here instead of later as a null or cast error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The avatar is both a bound field and a click source, so one lookup serves both the
    // assignment and the listener below.
    view = finder.findRequiredView(source, R.id.civ_head_pic, "field 'userHeadPic' and method 'goOnclick'");
    target.userHeadPic = finder.castView(view, R.id.civ_head_pic, "field 'userHeadPic'");
    // ButterKnife's debouncing listener ignores further clicks until the main thread re-enables
    // it, so a rapid double tap reaches goOnclick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
    // The remaining text, image and layout fields follow the same find-then-cast pattern; none of
    // them gets a listener.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_full_name, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_full_name, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_job_depart, "field 'tvJob'");
    target.tvJob = finder.castView(view, R.id.tv_job_depart, "field 'tvJob'");
    view = finder.findRequiredView(source, R.id.tv_full_depart, "field 'tvDepart'");
    target.tvDepart = finder.castView(view, R.id.tv_full_depart, "field 'tvDepart'");
    view = finder.findRequiredView(source, R.id.iv_go_next_name, "field 'ivGoNextName'");
    target.ivGoNextName = finder.castView(view, R.id.iv_go_next_name, "field 'ivGoNextName'");
    view = finder.findRequiredView(source, R.id.tv_sex, "");
    target.tvSex = finder.castView(view, R.id.tv_sex, "");
    view = finder.findRequiredView(source, R.id.tv_full_sex, "field 'tvFullSex'");
    target.tvFullSex = finder.castView(view, R.id.tv_full_sex, "field 'tvFullSex'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tv_full_phone, "field 'tvFullPhone'");
    target.tvFullPhone = finder.castView(view, R.id.tv_full_phone, "field 'tvFullPhone'");
    view = finder.findRequiredView(source, R.id.iv_go_next_sex, "");
    target.ivGoNextSex = finder.castView(view, R.id.iv_go_next_sex, "");
    view = finder.findRequiredView(source, R.id.ll_name_sex, "field 'llNameSex'");
    target.llNameSex = finder.castView(view, R.id.ll_name_sex, "field 'llNameSex'");
    view = finder.findRequiredView(source, R.id.ll_depart_job, "field 'llDepartJob'");
    target.llDepartJob = finder.castView(view, R.id.ll_depart_job, "field 'llDepartJob'");
    // The seven table rows have no field on the activity; they are looked up only to attach a
    // listener, and goOnclick tells them apart by view id.
    view = finder.findRequiredView(source, R.id.pinfo_password_TableRow, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pinfo_name_TableRow, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pinfo_job_TableRow, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pinfo_sex_TableRow, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pinfo_phone_TableRow, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pinfo_pic_TableRow, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.off_TableRow, "method 'goOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goOnclick(p0);
      }
    });
  }

  /**
   * Only the fields are reset; the click listeners stay attached to the views and still hold the
   * target until the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.userHeadPic = null;
    target.tvName = null;
    target.tvUsername = null;
    target.tvJob = null;
    target.tvDepart = null;
    target.ivGoNextName = null;
    target.tvSex = null;
    target.tvFullSex = null;
    target.tvPhone = null;
    target.tvFullPhone = null;
    target.ivGoNextSex = null;
    target.llNameSex = null;
    target.llDepartJob = null;
  }
}

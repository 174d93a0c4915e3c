/*
 * Result event carrying a TUserInfo and a Context, besides the success flag and error message
 * passed to Result, so a receiver gets both the data and a context to act in.
 */
package com.jalverix.guishui.mine.event;

import android.content.Context;

import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.result.Result;

public class UserInfoResult extends Result {

  public final TUserInfo userInfo;
  public final Context context;

  public UserInfoResult(boolean ok, String errMsg, TUserInfo userInfo, Context context) {
    super(ok, errMsg);
    this.userInfo = userInfo;
    this.context = context;
  }
}

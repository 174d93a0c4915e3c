package com.jalverix.guishui.mine.event;

import android.content.Context;

import com.jalverix.guishui.mine.db.entity.UserEntity;
import com.jalverix.guishui.result.Result;

import java.util.List;

public class UserListResult extends Result {

  public final List<UserEntity> users;
  public final Context context;
  public final int keyType;

  /**
   * keyType takes the code argument unchanged; users holds the given list itself, not a copy.
   */
  public UserListResult(boolean ok, String errMsg,
                        List<UserEntity> msgs, Context c, int code) {
    super(ok, errMsg);
    this.users = msgs;
    this.context = c;
    this.keyType = code;
  }
}

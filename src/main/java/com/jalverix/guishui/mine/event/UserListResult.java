/*
 * Result event carrying a list of UserEntity rows, a Context and an int keyType, besides the
 * success flag and error message passed to Result. All three fields are stored exactly as given
 * and are final.
 */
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
   * users holds the given list itself, not a copy.
   */
  public UserListResult(boolean ok, String errMsg,
                        List<UserEntity> users, Context context, int keyType) {
    super(ok, errMsg);
    this.users = users;
    this.context = context;
    this.keyType = keyType;
  }
}

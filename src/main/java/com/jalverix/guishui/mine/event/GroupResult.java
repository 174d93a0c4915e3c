/*
 * Result event carrying one result string besides the success flag and error message passed to
 * Result.
 */
package com.jalverix.guishui.mine.event;

import com.jalverix.guishui.result.Result;

public class GroupResult extends Result {

  public final String result;

  public GroupResult(boolean ok, String errMsg, String result) {
    super(ok, errMsg);
    this.result = result;
  }
}

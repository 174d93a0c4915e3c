/*
 * Result event carrying a code string besides the success flag and error message passed to Result.
 */
package com.jalverix.guishui.mine.event;

import com.jalverix.guishui.result.Result;

public class ValidateCodeResult extends Result {

  public final String code;

  public ValidateCodeResult(boolean ok, String errMsg, String code) {
    super(ok, errMsg);
    this.code = code;
  }
}

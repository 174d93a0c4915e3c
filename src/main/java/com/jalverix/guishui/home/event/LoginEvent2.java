/*
 * Login outcome carrying the parsed account, which is null on failure, together with the
 * credentials as entered. The constructor substitutes a fixed failure text whenever the given
 * message is empty.
 */
package com.jalverix.guishui.home.event;

import com.jalverix.guishui.home.struct.Account;
import com.jalverix.guishui.result.Result;
import com.jalverix.guishui.util.AppUtils;

public class LoginEvent2 extends Result {

	public final Account account;
	
	public final String userName;
	
	public final String password;
	
	public LoginEvent2(boolean success, String message, Account account, String userName, String password) {
		super(success, AppUtils.isEmpty(message) ? "登录失败" : message);
		this.account = account;
		this.userName = userName;
		this.password = password;
	}

}

/*
 * Result holding a mutable station. Its protected constructor starts unsuccessful with a null
 * message.
 */
package com.jalverix.guishui.home.event;

import com.jalverix.guishui.bean.TStation;
import com.jalverix.guishui.result.Result;

public class StationEvent extends Result {

	public TStation station;
	
	protected StationEvent() {
		super(false, null);
	}

}

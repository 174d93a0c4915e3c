/*
 * Outcome of a record query. The list is empty for a reply that is not "true##…" and null on
 * request errors.
 */
package com.jalverix.guishui.home.event;

import com.jalverix.guishui.home.struct.RecordItem;
import com.jalverix.guishui.result.Result;

import java.util.List;

public class RecordListEvent extends Result {

	public final List<RecordItem> records;
	
	public RecordListEvent(boolean success, String message, List<RecordItem> recordItems) {
		super(success, message);
		this.records = recordItems;
	}

}

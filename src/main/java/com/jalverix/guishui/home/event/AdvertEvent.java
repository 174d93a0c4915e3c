/*
 * Outcome of an advert query. imageUrls and linkUrls are paired by index, and both are null when
 * the remote query fails.
 */
package com.jalverix.guishui.home.event;

import com.jalverix.guishui.result.Result;

import java.util.List;

public class AdvertEvent extends Result {

	public final List<String> imageUrls;
	
	public final List<String> linkUrls;
	
	public AdvertEvent(boolean success, String message, List<String> imageUrls, List<String> linkUrls) {
		super(success, message);
		this.imageUrls = imageUrls;
		this.linkUrls = linkUrls;
	}

}

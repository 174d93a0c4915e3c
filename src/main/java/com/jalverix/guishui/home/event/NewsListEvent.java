/*
 * One page of news items. The page number lets subscribers tell a first-page load, including the
 * local replay, from later pages. The list is null on request errors.
 */
package com.jalverix.guishui.home.event;

import com.jalverix.guishui.home.struct.NewsItem;
import com.jalverix.guishui.result.Result;

import java.util.List;

public class NewsListEvent extends Result {

	public final int page;
	
	public final List<NewsItem> newsItems;
	
	public NewsListEvent(boolean success, String message, int page, List<NewsItem> newsItems) {
		super(success, message);
		this.page = page;
		this.newsItems = newsItems;
	}

}

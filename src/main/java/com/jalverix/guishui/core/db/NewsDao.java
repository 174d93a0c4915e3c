/*
 * Contract for storing and reloading cached financial news items and paired advert URL and link
 * lists.
 */
package com.jalverix.guishui.core.db;

import com.jalverix.guishui.home.struct.NewsItem;

import java.util.List;

public interface NewsDao {
	public void saveFinancials(List<NewsItem> items);
	public void saveAdverts(List<String> url, List<String> herf);

	public void loadFinancials(List<NewsItem> items);
	public void loadAdverts(List<String> url, List<String> herf);
	
}

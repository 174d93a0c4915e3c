/*
 * Data for one news entry, either parsed from a server JSON object or filled through the empty
 * constructor and setters. The JSON constructor requires every key. Because getString throws when
 * a key is missing, one incomplete entry aborts parsing of the whole list in HomeManager's
 * response handlers. The stored image value has been passed through FileUtils.stripCacheBuster.
 */
package com.jalverix.guishui.home.struct;

import org.json.JSONObject;

import com.jalverix.guishui.callback.FileUtils;

public class NewsItem {
	
	private String id;
	
	private String image;
	
	private String title;
	
	private String link;
	
	private String date;
	
	private String source;	
	
	public NewsItem(JSONObject json) throws Exception {
		id = json.getString("newsid");
		// The image is stored only after FileUtils.stripCacheBuster, so the getter never returns
		// the raw server value.
		image = FileUtils.stripCacheBuster(json.getString("image"));
		// The "theme" key supplies the title, and "herf" supplies the link.
		title = json.getString("theme");
		link = json.getString("herf");
		date = json.getString("newsdate");
		source = json.getString("c_source");
	}
	
	public NewsItem() {	
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
}

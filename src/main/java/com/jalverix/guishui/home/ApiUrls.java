/*
 * Endpoint URLs built by appending paths to three base hosts, each read once from a system
 * property at class initialization, with a built-in default. Paths are concatenated directly, so
 * any overriding host value must end with a slash.
 */
package com.jalverix.guishui.home;

public class ApiUrls {

	protected static final String serverHost = System.getProperty("guishui.serverHost", "http://www.tax-portal.example/");
	protected static final String fpdkHost = System.getProperty("guishui.fpdkHost", "http://invoice.tax-portal.example:8078/");
	protected static final String viewHost = System.getProperty("guishui.viewHost", "https://invoice.tax-portal.example:7443/");
	
	public static final String viewIndexUrl = viewHost + "view/index.html";
	public static final String newsListPageUrl = viewHost + "view/html/list.html";
	/**
	 * Contains a %s placeholder that callers fill with the news id, for example through
	 * String.format.
	 */
	public static final String newsDetailUrl = serverHost+"app/NewsManage/allow/showTaxNews.action?newsid=%s";
	public static final String stationListUrl = serverHost+"app/CAManage/allowSec/getAllStation.action";
	public static final String loginUrl = serverHost+"app/userManage/allowSec/loginAndroid.action";
	public static final String newsListUrl = serverHost+"app/NewsManage/allowSec/getNewsList.action";
	/**
	 * Built on fpdkHost rather than serverHost, so it follows that property's override.
	 */
	public static final String myTaxStatUrl = fpdkHost + "remote/allow/app/fpdk/getMyFptj.action";
	public static final String areaIdUrl = serverHost + "app/CAManage/allowSec/getAreaIdByPosition.action";
	
}

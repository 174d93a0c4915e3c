package com.jalverix.guishui.home;

public class ApiUrls {

	protected static final String serverHost = "http://www.tax-portal.example/";
	protected static final String fpdkHost = "http://invoice.tax-portal.example:8078/";
	
	public static final String viewIndexUrl = "https://invoice.tax-portal.example:7443/view/index.html";
	public static final String newsListPageUrl = "https://invoice.tax-portal.example:7443/view/html/list.html";
	public static final String newsDetailUrl = serverHost+"app/NewsManage/allow/showTaxNews.action?newsid=%s";
	public static final String stationListUrl = serverHost+"app/CAManage/allowSec/getAllStation.action";
	public static final String loginUrl = serverHost+"app/userManage/allowSec/loginAndroid.action";
	public static final String newsListUrl = serverHost+"app/NewsManage/allowSec/getNewsList.action";
	public static final String myTaxStatUrl = fpdkHost + "remote/allow/app/fpdk/getMyFptj.action";
	public static final String areaIdUrl = serverHost + "app/CAManage/allowSec/getAreaIdByPosition.action";
	
}

package com.dorratro.tianxingjian.http;

public class CONFIG {
	// A Java system property points these at another server (the tests' and the start command's replacement).
	public static final String URL_HOST = System.getProperty("tianxingjian.url_host", "http://server.example:8001/baas/servlet/controller");
	public static final String NEWS_HOST = System.getProperty("tianxingjian.news_host", "http://www.news-server.example:8001/app/");
	public static final String STATIC_MAP_HOST = System.getProperty("tianxingjian.static_map_host", "http://restapi.amap.com/");
}

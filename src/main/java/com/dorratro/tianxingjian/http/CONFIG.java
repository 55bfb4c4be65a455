package com.dorratro.tianxingjian.http;

public class CONFIG {
	public static final String URL_HOST = "http://server.example:8001/baas/servlet/controller";
}

/*
 * Wraps one shared AsyncHttpClient, configured once in the static block, so every GET and POST
 * sent through here uses the same timeouts, connection pool and retry policy. post and get copy a
 * string map into UTF-8 RequestParams, log the URL with the params appended, and pass the request
 * and the caller's handler to the client. cancel stops requests started with a given context, and
 * cancelAll stops every request.
 */
package com.dorratro.tianxingjian.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

public class HttpUtils {
	/**
	 * Public and static, so any change to its settings affects every caller of this class.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	
	static{
		// 40*1000 = 40 000 ms, so the connect timeout and the response timeout are both 40
		// seconds.
		client.setConnectTimeout(40*1000);
		client.setTimeout(40*1000);
		// 设置连接池的最大连接数。
		client.setMaxConnections(5);
		// 重连次数，重试时间，此处重连两次，时间为10秒。
		client.setMaxRetriesAndTimeout(2,10 * 1000);
	}
	
	public static void post(Context context, String urlString, Map<String, String> params, 
			TextHttpResponseHandler responseHandler){
		RequestParams requestParams = null;
		// A null or empty map leaves requestParams null, so the request is sent with no params and
		// the bare URL is logged.
		if(params != null && !params.isEmpty()){
			requestParams = new RequestParams();
			requestParams.setContentEncoding("UTF-8");
			
			for(Map.Entry<String, String> entry : params.entrySet()){
				requestParams.put(entry.getKey(), entry.getValue());
			}
		}
		// The full URL is only logged; the params are sent in the body
		String requestUrl = urlString;
		if(requestParams != null){
			requestUrl += "?" + requestParams.toString();
		}
		Log.d("HttpUtils--URL", requestUrl);
		client.post(context, urlString, requestParams,responseHandler);
	}
	
	public static void get(Context context, String urlString, Map<String, String> params, 
			TextHttpResponseHandler responseHandler){
		RequestParams requestParams = null;
		if(params != null && !params.isEmpty()){
			requestParams = new RequestParams();
			requestParams.setContentEncoding("UTF-8");
			
			for(Map.Entry<String, String> entry : params.entrySet()){
				requestParams.put(entry.getKey(), entry.getValue());
			}
		}
		// The client appends the params itself; the full URL is only logged
		String requestUrl = urlString;
		if(requestParams != null){
			requestUrl += "?" + requestParams.toString();
		}
		Log.d("HttpUtils--URL", requestUrl);
		client.get(context, urlString, requestParams,responseHandler);
	}
	
	public static void cancelAll(){
		// Passing true also interrupts requests that are already running.
		client.cancelAllRequests(true);
	}
	
	public static void cancel(Context context){
		client.cancelRequests(context, true);
	}
}

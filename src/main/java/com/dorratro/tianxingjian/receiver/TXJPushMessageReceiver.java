/*
 * Handles callbacks from the push SDK's PushMessageReceiver. After a successful bind it registers
 * the channel id with the server and reports the push status until a success sets the stored flag
 * in PreferenceHelper. A notification click opens AlarmCategoryActivity when one of the app's
 * tasks is found, otherwise LoginActivity, with the alarm type from the custom content. The other
 * callbacks only print their arguments as fastjson JSON.
 */
package com.dorratro.tianxingjian.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.views.activity.AlarmCategoryActivity;
import com.dorratro.tianxingjian.views.activity.LoginActivity;

import java.util.List;

import org.apache.http.Header;

public class TXJPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	private static final String TAG = TXJPushMessageReceiver.class.getSimpleName();

	@Override
	public void onBind(final Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		// The JSON object exists only to print the bind result.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("appid", appid);
		jsonObject.put("userId", userId);
		jsonObject.put("channelId", channelId);
		jsonObject.put("requestId", requestId);
		System.out.println("onBind:--->" + jsonObject.toJSONString());
		// Only a zero error code counts as a successful bind; any other code skips both server
		// calls.
		if(errorCode == 0){		

			// The handler only logs the result, so a failed registration is not retried here.
			API.addDevicesToTag(context, channelId, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.d(TAG, "onSuccess:--->" + responseString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.d(TAG, "onFailure:--->" + responseString);
				}
			});
			
			//标识状态
			boolean isPushInit = PreferenceHelper.getPushInfoInitStatus(context);
			// The flag is set only in onSuccess, so a failed or unanswered update leaves it false
			// and the next successful bind sends the update again.
			if(!isPushInit){
				String tip = "1";
				API.updatePushEffect(context, tip, new TextHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						PreferenceHelper.setPushInfoInitStatus(context, true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						
					}
				});
			}
		}
	}

	/**
	 * Pass-through messages are received and ignored.
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("title", title);
		jsonObject.put("description", description);
		jsonObject.put("customContent", customContentString);
		System.out.println("onNotificationClicked:--->" + jsonObject.toJSONString());
		
		// Default target, replaced by LoginActivity below when no running task of the app is
		// found.
		Class<?> classIntent = AlarmCategoryActivity.class;
		boolean isAppRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Looks at up to 100 tasks.
	    List<ActivityManager.RunningTaskInfo> appProcess = activityManager.getRunningTasks(100);
	    for (ActivityManager.RunningTaskInfo appInfo : appProcess) {
	        // Both the top and the base activity must belong to the app's package; a task where
	        // only one of them matches does not count as running.
	        if (appInfo.topActivity.getPackageName().equals("com.dorratro.tianxingjian")
	                && appInfo.baseActivity.getPackageName().equals("com.dorratro.tianxingjian")) {
	        	isAppRunning = true;
	            break;
	        }
	    }
	    
	    if(!isAppRunning){
	    	classIntent = LoginActivity.class;
	    }
		Intent intent = new Intent(context, classIntent);
		// Needed because the context here is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//获取携带参数, 没有或不是JSON时不带报警类型
		String alarmid = null;
		// A null custom content string and text that is not JSON both end in a RuntimeException
		// here, which is caught so alarmid stays null.
		try {
			alarmid = JSONObject.parseObject(customContentString).getString("alarm_type");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// The extra is named "alarmid" but holds the "alarm_type" value, and it may be null.
		intent.putExtra("alarmid", alarmid);
		context.startActivity(intent);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("title", title);
		jsonObject.put("description", description);
		jsonObject.put("customContent", customContentString);
		System.out.println("onNotificationArrived:--->" + jsonObject.toJSONString());
	}
	
	/**
	 * The tag callbacks and onUnbind only print their results and ignore the error code.
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sucessTags", sucessTags);
		jsonObject.put("failTags", failTags);
		jsonObject.put("requestId", requestId);
		System.out.println("onSetTags:--->" + jsonObject.toJSONString());
	}
	
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sucessTags", sucessTags);
		jsonObject.put("failTags", failTags);
		jsonObject.put("requestId", requestId);
		System.out.println("onDelTags:--->" + jsonObject.toJSONString());
	}
	
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("tags", tags);
		jsonObject.put("requestId", requestId);
		System.out.println("onListTags:--->" + jsonObject.toJSONString());
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("requestId", requestId);
		System.out.println("onUnbind:--->" + jsonObject.toJSONString());
	}
}

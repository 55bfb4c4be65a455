/*
 * Shows one message, fetched by the id that the list screen passes in the "ID" extra. On create it
 * binds the views and wires the back button. It then prepares the image loader and its cached,
 * stretched display options, and requests the detail. On HTTP success, proceedResult parses the
 * reply and fills the title, date, picture and HTML body. A failed request leaves the layout as
 * inflated.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.http.CONFIG;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView textTitle;
	private TextView textContenttitle;
	private TextView date;
	private TextView content;
	private ImageView image;
	private String messageId;
	private Button buttonBack;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String TAG="MessageDetail";
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_detail);
		// Must run before initDataAndEvent, which registers a listener on the buttonBack found
		// here.
		initComponent();
		initDataAndEvent();
		// The options and loader are assigned before the request is sent, so they exist when
		// proceedResult runs inside the response callback.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(
						ImageScaleType.EXACTLY_STRETCHED
				)
				.considerExifParams(true)
				.build();
		imageLoader = ImageLoader.getInstance();
		messageId = getIntent().getStringExtra("ID");
		API.getMessageDetail(getApplicationContext(), messageId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				proceedResult(responseString);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				
			}
		});
	}
	
	private void initComponent() {
		textTitle = (TextView) findViewById(R.id.text_title);
		textContenttitle = (TextView) findViewById(R.id.text_content_title);
		date = (TextView) findViewById(R.id.text_date);
		content = (TextView) findViewById(R.id.text_content);
		image = (ImageView) findViewById(R.id.image_message_detail);
		buttonBack = (Button) findViewById(R.id.button_back);
	}

	private void initDataAndEvent() {
		buttonBack.setOnClickListener(this);
	}
	
	private void proceedResult(String result){
		try{
			JSONObject jsonObject = JSONObject.parseObject(result);
			int code = jsonObject.getIntValue("result");
			if(code==API.CODE_SUCCESS){
				// Only the first element of data is shown. An empty or missing array throws, and
				// the catch below leaves the views unchanged.
				JSONObject detailObj = (JSONObject) jsonObject.getJSONArray("data").get(0);
				textTitle.setText(detailObj.getString("title"));
				textContenttitle.setText(detailObj.getString("title"));
				String messageTime = detailObj.getString("time");
				// A null or empty time falls back to the device's current time in the
				// year-month-day hour:minute pattern, using the default locale.
				if (messageTime == null || messageTime.equals("")){
					Calendar calendar = Calendar.getInstance();
					 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());  
					messageTime  =  format.format(calendar.getTime());
				}
				date.setText(messageTime);

				// The reply carries a relative picture path that is appended to CONFIG.NEWS_HOST.
				// For example, a path of img/a.jpg gives NEWS_HOST followed by img/a.jpg.
				String imgUrl = CONFIG.NEWS_HOST + detailObj.getString("picture");
				imageLoader.displayImage(imgUrl,image,options);
				String messageContent = detailObj.getString("content");
				// Html.fromHtml turns the markup in content into styled text rather than showing
				// the tags.
				content.setText(Html.fromHtml(messageContent));
			}else if(code ==API.CODE_NETWORK_ERROR){
				Log.d(TAG, "网络异常");
			}else if(code ==API.CODE_FAILURE){
				Log.d(TAG, "操作失败");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}

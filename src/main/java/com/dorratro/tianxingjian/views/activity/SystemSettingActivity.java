/*
 * Shows the settings screen and routes each row or button to onClick, which opens another
 * activity, clears caches, or logs out and exits. The push toggle keeps three things in step: the
 * stored preference in PreferenceHelper, the binding reported by PushManager, and the server-side
 * device registration sent through API. onResume re-reads the preference and binds or unbinds push
 * to match it. The toggle's listener handles user changes and also tells the server to add or
 * delete this device's channel id. The layBaoJingLeiXing row is enabled only while push is on.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.helpers.PushHelper;
import com.dorratro.tianxingjian.http.API;

import org.apache.http.Header;

/**
 * 系统设置
 * 
 */
public class SystemSettingActivity extends SecondDrawerBaseActivity implements View.OnClickListener {

	private static final String TAG = SystemSettingActivity.class.getSimpleName();

	private Button buttonExit;
	private RelativeLayout layBaoJingLeiXing;
	private RelativeLayout layOfflineMap;
	private ToggleButton toggleButtonWarn;

	private RelativeLayout layClearCache, layContactUs, layHelp, layAbout;
	private ProgressBar progressClear;
	private ImageView imgClearCacheArrow;
	
	private Button buttonBack;

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		// The layout must be set before initComponent, because findViewById finds nothing until
		// the content view is inflated.
		setMainContentView(R.layout.activity_system_setting);

		initComponent();
		initDataAndEvent();
	}

	private void initComponent() {
		buttonExit = (Button) findViewById(R.id.button_exit);
		layBaoJingLeiXing = (RelativeLayout) findViewById(R.id.lay_baojing_leixing);
		layOfflineMap = (RelativeLayout) findViewById(R.id.lay_offline_map);
		toggleButtonWarn = (ToggleButton) findViewById(R.id.toggle_push_set);
		layClearCache = (RelativeLayout) findViewById(R.id.lay_clear_cache);
		layContactUs = (RelativeLayout) findViewById(R.id.lay_contact_us);
		layHelp = (RelativeLayout) findViewById(R.id.lay_help);
		layAbout = (RelativeLayout) findViewById(R.id.lay_about);
		progressClear = (ProgressBar) findViewById(R.id.progress_clear_cache);
		imgClearCacheArrow = (ImageView) findViewById(R.id.image_clearcache_arrow);
		buttonBack = (Button) findViewById(R.id.button_back);

		// buttonSelectVehicle comes from the base class and is hidden on this screen; every row
		// and button below is routed to onClick.
		buttonSelectVehicle.setVisibility(View.GONE);
		layBaoJingLeiXing.setOnClickListener(this);
		layOfflineMap.setOnClickListener(this);
		layClearCache.setOnClickListener(this);
		layContactUs.setOnClickListener(this);
		layHelp.setOnClickListener(this);
		layAbout.setOnClickListener(this);
		buttonExit.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the toggle and the push binding are re-synced whenever the
		// screen comes back to the front.
		initPush();
	}

	/**
	 * The stored preference decides the state: if it is on but the push service is not enabled,
	 * push is bound; if it is off but the service is enabled, push is unbound. setChecked with a
	 * changed value fires any OnCheckedChangeListener already set on the toggle, which also sends
	 * the matching server request.
	 */
	private void initPush() {
		if (PreferenceHelper.isEnablePush(this)) {
			toggleButtonWarn.setChecked(true);
			if (!PushManager.isPushEnabled(this)) {
				PushHelper.bindPush(this);
				PreferenceHelper.enablePush(SystemSettingActivity.this, true);
			}
			// A disabled view ignores clicks, so the lay_baojing_leixing case in onClick can only
			// run while push is on.
			layBaoJingLeiXing.setEnabled(true);
		} else {
			toggleButtonWarn.setChecked(false);

			if (PushManager.isPushEnabled(this)) {
				PushHelper.unbind(this);
				PreferenceHelper.enablePush(SystemSettingActivity.this, false);
			}
			layBaoJingLeiXing.setEnabled(false);
		}
	}

	private void initDataAndEvent() {
		textTitle.setText("设置");

		toggleButtonWarn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The channel id is read once per change and sent with both the add and the delete
				// request; both response handlers are empty, so server results are ignored.
				final String channelId = PreferenceHelper.getChannelId(SystemSettingActivity.this);
				if (isChecked) {
					// The preference is written before bindPush, and only when the service is not
					// yet enabled.
					if (!PushManager.isPushEnabled(SystemSettingActivity.this)) {
						PreferenceHelper.enablePush(SystemSettingActivity.this, true);
						PushHelper.bindPush(SystemSettingActivity.this);
					}
					layBaoJingLeiXing.setEnabled(true);

					// Sent on every check, whether or not a bind happened just above.
					API.addDevicesToTag(SystemSettingActivity.this, channelId, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int netCode, Header[] header, String result) {
						}

						@Override
						public void onFailure(int netCode, Header[] header, String error, Throwable throwable) {

						}
					});
				} else {
					if (PushManager.isPushEnabled(SystemSettingActivity.this)) {
						PushHelper.unbind(SystemSettingActivity.this);

						PreferenceHelper.enablePush(SystemSettingActivity.this, false);

					}
					layBaoJingLeiXing.setEnabled(false);
					// Sent on every uncheck, whether or not an unbind happened just above.
					API.delDevice(SystemSettingActivity.this, channelId, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {

						}

						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

						}
					});
				}
			}
		});
	}

	/**
	 * Disables the row and swaps the arrow for the progress bar. It then clears the image loader's
	 * memory and disk caches and the stored terminal ids. Finally it restores the background
	 * selector, clickability and arrow, and shows a toast. All steps run one after another inside
	 * this call.
	 */
	private void clearCache() {
		layClearCache.setBackgroundResource(R.color.split_line);
		layClearCache.setClickable(false);
		imgClearCacheArrow.setVisibility(View.GONE);
		progressClear.setVisibility(View.VISIBLE);
		// imageLoader清缓存
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		// 清理终端id缓存
		PreferenceHelper.clearTerminal_ids(mContext);
		layClearCache.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_top_selector));
		layClearCache.setClickable(true);
		imgClearCacheArrow.setVisibility(View.VISIBLE);
		progressClear.setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(), "清除完毕~", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.lay_baojing_leixing:
			Intent intent = new Intent();
			intent.setClass(mContext, AlarmPushSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.lay_clear_cache:
			clearCache();
			break;
		case R.id.lay_contact_us:
			Intent contactIntent = new Intent();
			contactIntent.setClass(mContext, ContactUsActivity.class);
			startActivity(contactIntent);
			break;
		case R.id.lay_help:
			Intent helpIntent = new Intent();
			helpIntent.setClass(mContext, GuideActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.lay_about:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(mContext, AboutUsActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.lay_offline_map:
			Intent mapIntent = new Intent();
			mapIntent.setClass(mContext, OfflineMap2Activity.class);
			startActivity(mapIntent);
			break;
		// logout only starts an asynchronous request, and exitAPP runs right after without waiting
		// for its response; the case then falls into default, which only breaks.
		case R.id.button_exit:
			logout();
			exitAPP();
		default:
			break;
		}
	}
	
	
	/**
	 * Sends the logout request; both callbacks only log, so neither the result nor a failure
	 * changes the exit that onClick performs next.
	 */
	private void logout()
	{
		API.logout(this, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int netCode, Header[] headers, String reuslt) {
				 Log.d(TAG,	"onSuccess:--->" + reuslt);
				System.out.println("onSuccess:---reuslt:--->"+reuslt);
				
			}
			
			@Override
			public void onFailure(int netCode, Header[] headers, String error, Throwable throwable) {
				
				Log.d(TAG, "onFailure:--->" + error);
				
			}
		});
	}

}

/*
 * Builds the personal-center tab with a message row, a settings row and an unread-message badge.
 * The badge text comes from the infoNumber preference read through PreferenceHelper. It is hidden
 * when that value is empty, and hidden again when a child screen returns with the value emptied.
 * The badge view is held in a static field so that the static hideUnreadMark can reach it without
 * an instance.
 */
package com.dorratro.tianxingjian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.views.activity.MessageListActivity;
import com.dorratro.tianxingjian.views.activity.SystemSettingActivity;

/**
 * description：消息通知和系统设置界面
 */
public class PersonalCenterFragment extends Fragment implements
		View.OnClickListener {

	private RelativeLayout layMessage, laySetting;
	private final static int REQUEST_CODE = 9;
	/**
	 * Static, so it holds the badge of the most recently created view and is null before the first
	 * onCreateView.
	 */
	private static TextView textUnReadMsg;// 未读信息数目
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_personalcenter,
				container, false);
		layMessage = (RelativeLayout) rootView.findViewById(R.id.lay_message);
		laySetting = (RelativeLayout) rootView.findViewById(R.id.lay_setting);
		layMessage.setOnClickListener(this);
		laySetting.setOnClickListener(this);
		textUnReadMsg = (TextView) rootView.findViewById(R.id.txt_msg_count_unread);

		String infoCount=PreferenceHelper.getInfoNumber(getActivity().getApplicationContext()); 
		// getInfoNumber defaults to "", so both null and empty mean there is no unread count; any
		// other string is shown exactly as stored.
		if(infoCount==null||infoCount.equals("")){
			textUnReadMsg.setVisibility(View.GONE);		
		}else{
			textUnReadMsg.setText(infoCount);
		}
	
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_message:// 消息列表
			Intent msgListIntent = new Intent(getActivity(), MessageListActivity.class);
			msgListIntent.putExtra("main_index", 4);
			startActivityForResult(msgListIntent, REQUEST_CODE);
			break;
		case R.id.lay_setting:// 系统设置
			Intent sysSettingIntent = new Intent(getActivity(),
					SystemSettingActivity.class);
			sysSettingIntent.putExtra("main_index", 4);
			startActivityForResult(sysSettingIntent, REQUEST_CODE);
			break;
		}
	}
	
	
	/**不可见消息标记**/
	public static void hideUnreadMark() {
		// The null check lets callers invoke this before any view has been created.
		if (textUnReadMsg != null) {
			textUnReadMsg.setVisibility(View.GONE);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String unreadCount=PreferenceHelper.getInfoNumber(getActivity().getApplicationContext());   
		// Runs for every request code and result code; only an empty stored count is acted on, by
		// hiding the badge, and a non-empty one leaves the badge as it is.
		if(unreadCount!=null&&unreadCount.equals("")){
			hideUnreadMark();
		}
	}

	
}

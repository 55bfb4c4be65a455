/*
 * Shows the vehicle-monitoring tab: onCreateView inflates fragment_monitor and makes this fragment
 * the click listener of three rows, and onClick maps the clicked row's id to the location panel,
 * map or alarm screen. Each screen is started for a result with request code 9 and the extra
 * main_index set to 1, and this class does not override onActivityResult.
 */
package com.dorratro.tianxingjian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.activity.AlarmInfoActivity;
import com.dorratro.tianxingjian.views.activity.LocationPanelActivity;
import com.dorratro.tianxingjian.views.activity.MapMonitorActivity;

/**
 * description：车辆监控的fragment
 */
public class MonitorFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout layLocation, layMap, layAlarm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_monitor, container, false);
		layLocation = (RelativeLayout) view.findViewById(R.id.lay_location);
		layMap = (RelativeLayout) view.findViewById(R.id.lay_map);
		layAlarm = (RelativeLayout) view.findViewById(R.id.lay_alarm);
		layLocation.setOnClickListener(this);
		layMap.setOnClickListener(this);
		layAlarm.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_location:
		  //位置面板
			Intent locaIntent=new Intent(getActivity(), LocationPanelActivity.class);
			// Every branch sends the same extra and request code, so only the target activity
			// differs between rows.
			locaIntent.putExtra("main_index", 1);
			startActivityForResult(locaIntent, 9);
			break;
		case R.id.lay_map:
			Intent intent = new Intent(getActivity(), MapMonitorActivity.class);
			intent.putExtra("main_index", 1);
			startActivityForResult(intent, 9);
			break;
		case R.id.lay_alarm:
			Intent alarmIntent = new Intent(getActivity(), AlarmInfoActivity.class);
			alarmIntent.putExtra("main_index", 1);
			startActivityForResult(alarmIntent, 9);
			break;
		default:
			break;
		}
	}
}

/*
 * Shows the statistics tab with five rows, each opening one report screen: fuel consumption,
 * mileage, refuelling, abnormal refuelling and fuel use per hundred kilometres. onCreateView
 * inflates fragment_statistic, looks up the five rows and registers this fragment as their click
 * listener. onClick builds one Intent, marks it with main_index 2, picks the target activity by
 * the clicked view's id and starts it for a result with REQUEST_CODE. No result handling is
 * defined in this class.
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
import com.dorratro.tianxingjian.views.activity.AbnormalQuantityActivity;
import com.dorratro.tianxingjian.views.activity.AddQuantityActivity;
import com.dorratro.tianxingjian.views.activity.ConsumptionActivity;
import com.dorratro.tianxingjian.views.activity.HundredKMConsumptionActivity;
import com.dorratro.tianxingjian.views.activity.MileAgeActivity;

public class StatisticFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout layoutConsumption, layoutMileAge, layoutAddQuantity,
			layoutAbnormalQuantity, layoutHundredKMConsumption;
	
	/**
	 * Same value, 9, as the request code used by the monitor and personal-center fragments.
	 */
	private final static int REQUEST_CODE = 9;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_statistic, container, false);
		layoutConsumption = (RelativeLayout) rootView.findViewById(R.id.layout_consumption);
		layoutMileAge = (RelativeLayout) rootView.findViewById(R.id.layout_mileage);
		layoutAddQuantity = (RelativeLayout) rootView.findViewById(R.id.layout_add_quantity);
		layoutAbnormalQuantity = (RelativeLayout) rootView.findViewById(R.id.layout_abnormal_quantity);
		layoutHundredKMConsumption = (RelativeLayout) rootView.findViewById(R.id.layout_hundredKM_consumption);
		layoutConsumption.setOnClickListener(this);
		layoutMileAge.setOnClickListener(this);
		layoutAddQuantity.setOnClickListener(this);
		layoutAbnormalQuantity.setOnClickListener(this);
		layoutHundredKMConsumption.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The Intent and its extra are built once before the switch, so each branch only sets the
		// target class before starting it.
		Intent intent = new Intent();
		intent.putExtra("main_index", 2);
		switch (v.getId()) {
		  //耗油量统计
		case R.id.layout_consumption:
			intent.setClass(getActivity(), ConsumptionActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		  //里程统计
		case R.id.layout_mileage:
			intent.setClass(getActivity(), MileAgeActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		 //加油统计
		case R.id.layout_add_quantity:
			intent.setClass(getActivity(), AddQuantityActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		 //异常加油统计
		case R.id.layout_abnormal_quantity:
			intent.setClass(getActivity(), AbnormalQuantityActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		//百公里油耗统计
		case R.id.layout_hundredKM_consumption:
			intent.setClass(getActivity(), HundredKMConsumptionActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;

		// Reached only for a view whose id is none of the five, and such a click opens the
		// consumption screen rather than doing nothing. In onCreateView only the five rows
		// register this listener.
		default:
			intent.setClass(getActivity(), ConsumptionActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}
}

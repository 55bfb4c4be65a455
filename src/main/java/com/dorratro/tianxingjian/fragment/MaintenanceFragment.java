/*
 * Shows two entries, remote diagnosis and service offices, and opens each entry's activity on
 * click with main_index 3.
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
import com.dorratro.tianxingjian.views.activity.RemoteDiagnoseActivity;
import com.dorratro.tianxingjian.views.activity.ServiceOfficesActivity;

public class MaintenanceFragment extends Fragment implements View.OnClickListener{

	private View view;
	public static final int REQUEST_CODE = 9;
	private RelativeLayout layServiceStates;
	private RelativeLayout layRemoteDiagnose;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up and wired right after inflation, before the view is returned.
		view = inflater.inflate(R.layout.fragment_maintenance, container , false);
		
		initComponent();
		initDataAndEvent();
		
		return view;
	}

	private void initComponent() {
		layServiceStates = (RelativeLayout) view.findViewById(R.id.lay_service_state);
		layRemoteDiagnose = (RelativeLayout) view.findViewById(R.id.lay_diagnose);
	}

	private void initDataAndEvent() {
		layRemoteDiagnose.setOnClickListener(this);
		layServiceStates.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_diagnose:
			Intent intent = new Intent(getActivity(),RemoteDiagnoseActivity.class);
			intent.putExtra("main_index", 3);
			// The launch goes through the host activity, so the result is delivered to that
			// activity's onActivityResult rather than to this fragment's.
			getActivity().startActivityForResult(intent, REQUEST_CODE);
			break;

		case R.id.lay_service_state:
			Intent officesIntent = new Intent(getActivity(),ServiceOfficesActivity.class);
			officesIntent.putExtra("main_index", 3);
			getActivity().startActivityForResult(officesIntent, REQUEST_CODE);
			break;
		}
	}
}

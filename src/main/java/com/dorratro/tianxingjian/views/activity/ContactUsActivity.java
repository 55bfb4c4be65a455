/*
 * Shows a contact screen whose back button closes the activity and whose three number labels each
 * start a dial through Utils.dialPhone with a fixed number. BaseActivity calls onMainCreate, which
 * inflates the layout, looks up the views and only then wires the click listener, because the
 * wiring needs the views that were looked up.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.utils.Utils;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	private Button buttonBack;

	private TextView text_zx_phone;
	private TextView text_sh_service;
	private TextView text_ld_phone;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_us);
		initComponent();
		initDataAndEvent();
	}

	private void initComponent() {

		buttonBack = (Button) findViewById(R.id.button_back);
		
		text_zx_phone = (TextView) findViewById(R.id.text_zx_phone);
		text_sh_service = (TextView) findViewById(R.id.text_sh_service);
		
		text_ld_phone = (TextView) findViewById(R.id.text_ld_phone);
	}

	private void initDataAndEvent() {
		buttonBack.setOnClickListener(this);
		
		text_zx_phone.setOnClickListener(this);
		
		text_sh_service.setOnClickListener(this);
		
		text_ld_phone.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four views and the view id picks the action; any id not listed
		// falls through and does nothing.
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.text_zx_phone:
			Utils.dialPhone(ContactUsActivity.this, "000-55500001");
			break;
		case R.id.text_sh_service:
			Utils.dialPhone(ContactUsActivity.this, "000-55500002");
			break;
		case R.id.text_ld_phone:
			Utils.dialPhone(ContactUsActivity.this, "000-55500003");
			break;
		default:
			break;
		}
	}
}

/*
 * Steps through help images, one per tap on the image, and closes once the last has been passed.
 * If the guide-first preference is still set, it is cleared and MainActivity is started before
 * closing.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;

public class SystemHelpActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgSystemHelp;
	
	/**
	 * Pages in display order; with one entry, the first tap already passes the end.
	 */
	private int helpPageId[] = {
			R.drawable.system_help_1
	};
	
	private int curIndex=0;
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_system_help);
		initComponent();
		initDataAndEvent();
	}
	
	private void initComponent() {
		imgSystemHelp = (ImageView) findViewById(R.id.img_system_help);
	}
	
	private void initDataAndEvent() {
		imgSystemHelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_system_help:
			// Incremented before the check, so with one page, curIndex becomes 1 and the screen
			// closes.
			curIndex++;
			if (curIndex < helpPageId.length) {
				imgSystemHelp.setImageDrawable(getResources().getDrawable(helpPageId[curIndex]));
			} else {
				if (PreferenceHelper.isGuideFirst(this)) {
					// The flag is cleared before MainActivity starts, so later visits just finish.
					PreferenceHelper.setGuideFirst(this, false);
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
			break;

		default:
			break;
		}
	}

}

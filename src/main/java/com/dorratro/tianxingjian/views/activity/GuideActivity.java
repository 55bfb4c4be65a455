/*
 * Shows a four-page swipe guide built from inflated layouts, with a start button on the last page.
 * The start button opens SystemHelpActivity when PreferenceHelper.isGuideFirst is true and
 * MainActivity otherwise. Either way the guide finishes, so back does not return to it.
 */
package com.dorratro.tianxingjian.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.views.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
	
	private ViewPager guideViewPager;
	private Button buttonStart;
	
	private List<View> views;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initComponent();
		initDataAndEvent();
	}
	
	private void initComponent() {
		guideViewPager = (ViewPager) findViewById(R.id.viewPager_guide);
		views = new ArrayList<View>();
		LayoutInflater layoutInflater = getLayoutInflater();
		View view_1 = layoutInflater.inflate(R.layout.layout_guide_1, null);
		View view_2 = layoutInflater.inflate(R.layout.layout_guide_2, null);
		View view_3 = layoutInflater.inflate(R.layout.layout_guide_3, null);
		View view_end = layoutInflater.inflate(R.layout.layout_guide_end, null);
		views.add(view_1);
		views.add(view_2);
		views.add(view_3);
		views.add(view_end);
		
		// Found in the last page's own view rather than in the activity layout.
		buttonStart = (Button) view_end.findViewById(R.id.button_start);
		GuideAdapter guideAdapter = new GuideAdapter(views);
		guideViewPager.setAdapter(guideAdapter);
	}
	
	private void initDataAndEvent() {
		buttonStart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (PreferenceHelper.isGuideFirst(this)) {
			Intent intent = new Intent(GuideActivity.this, SystemHelpActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			// CLEAR_TOP removes activities above an existing MainActivity in the task instead of
			// stacking a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}

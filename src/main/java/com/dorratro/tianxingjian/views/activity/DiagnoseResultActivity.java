/*
 * Shows a vehicle's remote-diagnosis results on three tabs (engine faults, electric faults and a
 * third list), each a PullDownView whose inner list is styled in initComponent. The car, the fault
 * counts and the first engine list come from the launching intent's "extra" bundle. Later data
 * comes from remoteDiagnose, which sends a type string and the car's terminal id and passes the
 * reply to the engine or electric parser. The engine parser also rewrites both tab labels from the
 * returned totals and then reapplies the red count colouring. Pulling a list down, or opening an
 * empty tab, triggers a reload.
 */
package com.dorratro.tianxingjian.views.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.http.HttpUtils;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.adapter.DiagnoseAdapter;
import com.dorratro.tianxingjian.views.adapter.ElectricAdapter;
import com.dorratro.tianxingjian.views.custom.PullDownView;
import com.dorratro.tianxingjian.views.custom.ScrollOverListView;
import com.dorratro.tianxingjian.views.model.CarInfo;
import com.dorratro.tianxingjian.views.model.ElectricBatteryInfo;
import com.dorratro.tianxingjian.views.model.EngineInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DiagnoseResultActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = DiagnoseResultActivity.class.getSimpleName();
	// 返回按钮
	private Button buttonBack;
	private TextView textTitle;

	private Button buttonEngine;
	private Button buttonEelectric;
	private Button buttonSelf;

	// 发动机故障布局
	private List<EngineInfo> engineList = new ArrayList<EngineInfo>();
	private ScrollOverListView listViewEngine;
	private PullDownView pullDownViewEngine;
	private DiagnoseAdapter engineAdapter;
	/**
	 * Read once from the intent bundle in initDataAndEvent; its terminal id goes into every
	 * diagnosis request and its plate number forms the title.
	 */
	private CarInfo car;

	// 电力故障布局
	private List<ElectricBatteryInfo> electList = new ArrayList<ElectricBatteryInfo>();
	private ScrollOverListView listViewElect;
	private PullDownView pullDownViewElect;
	private ElectricAdapter electAdapter;

	/**
	 * The third list gets divider styling but no adapter or pull listener, so switching to its tab
	 * only changes visibility.
	 */
	private ScrollOverListView listViewSelf;
	private PullDownView pullDownViewSelf;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// The layout must be set before initComponent looks up views, and initCardTextColor runs
		// last because it colours the labels that initDataAndEvent fills in.
		setContentView(R.layout.activity_remote_diagnose_result);
		initComponent();
		initDataAndEvent();
		initCardTextColor();
	}

	@SuppressWarnings("deprecation")
	private void initComponent() {
		buttonBack = (Button) findViewById(R.id.button_back);
		textTitle = (TextView) findViewById(R.id.text_title);

		buttonEngine = (Button) findViewById(R.id.button_engine_fault);
		buttonEelectric = (Button) findViewById(R.id.button_elec_fault);
		buttonSelf = (Button) findViewById(R.id.button_self);

		pullDownViewEngine = (PullDownView) findViewById(R.id.listView_engine);
		pullDownViewElect = (PullDownView) findViewById(R.id.listView_elect);
		pullDownViewSelf = (PullDownView) findViewById(R.id.listView_self);

		listViewEngine = pullDownViewEngine.getListView();
		listViewElect = pullDownViewElect.getListView();
		listViewSelf = pullDownViewSelf.getListView();

		// One divider drawable is shared by all three lists, each with a 10-pixel gap and no
		// scroll bar.
		Drawable drawable = getResources().getDrawable(R.drawable.shape_line_maintain);
		listViewEngine.setDividerHeight(10);
		listViewEngine.setDivider(drawable);
		listViewEngine.setVerticalScrollBarEnabled(false);

		listViewElect.setDividerHeight(10);
		listViewElect.setDivider(drawable);
		listViewElect.setVerticalScrollBarEnabled(false);

		listViewSelf.setDividerHeight(10);
		listViewSelf.setDivider(drawable);
		listViewSelf.setVerticalScrollBarEnabled(false);
	}

	private void initDataAndEvent() {
		// The launcher must put a bundle under "extra" holding a serializable "car", int counts
		// "engine" and "electric", and a parcelable list "diagnoseInfos"; getInt gives 0 for a
		// missing count.
		Bundle bundle = getIntent().getBundleExtra("extra");
		car = (CarInfo) bundle.getSerializable("car");

		textTitle.setText("车牌号:" + car.getCar_no());

		buttonBack.setOnClickListener(this);

		String engine = getResources().getString(R.string.engine_fault);
		// The int is appended to an empty string, so the format resource receives the count as
		// text, e.g. 3 becomes "3".
		engine = String.format(engine, bundle.getInt("engine") + "");
		buttonEngine.setText(engine);

		String electric = getResources().getString(R.string.elect_fault);
		electric = String.format(electric, bundle.getInt("electric") + "");
		buttonEelectric.setText(electric);

		engineList.clear();
		
		// Seeding from the intent lets the first tab show results without a network call;
		// proceedEngineResult later refills this same list in place and calls
		// notifyDataSetChanged, so the list object is never replaced.
		List<EngineInfo> bundEngineDiagnose = bundle.getParcelableArrayList("diagnoseInfos");
		engineList.clear();
		engineList.addAll(bundEngineDiagnose);
		
		engineAdapter = new DiagnoseAdapter(this, engineList);
		listViewEngine.setAdapter(engineAdapter);
		// Engine is the tab selected at start.
		buttonEngine.setSelected(true);

		pullDownViewEngine.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// 切换到刷新中状态
				listViewEngine.setState(2);
				listViewEngine.changeHeaderViewByState();
				// remoteDiagnose calls RefreshComplete and notifyDidMore on both success and
				// failure, which ends this refreshing state.
				getEngineDefault();
			}

			@Override
			public void onMore() {
				// There is no paging: a "more" request only removes the footer and turns
				// auto-fetch off, the same steps remoteDiagnose takes after a successful load.
				pullDownViewEngine.removeFootView();
				pullDownViewEngine.enableAutoFetchMore(false, 1);
			}
		});

		// The electric list starts empty and is filled only after its tab calls getElectric or the
		// user pulls it down.
		electAdapter = new ElectricAdapter(this, electList);
		listViewElect.setAdapter(electAdapter);

		pullDownViewElect.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// 切换到刷新中状态
				listViewElect.setState(2);
				listViewElect.changeHeaderViewByState();
				getElectric();
			}

			@Override
			public void onMore() {
				pullDownViewElect.removeFootView();
				pullDownViewElect.enableAutoFetchMore(false, 1);
			}
		});

		buttonEngine.setOnClickListener(this);
		buttonEelectric.setOnClickListener(this);
		buttonSelf.setOnClickListener(this);
	}

	/**
	 * Colours each label red from a fixed character offset to its end: 5 for the engine label and
	 * 6 for the other two, so the count after the label text shows red. Each label must be at
	 * least as long as its offset, or setSpan rejects the range.
	 */
	private void initCardTextColor() {
		String text = buttonEngine.getText().toString();
		SpannableString titleText = new SpannableString(text);
		titleText.setSpan(new ForegroundColorSpan(android.graphics.Color.RED), 5, titleText.length(), 0);
		buttonEngine.setText(titleText);

		text = buttonEelectric.getText().toString();
		SpannableString titleText1 = new SpannableString(text);
		titleText1.setSpan(new ForegroundColorSpan(android.graphics.Color.RED), 6, titleText1.length(), 0);
		buttonEelectric.setText(titleText1);

		text = buttonSelf.getText().toString();
		SpannableString titleText2 = new SpannableString(text);
		titleText2.setSpan(new ForegroundColorSpan(android.graphics.Color.RED), 6, titleText2.length(), 0);
		buttonSelf.setText(titleText2);
	}

	/**
	 * type is "engine" or "electric" and selects both which PullDownView is reset and which parser
	 * handles the reply; any other value only shows and hides the progress dialog.
	 */
	private void remoteDiagnose(final String type) {
		showProgressDialog(DiagnoseResultActivity.this, "数据加载中...");
		API.remoteDiagnose(this, type, car.getTerminal_id(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				hideProgressDialog();
				System.out.println(result);
				if (type.equals("engine")) {
					// The pull state is reset and the footer removed before parsing, so the list
					// leaves its refreshing state even if parsing then fails.
					pullDownViewEngine.RefreshComplete();
					pullDownViewEngine.notifyDidMore();

					pullDownViewEngine.removeFootView();
					pullDownViewEngine.enableAutoFetchMore(false, 1);
				} else if (type.equals("electric")) {
					pullDownViewElect.RefreshComplete();
					pullDownViewElect.notifyDidMore();

					pullDownViewElect.removeFootView();
					pullDownViewElect.enableAutoFetchMore(false, 1);
				}
				// A non-success code or a parse exception only shows a toast, and the current list
				// is left unchanged.
				if (type.equals("engine")) {
					proceedEngineResult(result);
				} else if (type.equals("electric")) {
					proceedElectricResult(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
				// On failure the refresh state ends but the footer is left as it is, and a
				// network-error toast is shown.
				if (type.equals("engine")) {
					pullDownViewEngine.RefreshComplete();
					pullDownViewEngine.notifyDidMore();
				} else if (type.equals("electric")) {
					pullDownViewElect.RefreshComplete();
					pullDownViewElect.notifyDidMore();
				}
				hideProgressDialog();
				ToastManager.showMessage(mActivity, R.string.network_error);
			}
		});
	}

	/**
	 * Expects JSON with an integer "result", a "data" array of engine items and a "total" object
	 * with "engine" and "electric" counts; any exception, such as a missing key, falls to the
	 * catch and shows the data-error toast.
	 */
	private void proceedEngineResult(String result) {
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			if (API.CODE_SUCCESS == jsonObject.getInteger("result")) {
				JSONArray data = jsonObject.getJSONArray("data");

				@SuppressWarnings("unchecked")
				List<EngineInfo> list = JSON.parseArray(data.toJSONString(), EngineInfo.class);

				engineList.clear();
				engineList.addAll(list);
				engineAdapter.notifyDataSetChanged();

				// 故障总数
				JSONObject total = jsonObject.getJSONObject("total");
				// getIntValue gives 0 for a missing count, so a total of {"engine":2} sets the
				// electric label to 0.
				int engine = total.getIntValue("engine");
				int electric = total.getIntValue("electric");

				String engineStr = getResources().getString(R.string.engine_fault);
				engineStr = String.format(engineStr, engine + "");
				buttonEngine.setText(engineStr);

				String electricStr = getResources().getString(R.string.elect_fault);
				electricStr = String.format(electricStr, electric + "");
				buttonEelectric.setText(electricStr);

				// setText replaced the spanned labels with plain strings, so the red count
				// colouring has to be applied again.
				initCardTextColor();
			} else {
				ToastManager.showMessage(mActivity, R.string.network_data_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showMessage(mActivity, R.string.network_data_error);
		}
	}

	/**
	 * Same reply shape as the engine case, but only the electric list is replaced and the tab
	 * counts are not touched.
	 */
	private void proceedElectricResult(String result) {
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			if (API.CODE_SUCCESS == jsonObject.getInteger("result")) {
				JSONArray data = jsonObject.getJSONArray("data");

				@SuppressWarnings("unchecked")
				List<ElectricBatteryInfo> list = JSON.parseArray(data.toJSONString(), ElectricBatteryInfo.class);

				electList.clear();
				electList.addAll(list);
				electAdapter.notifyDataSetChanged();
			} else {
				ToastManager.showMessage(mActivity, R.string.network_data_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showMessage(mActivity, R.string.network_data_error);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_engine_fault:
			// 加载数据
			if (engineList == null || engineList.isEmpty()) {
				// Only an empty list triggers a fetch, so a tab that already has data switches at
				// once, and refreshing is left to pull-down.
				getEngineDefault();
			}
			// 设置布局
			if (pullDownViewEngine.getVisibility() != View.VISIBLE) {
				pullDownViewEngine.setVisibility(View.VISIBLE);
			}
			// After each tab click exactly one of the three lists is visible and one button is
			// selected.
			pullDownViewElect.setVisibility(View.GONE);
			pullDownViewSelf.setVisibility(View.GONE);
			// 设置selected状态
			buttonEngine.setSelected(true);
			buttonEelectric.setSelected(false);
			buttonSelf.setSelected(false);
			break;
		case R.id.button_elec_fault:
			// The electric list is fetched on the first visit to its tab because it starts empty.
			if (electList == null || electList.isEmpty()) {
				getElectric();
			}
			if (pullDownViewElect.getVisibility() != View.VISIBLE) {
				pullDownViewElect.setVisibility(View.VISIBLE);
			}
			pullDownViewEngine.setVisibility(View.GONE);
			pullDownViewSelf.setVisibility(View.GONE);
			buttonEngine.setSelected(false);
			buttonEelectric.setSelected(true);
			buttonSelf.setSelected(false);
			break;
		case R.id.button_self:
			// The third tab loads nothing; it only swaps visibility and selection.
			if (pullDownViewSelf.getVisibility() != View.VISIBLE) {
				pullDownViewSelf.setVisibility(View.VISIBLE);
			}
			pullDownViewElect.setVisibility(View.GONE);
			pullDownViewEngine.setVisibility(View.GONE);

			buttonEngine.setSelected(false);
			buttonEelectric.setSelected(false);
			buttonSelf.setSelected(true);
			break;

		default:
			break;
		}
	}

	/**
	 * 加载发动机故障数据
	 */
	private void getEngineDefault() {
		remoteDiagnose("engine");
	}

	/**
	 * 加载电力故障数据
	 */
	private void getElectric() {
		remoteDiagnose("electric");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes this activity to HttpUtils.cancel; it is the same context given to
		// API.remoteDiagnose.
		HttpUtils.cancel(this);
	}
}

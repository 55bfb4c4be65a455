/*
 * Fills a slide-out drawer with a tree of groups and cars fetched from the server, filtered by a
 * vehicle state and by a search word on car numbers. The first opened() call, a pull-to-refresh or
 * a new state tab runs getTreeCarList, whose success handler parses the reply through
 * proceedNodeList. Each flat list is kept twice: the base copy holds the last reply and the
 * working copy feeds tree building, so a search can narrow cars and later restore them. Rebuilt
 * roots refill baseRoots, the list the adapter holds, and tapping a car leaf hands a CarInfo to
 * executeSure.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshBase;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.utils.Utils;
import com.dorratro.tianxingjian.views.adapter.SingleTreeAdapter;
import com.dorratro.tianxingjian.views.model.CarInfo;
import com.dorratro.tianxingjian.views.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class DataDrawerBaseActivity extends SecondDrawerBaseActivity implements TextWatcher, SingleTreeAdapter.OnNodeItemClickListener {

	/**
	 * Lets opened() fetch only once; later loads come from pull-to-refresh or the state tabs.
	 */
	private boolean isFirstSlide = true;

	/**
	 * 0 -- 全部<br/>
	 * 1 -- 在线<br/>
	 * 2 -- 离线<br/>
	 * 3 -- 行驶<br/>
	 * 4 -- 报警<br/>
	 */
	private int state = 0;

	/**
	 * Cars from the last server reply, never filtered, so clearing the search can copy them back
	 * into childNodeList.
	 */
	private List<Node> baseChildNodeList = new ArrayList<Node>();
	/**
	 * Cars the tree is built from; searchWord narrows this list to matching car numbers.
	 */
	private List<Node> childNodeList = new ArrayList<Node>();

	private List<Node> baseGroupNodeList = new ArrayList<Node>();
	/**
	 * Groups the tree builder walks; searchChildGroupByGroup reads this field directly rather than
	 * the list passed to getGroupNodeDataList.
	 */
	private List<Node> groupNodeList = new ArrayList<Node>();

	/**
	 * Given to the adapter once at setup, so every rebuild clears and refills this same list
	 * instead of replacing it.
	 */
	private List<Node> baseRoots = new ArrayList<Node>();

	private SingleTreeAdapter treeAdapter;

	private PullToRefreshListView ptrListView;
	private ListView listView;
	private TextView textTip;

	private CheckedTextView textAll;
	private CheckedTextView textOnLine;
	private CheckedTextView textDrivng;
	private CheckedTextView textAlarm;
	private CheckedTextView textOffLine;

	private LinearLayout lay_button_panel;

	private EditText editSearch;
	private Button buttonCancel;
	private Button buttonSure;

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		setSlideMenuContent(R.layout.activity_tree_menu);
		initMenuDataComponent();
		initMenuDataAnEvent();
	}

	private void initMenuDataComponent() {
		ptrListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = ptrListView.getRefreshableView();
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		listView.setCacheColorHint(0);
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(R.drawable.drawable_line));

		// The empty view doubles as a status line: loading, no-result and error texts are all
		// written into it.
		textTip = new TextView(this);
		textTip.setGravity(Gravity.CENTER);
		textTip.setText("正在获取数据");
		textTip.setTextSize(16);
		textTip.setTextColor(getResources().getColor(R.color.text_color));

		ptrListView.setEmptyView(textTip);

		textAll = (CheckedTextView) findViewById(R.id.text_all);
		textOnLine = (CheckedTextView) findViewById(R.id.text_online);
		textDrivng = (CheckedTextView) findViewById(R.id.text_driving);
		textAlarm = (CheckedTextView) findViewById(R.id.text_alarm);
		textOffLine = (CheckedTextView) findViewById(R.id.text_offline);

		lay_button_panel = (LinearLayout) findViewById(R.id.lay_button_panel);
		lay_button_panel.setVisibility(View.GONE);

		// Tab label size follows screen density: 1.5 gives 12sp, 3 or 4 gives 14sp, 1 or 0.75
		// gives 10sp, and any other density keeps the layout's size.
		float value = Utils.getDeviceDensity(DataDrawerBaseActivity.this);
		if (value == 1.5) {
			textAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textOnLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textDrivng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textAlarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textOffLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else if (value == 4 || value == 3) {
			textAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textOnLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textDrivng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textAlarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textOffLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (value == 1 || value == 0.75) {
			textAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textOnLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textDrivng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textAlarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textOffLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}

		editSearch = (EditText) findViewById(R.id.edit_search);
		buttonCancel = (Button) findViewById(R.id.button_cancle);
		buttonSure = (Button) findViewById(R.id.button_sure);
	}

	private void initMenuDataAnEvent() {

		textAll.setOnClickListener(onMenuClickListener);
		textOnLine.setOnClickListener(onMenuClickListener);
		textDrivng.setOnClickListener(onMenuClickListener);
		textAlarm.setOnClickListener(onMenuClickListener);
		textOffLine.setOnClickListener(onMenuClickListener);

		// Clearing the box fires onTextChanged with empty text, which rebuilds the full tree from
		// the old base lists before the new request returns.
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				editSearch.setText("");
				getTreeCarList();
				textTip.setText("正在获取数据");
			}
		});

		editSearch.addTextChangedListener(this);

		buttonCancel.setOnClickListener(onMenuClickListener);
		buttonSure.setOnClickListener(onMenuClickListener);

		treeAdapter = new SingleTreeAdapter(DataDrawerBaseActivity.this, listView, baseRoots);
		treeAdapter.setNodeClickListener(this);
		listView.setAdapter(treeAdapter);
	}

	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_all:
				// A tab refetches only when it is not already the chosen state and no load is
				// running, so repeat taps or taps during a refresh do nothing.
				if (state != 0 && !ptrListView.isRefreshing()) {
					state = 0;
					setState(state);
					getTreeCarList();
				}
				break;
			case R.id.text_online:
				if (state != 1 && !ptrListView.isRefreshing()) {
					state = 1;
					setState(state);
					getTreeCarList();
				}
				break;
			case R.id.text_driving:
				if (state != 3 && !ptrListView.isRefreshing()) {
					state = 3;
					setState(state);
					getTreeCarList();
				}
				break;
			case R.id.text_alarm:
				if (state != 4 && !ptrListView.isRefreshing()) {
					state = 4;
					setState(state);
					getTreeCarList();
				}
				break;
			case R.id.text_offline:
				if (state != 2 && !ptrListView.isRefreshing()) {
					state = 2;
					setState(state);
					getTreeCarList();
				}
				break;
			// Cancel and Sure both only close the drawer; neither calls executeSure.
			case R.id.button_cancle:
				closeDrawerMenu();
				break;
			case R.id.button_sure:
				closeDrawerMenu();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Non-empty text filters; empty text restores both working lists from their base copies
		// and rebuilds the full tree.
		if (s != null && s.length() > 0) {
			System.out.println("kkkkkkkkkkkkkkkkkkkk");
			String word = s.toString();
			searchWord(word);
		} else {
			childNodeList.clear();
			childNodeList.addAll(baseChildNodeList);
			groupNodeList.clear();
			groupNodeList.addAll(baseGroupNodeList);
			procedGroupNodeDataList(groupNodeList);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Matches car_no as a case-insensitive substring in the default locale, e.g. "ab1" matches
	 * "XAB123"; cars with an empty number never match. The tree is then rebuilt from all groups
	 * and pruned of groups left with nothing under them.
	 */
	private void searchWord(String words) {
		childNodeList.clear();
		List<Node> listChild = new ArrayList<Node>();
		for (Node node : baseChildNodeList) {
			if (!TextUtils.isEmpty(node.getCar_no())) {
				String carNo = node.getCar_no().toLowerCase(Locale.getDefault());
				String keyWords = words.toLowerCase(Locale.getDefault());
				if (carNo.contains(keyWords))
					listChild.add(node);
			}
		}
		if (listChild.isEmpty()) {
			textTip.setText("未搜到所查数据!");
		}
		childNodeList.addAll(listChild);

		groupNodeList.clear();
		groupNodeList.addAll(baseGroupNodeList);
		List<Node> roots = getGroupNodeDataList(groupNodeList);
		// Pruning runs on the fresh roots before they are copied into baseRoots, so the adapter
		// never sees the emptied groups.
		searchEmptyNode(roots, words);
		baseRoots.clear();
		baseRoots.addAll(roots);
		treeAdapter.notifyDataSetChanged();
	}

	/**
	 * Prunes children before checking the node itself, so a group whose only subgroups were
	 * emptied is itself empty by the time it is checked. Example: A holds subgroup B with no
	 * matching car; B is removed from A, then A has no children and is removed from roots. Removal
	 * happens after the loop, since removing inside a for-each would throw
	 * ConcurrentModificationException.
	 */
	private void searchEmptyNode(List<Node> roots, String words) {
		List<Node> emptyGroup = new ArrayList<Node>();
		for (Node node : roots) {
			if (node.isParent() && node.getChildNodes() != null && !node.getChildNodes().isEmpty()) {
				searchEmptyNode(node.getChildNodes(), words);
			}
			if (node.isParent() && (node.getChildNodes() == null || node.getChildNodes().isEmpty())) {
				emptyGroup.add(node);
				System.out.println("empty node name :--->"+ node.getName());
			}
		}
		roots.removeAll(emptyGroup);
	}

	private void getTreeCarList() {
		// The tabs check isRefreshing() while this indicator is on, which blocks overlapping
		// requests.
		ptrListView.setRefreshing(true);
		API.getTreeCarList(this, state, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int codeNet, Header[] header, String result) {
				System.out.println(result);
				ptrListView.onRefreshComplete();
				hideProgressDialog();
				try {
					// Reads the integer "result" field; a reply that cannot be parsed, or a
					// failure while building the tree, lands in the catch below.
					int code = JSONObject.parseObject(result).getIntValue("result");
					if (code == API.CODE_SUCCESS) {
						proceedNodeList(result);
						// A word still in the search box filters the new tree too; an empty tree says so.
						if (editSearch.length() > 0) {
							searchWord(editSearch.getText().toString());
						} else if (baseRoots.isEmpty()) {
							textTip.setText("没有查询到数据");
						}
					} else if (code == API.CODE_NETWORK_ERROR) {
						textTip.setText(R.string.network_error);
						ToastManager.showMessage(mActivity, R.string.network_error);
					} else if (code == API.CODE_FAILURE) {
						ToastManager.showMessage(mActivity, R.string.network_error);
						textTip.setText(R.string.network_error);
					} else {
						ToastManager.showMessage(mActivity, R.string.network_error);
						textTip.setText(R.string.network_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showMessage(mActivity, R.string.network_data_error);
					textTip.setText(R.string.network_data_error);
				}
			}

			@Override
			public void onFailure(int codeNet, Header[] headers, String errors, Throwable throwable) {
				hideProgressDialog();
				ptrListView.onRefreshComplete();
				ToastManager.showMessage(mActivity, R.string.network_data_error);
				textTip.setText(R.string.network_data_error);
			}
		});
	}

	/**
	 * Replaces both copies of the cars from "data" and of the groups from "org_data", then builds
	 * the tree from the working lists; the caller reapplies any search word afterwards.
	 */
	private void proceedNodeList(String carListResult) {
		JSONObject jsonObject = JSONObject.parseObject(carListResult);

		baseChildNodeList.clear();
		childNodeList.clear();

		JSONArray childrenJSON = jsonObject.getJSONArray("data");
		List<Node> children = JSON.parseArray(childrenJSON.toJSONString(), Node.class);
		childNodeList.addAll(children);
		baseChildNodeList.addAll(children);

		baseGroupNodeList.clear();
		groupNodeList.clear();

		JSONArray groupJSON = jsonObject.getJSONArray("org_data");
		List<Node> group = JSON.parseArray(groupJSON.toJSONString(), Node.class);
		groupNodeList.addAll(group);
		baseGroupNodeList.addAll(group);

		procedGroupNodeDataList(groupNodeList);
	}

	/**
	 * Roots are the groups whose id equals the stored org id; each is reset to level 0, collapsed
	 * and emptied, then filled depth-first. If no group matches, the result is an empty list.
	 */
	private List<Node> getGroupNodeDataList(List<Node> groupList) {
		List<Node> roots = new ArrayList<Node>();
		String parentOrgId = PreferenceHelper.getOrgsId(this);
		for (Node node : groupList) {
			if (parentOrgId.equals(node.getId())) {
				node.setParent(true);
				node.setExpand(false);
				node.setLevel(0);
				// The same Node objects are reused across rebuilds, so clearing here keeps
				// children from the previous build from being added twice.
				node.getChildNodes().clear();
				roots.add(node);
			}
		}
		for (Node root : roots) {
			if (root.isParent())
				searchChildGroupByGroup(root);
		}
		for (Node root : roots) {
			System.out.println(root);
		}
		return roots;
	}

	private void procedGroupNodeDataList(List<Node> groupList) {
		List<Node> roots = getGroupNodeDataList(groupList);
		baseRoots.clear();
		baseRoots.addAll(roots);
		treeAdapter.notifyDataSetChanged();
	}

	/**
	 * Depth-first: each group whose parent_id is root's id becomes a child one level deeper and is
	 * filled before the loop moves on, and cars are attached after all subgroups. Example: root at
	 * level 0, group G under it at level 1, a car under G at level 2.
	 */
	private void searchChildGroupByGroup(Node root) {
		for (Node node : groupNodeList) {
			if (root.getId().equals(node.getParent_id())) {
				node.setParent(true);
				node.setExpand(false);
				node.setLevel(root.getLevel() + 1);
				root.getChildNodes().add(node);
				node.getChildNodes().clear();
				searchChildGroupByGroup(node);
			}
		}
		searchChildNodeByGroup(root);
	}

	/**
	 * Appends as leaves, one level below root, the cars from the working list whose parent_id is
	 * root's id, so an active search also limits which cars appear.
	 */
	private void searchChildNodeByGroup(Node root) {
		List<Node> children = new ArrayList<Node>();
		for (Node node : root.getChildNodes()) {
			if (!node.isParent())
				children.add(node);
		}
		root.getChildNodes().remove(children);

		for (Node node : childNodeList) {
			if (root.getId().equals(node.getParent_id())) {
				node.setParent(false);
				node.setExpand(false);
				node.setLevel(root.getLevel() + 1);
				root.getChildNodes().add(node);
			}
		}
	}

	@Override
	public void opened() {
		if (isFirstSlide) {
			getTreeCarList();
			isFirstSlide = false;
		}
	}

	/**
	 * 设置状态
	 */
	private void setState(int newState) {
		// Unchecks all five tabs, then checks the one for the new state; a value outside 0 to 4
		// leaves none checked.
		this.state = newState;
		textAll.setChecked(false);
		textOnLine.setChecked(false);
		textDrivng.setChecked(false);
		textAlarm.setChecked(false);
		textOffLine.setChecked(false);
		if (state == 0) {
			textAll.setChecked(true);
		} else if (state == 1) {
			textOnLine.setChecked(true);
		} else if (state == 3) {
			textDrivng.setChecked(true);
		} else if (state == 4) {
			textAlarm.setChecked(true);
		} else if (state == 2) {
			textOffLine.setChecked(true);
		}
	}
	
	protected void executeSure(){}

	@Override
	public void onClick(Node node, int position) {
		// Group rows do nothing here; only a car leaf closes the drawer and builds a CarInfo, with
		// car_no copied into both car_no and No___.
		if (!node.isParent()){
			closeDrawerMenu();
			CarInfo carInfo = new CarInfo();
			carInfo.setCar_no(node.getCar_no());
			carInfo.setId(node.getId());
			carInfo.setName(node.getName());
			carInfo.setNo___(node.getCar_no());
			carInfo.setParent_id(node.getParent_id());
			carInfo.setTerminal_id(node.getTerminal_id());
			executeSure(carInfo);
		}
	}
	
	/**
	 * Does nothing by default; subclasses override it to act on the chosen car.
	 */
	protected void executeSure(CarInfo carInfo){}
}

/*
 * Shows a drawer with a tree of groups and vehicles from the server, filtered by a status tab and
 * a plate search, and saves the terminal ids of ticked vehicles. A fetch starts on the first
 * drawer opening, on a pull-to-refresh or on a tab change. It parses vehicles and groups into
 * paired full and working lists, ticks the stored selections and rebuilds the tree under the group
 * whose id equals the stored org id. Typing narrows the working vehicle list and rebuilds the
 * tree, pruning empty groups; clearing the box restores the full lists. Confirming stores the
 * ticked ids and calls the executeSure hook.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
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
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshBase.Mode;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshBase.OnRefreshListener;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.utils.Utils;
import com.dorratro.tianxingjian.views.adapter.TreeAdapter;
import com.dorratro.tianxingjian.views.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 二级页面 activity 基类
 * 
 */
public class SecondDataDrawerBaseActivity extends SecondDrawerBaseActivity implements TextWatcher{
	private PullToRefreshListView ptrListView;
	private ListView listView;
	private TextView textTip;
	private CheckedTextView textAll,textOnLine,textDrivng,textAlarm,textOffLine;
	
	private EditText editSearch;
	private Button buttonCancel,buttonSure;
	private TreeAdapter treeAdapter;
	
	/**
	 * True until the drawer first opens; opened() clears it, so the automatic fetch runs once.
	 */
	private boolean isFirstSlide = true;
	
	/**
	 * Status filter sent with each fetch. The tab handler and setState map 0 to all, 1 to online,
	 * 2 to offline, 3 to driving and 4 to alarm.
	 */
	private int state = 0;//显示的状态

	/**
	 * Every vehicle from the last fetch. Search always filters from this list, and
	 * savaTerminal_ids reads ticks from it, so ticks on vehicles hidden by a search are still
	 * saved.
	 */
	private List<Node> baseChildNodeList = new ArrayList<Node>();//影射表
	/**
	 * Working vehicle list the tree is built from. It holds the same node objects as the full
	 * list, either all of them or only the search matches.
	 */
	private List<Node> childNodeList = new ArrayList<Node>();//车辆
	private List<Node> baseGroupNodeList = new ArrayList<Node>();//分组数据
	/**
	 * Working group list; searchChildGroupByGroup walks this field, not its argument, when
	 * attaching subgroups.
	 */
	private List<Node> groupNodeList = new ArrayList<Node>();//分组
	/**
	 * Root list given to the adapter at construction; each rebuild replaces its contents, not the
	 * list itself.
	 */
	private List<Node> baseRoots = new ArrayList<Node>(); //最原始的数据源
	
	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		setSlideMenuContent(R.layout.activity_tree_menu);//调用 二级列表 --树状
		
		initMenuDataComponent();
		initMenuDataAnEvent();
	}
	private void initMenuDataComponent() {
		ptrListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = ptrListView.getRefreshableView();
		ptrListView.setMode(Mode.PULL_FROM_START);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(R.drawable.drawable_line));
		
		textTip = new TextView(this);
		textTip.setGravity(Gravity.CENTER);
		textTip.setText("正在获取数据");
		textTip.setTextSize(16);
		textTip.setTextColor(getResources().getColor(R.color.text_color));
		// As the empty view, the tip shows the loading, no-data, no-match or error text whenever
		// the list has no rows.
		ptrListView.setEmptyView(textTip);
		
		textAll = (CheckedTextView) findViewById(R.id.text_all);
		textOnLine = (CheckedTextView) findViewById(R.id.text_online);
		textDrivng = (CheckedTextView) findViewById(R.id.text_driving);
		textAlarm = (CheckedTextView) findViewById(R.id.text_alarm);
		textOffLine = (CheckedTextView) findViewById(R.id.text_offline);
		// Text size depends on the exact density: 1.5 gives 12sp, 3 or 4 gives 14sp, and 1 or 0.75
		// gives 10sp. Any other density, such as 2, keeps the layout's size.
		float density = Utils.getDeviceDensity(this);
		if (density == 1.5) {
			textAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textOnLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textDrivng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textAlarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textOffLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else if (density == 4 || density == 3) {
			textAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textOnLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textDrivng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textAlarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textOffLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (density == 1 || density == 0.75) {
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
		ptrListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the box first fires onTextChanged with empty text, which restores the
				// full lists before the new fetch replaces them.
				editSearch.setText("");//刷新时清楚搜索框的值
				getTreeCarList();
				textTip.setText("正在获取数据");
			}
		});
		editSearch.addTextChangedListener(this);
		buttonCancel.setOnClickListener(onMenuClickListener);
		buttonSure.setOnClickListener(onMenuClickListener);

		treeAdapter = new TreeAdapter(this, listView, baseRoots);
		listView.setAdapter(treeAdapter);
	}
	private OnClickListener onMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_all:
				// A click on the active tab, or during a refresh, is ignored, so a tab never
				// starts a second fetch while one is running.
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
				// Driving uses 3 and offline uses 2, so the codes do not follow the tab order.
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
			case R.id.button_cancle:
				closeDrawerMenu();

				break;
			case R.id.button_sure:
				// Confirm closes the drawer and stores the ticks; cancel only closes the drawer,
				// and nothing is written to preferences.
				closeDrawerMenu();
				savaTerminal_ids();//点击确定是把选中的车辆信息进行保存，并执行 executeSure方法
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before,
			int count) {
		// Any text filters the tree; empty text rebuilds it from copies of the full vehicle and
		// group lists.
		if (charSequence != null && charSequence.length() > 0) {
			System.out.println("kkkkkkkkkkkkkkkkkkkk");
			String word = charSequence.toString();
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
	 * 关键字搜索
	 * 
	 * @param words
	 */
	private void searchWord(String words) {
		// The match is a case-insensitive substring test in the default locale, so "ab" matches
		// "AB123". Vehicles with an empty car number never match.
		childNodeList.clear();
		List<Node> listChild = new ArrayList<Node>();

		for (Node node : baseChildNodeList) {//从原始的设备N节点上选取符合条件的车
			if (!TextUtils.isEmpty(node.getCar_no())) {
				String carNo = node.getCar_no().toLowerCase(Locale.getDefault());
				String keyWords = words.toLowerCase(Locale.getDefault());

				if (carNo.contains(keyWords)) {
					listChild.add(node);
				}
			}
		}
		// The tip only shows if the tree ends up empty; the tree is still rebuilt below.
		if (listChild.isEmpty()) {
			textTip.setText("未搜到所查数据!");
		}
		childNodeList.addAll(listChild);

		groupNodeList.clear();
		groupNodeList.addAll(baseGroupNodeList);

		 // The tree is built from the working lists, so it holds only matching vehicles;
		 // searchEmptyNode then drops groups left with none.
		 List<Node> roots = getGroupNodeDataList(groupNodeList);
		 searchEmptyNode(roots, words);
		 baseRoots.clear();
		 baseRoots.addAll(roots);

		treeAdapter.notifyDataSetChanged();

	}
	/**
	 * Prunes depth first. It recurses into a group's children, then checks the group again, so a
	 * group whose only subgroup was emptied is removed too. For example, with root A above B and
	 * no vehicles, B leaves A's children and then A leaves the roots. Removals are collected and
	 * done after the loop.
	 */
	private void searchEmptyNode(List<Node> roots, String words) {
		List<Node> emptyGroup = new ArrayList<Node>();
		for (Node node : roots) {
			if (node.isParent() && node.getChildNodes() != null
					&& !node.getChildNodes().isEmpty()) {
				searchEmptyNode(node.getChildNodes(), words);
			}
			if (node.isParent() && (node.getChildNodes() == null || node.getChildNodes().isEmpty())) {
				emptyGroup.add(node);
				System.out.println("empty node name :--->" + node.getName());
			}
		}
		roots.removeAll(emptyGroup);
	}
	/**
	 * 根据当前状态获取数据
	 */
	private void getTreeCarList() {
		// Sets the refreshing flag that the tab handler checks.
		ptrListView.setRefreshing(true);
		API.getTreeCarList(this, state, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int codeNet, Header[] header, String result) {
				System.out.println(result);
				ptrListView.onRefreshComplete();
				hideProgressDialog();

				try {
					// The server's status code is read from the "result" field; bad JSON throws
					// and is caught below.
					int code = JSONObject.parseObject(result).getIntValue(
							"result");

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
						ToastManager.showMessage(mActivity,R.string.network_error);
						textTip.setText(R.string.network_error);
					}else{
						ToastManager.showMessage(mActivity,R.string.network_error);
						textTip.setText(R.string.network_error);
					}
				} catch (Exception e) {
					// Any parse failure, including a missing array in proceedNodeList, ends here
					// with the data-error message.
					e.printStackTrace();
					ToastManager.showMessage(mActivity, R.string.network_data_error);
					textTip.setText(R.string.network_data_error);
				}

			}

			@Override
			public void onFailure(int codeNet, Header[] headers, String errors,
					Throwable throwable) {
				hideProgressDialog();
				ptrListView.onRefreshComplete();
				ToastManager.showMessage(mActivity, R.string.network_data_error);
				textTip.setText(R.string.network_data_error);
			}
		});
	}
	
	/**
	 * Replaces both list pairs: vehicles from "data" and groups from "org_data". The full and
	 * working lists share the same objects, so a tick set through one shows in the other. It then
	 * ticks the stored ids and rebuilds the tree.
	 */
	private void proceedNodeList(String carListResult) {
		JSONObject jsonObject = JSONObject.parseObject(carListResult);
		baseChildNodeList.clear();
		childNodeList.clear();
		JSONArray childrenJSON = jsonObject.getJSONArray("data");
		List<Node> children = JSON.parseArray(childrenJSON.toJSONString(),Node.class);
		childNodeList.addAll(children);
		baseChildNodeList.addAll(children);

		baseGroupNodeList.clear();
		groupNodeList.clear();
		JSONArray groupJSON = jsonObject.getJSONArray("org_data");
		List<Node> group = JSON.parseArray(groupJSON.toJSONString(), Node.class);
		groupNodeList.addAll(group);
		baseGroupNodeList.addAll(group);

		setSelectMap(baseChildNodeList);
		procedGroupNodeDataList(groupNodeList);
	}
	
	private List<Node> getGroupNodeDataList(List<Node> groupList) {
		List<Node> roots = new ArrayList<Node>();
		
		// Only groups whose id equals the stored org id become roots at level 0; if none match,
		// the tree is empty.
		String parentOrgId = PreferenceHelper.getOrgsId(this);
		for (Node node : groupList) {
			if (parentOrgId.equals(node.getId())) {
				node.setParent(true);
				node.setExpand(false);
				node.setLevel(0);
				// Node objects are reused across rebuilds, so the old children are cleared first.
				node.getChildNodes().clear();
				roots.add(node);
			}
		}
		// Every root was marked as a parent above, so each one is expanded.
		for (Node root : roots) {
			if (root.isParent()) {
				searchChildGroupByGroup(root);
			}
		}
		for (Node root : roots) {
			System.out.println(root);
		}
		return roots;
	}
	/**
	 * Builds the tree from the given groups and the working vehicles, copies it into baseRoots and
	 * hands the roots to the adapter.
	 */
	private void procedGroupNodeDataList(List<Node> groupList) {
		List<Node> roots = getGroupNodeDataList(groupList);
		baseRoots.clear();
		baseRoots.addAll(roots);
		treeAdapter.setRoot(roots);
		treeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Recursively attaches groups whose parent_id is the root's id, one level deeper, and then its
	 * vehicles. For example, root 10 is at level 0, group 20 with parent 10 goes to level 1, and a
	 * vehicle with parent 20 goes to level 2.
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
	 * 替换分组下的车辆节点
	 */
	private void searchChildNodeByGroup(Node root) {
		// Drops vehicle children left from an earlier build, so vehicles come only from the
		// current working list; subgroups stay.
		List<Node> children = new ArrayList<Node>();
		for (Node node : root.getChildNodes()) {
			if (!node.isParent()) {
				children.add(node);
			}
		}
		root.getChildNodes().removeAll(children);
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
		// Fetches only on the first opening; later data comes from a pull-to-refresh or a tab
		// change.
		if (isFirstSlide) {
			getTreeCarList();
			isFirstSlide = false;
		}
	}
	
	/**
	 * 设置当前所在的状态
	 * 
	 * @param newState
	 */
	private void setState(int newState) {
		// Clears all tabs and checks the one for the new state; a value outside 0 to 4 leaves none
		// checked.
		state = newState;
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
	
	/**
	 * Empty hook called after the ids are saved; subclasses override it to act on the selection.
	 */
	protected void executeSure(){
		
	}
	
	private void setSelectMap(List<Node> nodes) {
		// Stored ids are comma separated. Each vehicle whose terminal id appears is ticked, so
		// "t1,t3" ticks t1 and t3. Nothing is unticked here.
		String terminalIdsStr = PreferenceHelper.getTerminal_ids(this);
		if (!TextUtils.isEmpty(terminalIdsStr)) {
			String[] terminalIds = terminalIdsStr.split(",");
			for (String id : terminalIds) {
				for (Node node : nodes) {
					if (id.equals(node.getTerminal_id())) {
						node.setSelect(true);
					}
				}
			}
		}

	}
	private void savaTerminal_ids(){//车辆信息进行保存，并执行 executeSure方法
		StringBuilder sb = new StringBuilder();
		// Walks the full list, so ticked vehicles hidden by a search are saved too. With t1 and t3
		// ticked the result is "t1,t3". With none ticked it is empty, and that empty string is
		// still saved.
		for (Node node : baseChildNodeList) {
			if (node.isSelect()) {
				// A comma goes before every id except the first one appended.
				if (TextUtils.isEmpty(sb.toString())) {
					sb.append(node.getTerminal_id());
				} else {
					sb.append("," + node.getTerminal_id());
				}
			}
			if (TextUtils.isEmpty(node.getTerminal_id())) {
				System.out.println(node);
			}
		}
		String terminals = sb.toString();
		System.out.println("terminal_ids wqp:--->" + terminals);
		PreferenceHelper.saveTerminal_ids(this, terminals);
		executeSure();
	}
	
}

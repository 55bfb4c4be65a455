/*
 * Builds the tree of organizations and vehicles for a slide-out drawer and hands the user's pick
 * to subclass hooks. The first time the drawer opens, getTreeCarList fetches cars and
 * organizations for the selected status tab, and proceedNodeList stores them in base caches and
 * working lists. getGroupNodeDataList then links the working lists into a tree under the logged-in
 * user's organization, and baseRoots holds the result for the adapter. Typing in the search box
 * rebuilds the tree from the caches with only the matching cars and drops emptied organizations.
 * Views are looked up in initMenuDataComponent, so it must run after the layout is set and before
 * initMenuDataAnEvent wires listeners.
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
import com.dorratro.tianxingjian.views.adapter.StatCarChoiceAdapter;
import com.dorratro.tianxingjian.views.model.CarInfo;
import com.dorratro.tianxingjian.views.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * @description： 树形菜单界面
 */
public class StatDrawerBaseActivity extends SecondDrawerBaseActivity implements TextWatcher, StatCarChoiceAdapter.OnNodeItemClickListener {


    /**
     * Makes opened() fetch only on the first drawer opening; after that, new data comes from a
     * pull-to-refresh or a change of status tab.
     */
    private boolean isFirstSlide = true; //判断是否是第一次滑动

    private CheckedTextView textAll;// 所有车辆
    private CheckedTextView textOnLine;// 在线车辆
    private CheckedTextView textDrivng;// 运营车辆
    private CheckedTextView textAlarm;// 报警车辆
    private CheckedTextView textOffLine;// 离线车辆
    private LinearLayout lay_button_panel;
    /**
     * Status code sent with the fetch: 0 all, 1 online, 2 offline, 3 operating, 4 alarm, matching
     * the tabs in setState and onMenuClickListener.
     */
    private int state = 0; // 在线状态

    private EditText editSearch;
    private Button buttonCancel;
    private Button buttonSure;

    private PullToRefreshListView ptrListView;
    private ListView listView;  // 树形列表
    private StatCarChoiceAdapter treeAdapter; // 树形列表适配器
    private TextView textTip;  // 树形列表无数据时提示内容


    /**
     * Keeps every car from the last successful fetch so a search can always start again from the
     * full set.
     */
    private List<Node> baseChildNodeList = new ArrayList<Node>();// 车辆信息-缓冲区
    /**
     * Cars the tree builder attaches; a search replaces its contents with only the matching cars.
     */
    private List<Node> childNodeList = new ArrayList<Node>();// 车辆信息-数据集

    private List<Node> baseGroupNodeList = new ArrayList<Node>(); //组织列表数据-缓冲区
    /**
     * searchChildGroupByGroup reads this field directly, so it must hold the same organizations as
     * the list passed to getGroupNodeDataList.
     */
    private List<Node> groupNodeList = new ArrayList<Node>();// 组织列表数据-数据集

    /**
     * The adapter was given this exact list instance, so updates clear and refill it instead of
     * assigning a new list; a new list would leave the adapter showing stale rows.
     */
    private List<Node> baseRoots = new ArrayList<Node>();// 组织列表&车辆 -数据集合


    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        // Must come first: every findViewById in initMenuDataComponent looks inside this layout.
        setSlideMenuContent(R.layout.activity_tree_menu);
        initMenuDataComponent();
        initMenuDataAnEvent();
    }





    /**
     * 初始化控件
     */
    private void initMenuDataComponent() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView = ptrListView.getRefreshableView();
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A cache color hint of 0 is transparent.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.drawable_line));
        textTip = new TextView(this);
        textTip.setGravity(Gravity.CENTER);
        textTip.setText("正在获取数据");
        textTip.setTextSize(16);
        textTip.setTextColor(getResources().getColor(R.color.text_color));
        // This TextView is the list's empty view, so the status strings written to textTip
        // elsewhere show only while the tree has no rows.
        ptrListView.setEmptyView(textTip);


        textAll = (CheckedTextView) findViewById(R.id.text_all);
        textOnLine = (CheckedTextView) findViewById(R.id.text_online);
        textDrivng = (CheckedTextView) findViewById(R.id.text_driving);
        textAlarm = (CheckedTextView) findViewById(R.id.text_alarm);
        textOffLine = (CheckedTextView) findViewById(R.id.text_offline);
        lay_button_panel = (LinearLayout) findViewById(R.id.lay_button_panel);
        // The panel starts hidden, and nothing in this class shows it again.
        lay_button_panel.setVisibility(View.GONE);

        // Only exact densities are matched: 1.5 gives 12sp tabs, 3 or 4 gives 14sp, 1.0 or 0.75
        // gives 10sp, and any other density, such as 2.0, keeps the layout's own size.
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
        } else if (density == 1.0 || density == 0.75) {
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

    /**
     * 初始化控件数据
     */
    private void initMenuDataAnEvent() {
        textAll.setOnClickListener(onMenuClickListener);
        textOnLine.setOnClickListener(onMenuClickListener);
        textDrivng.setOnClickListener(onMenuClickListener);
        textAlarm.setOnClickListener(onMenuClickListener);
        textOffLine.setOnClickListener(onMenuClickListener);

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the box fires onTextChanged at once, which rebuilds the full tree from
                // the caches before the new fetch replaces it.
                editSearch.setText("");
                getTreeCarList();
                textTip.setText("正在获取数据");
            }
        });
        editSearch.addTextChangedListener(this);
        buttonCancel.setOnClickListener(onMenuClickListener);
        buttonSure.setOnClickListener(onMenuClickListener);
        // The adapter draws from baseRoots and redraws on notifyDataSetChanged.
        treeAdapter = new StatCarChoiceAdapter(StatDrawerBaseActivity.this, listView, baseRoots);
        treeAdapter.setNodeClickListener(this);
        listView.setAdapter(treeAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text filters the tree; empty text copies both caches back into the working
        // lists and rebuilds the whole tree.
        if (null != s && s.length() > 0) {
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
     * 搜索指定内容
     *
     * @param words 要搜索的条件文本
     */
    private void searchWord(String words) {
        // Matching is a case-insensitive substring test on the plate under the default locale, and
        // cars with an empty plate never match; for example "ab" matches "XAB12".
        childNodeList.clear();
        List<Node> listChild = new ArrayList<Node>();
        for (Node node : baseChildNodeList) {
            if (!TextUtils.isEmpty(node.getCar_no())) {
                String carNo = node.getCar_no().toLowerCase(Locale.getDefault());
                String keyWords = words.toLowerCase(Locale.getDefault());
                if (carNo.contains(keyWords)) {
                    listChild.add(node);
                }
            }
        }
        // With no match the tree shows no rows, so the empty view shows this message.
        if (listChild.isEmpty()) {
            textTip.setText("未搜到所查数据!");
        }
        childNodeList.addAll(listChild);
        // Organizations are restored in full here; searchEmptyNode then prunes those left without
        // matching cars.
        groupNodeList.clear();
        groupNodeList.addAll(baseGroupNodeList);
        List<Node> roots = getGroupNodeDataList(groupNodeList);

        // 搜索并替掉掉所有空的父节点
        searchEmptyNode(roots, words);
        baseRoots.clear();
        baseRoots.addAll(roots);
        treeAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索并删除当前树形数据集中所有空的家长节点
     *
     * @param roots 要操作的树形数据集
     * @param words 要搜索的条件文本
     */
    private void searchEmptyNode(List<Node> roots, String words) {
        // Empty organizations are collected and removed after the loop, because removing them
        // while iterating over roots would break the iteration.
        List<Node> emptyGroup = new ArrayList<Node>();
        for (Node node : roots) {
            // The recursion runs before the emptiness check below, so an organization whose only
            // sub-organizations were just removed is caught in the same pass. For example, if A
            // holds only B and B has no matching car, B leaves A's list and then A is removed too.
            if (node.isParent() && (null != node.getChildNodes()) && (!node.getChildNodes().isEmpty())) {
                searchEmptyNode(node.getChildNodes(), words);
            }
            // A parent node with a null or empty child list counts as empty; car nodes are never
            // removed.
            if (node.isParent() && (null == node.getChildNodes() || (node.getChildNodes().isEmpty()))) {
                emptyGroup.add(node);
                System.out.println("empty node name :--->" + node.getName());
            }
        }
        roots.removeAll(emptyGroup);
    }


    /**
     * 获取树形车辆列表
     */
    private void getTreeCarList() {
        // Setting the refreshing state makes isRefreshing true, which the tab listener checks so
        // that it ignores taps while this fetch runs.
        ptrListView.setRefreshing(true);
        API.getTreeCarList(this, state,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int codeNet, Header[] header, String result) {
                        System.out.println(result);
                        ptrListView.onRefreshComplete();
                        hideProgressDialog();
                        try {
                            // The HTTP call succeeded, but the body's "result" field decides the
                            // outcome; a body that will not parse, or that lacks the arrays
                            // proceedNodeList expects, is reported as a data error by the catch
                            // below.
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
                        // Transport failures get the same toast and tip text as unreadable data.
                        hideProgressDialog();
                        ptrListView.onRefreshComplete();
                        ToastManager.showMessage(mActivity, R.string.network_data_error);
                        textTip.setText(R.string.network_data_error);
                    }
                });
    }

    /**
     * 树形列表数据详细处理
     *
     * @param carListResult 所有车辆数据
     *                      <p/>
     */
    private void proceedNodeList(String carListResult) {
        // Working lists and caches are filled with the same Node objects, so the level, expand and
        // child changes made while building the tree also appear in the cached nodes.
        JSONObject jsonObject = JSONObject.parseObject(carListResult);
        baseChildNodeList.clear();
        childNodeList.clear();
        // FastJSON returns null for a missing key, so a reply without "data" or "org_data" throws
        // here and becomes a data error in getTreeCarList.
        JSONArray childrenJSON = jsonObject.getJSONArray("data");
        List<Node> children = JSON.parseArray(childrenJSON.toJSONString(), Node.class);
        childNodeList.addAll(children);
        // 车辆数据缓存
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
     * 处理组织列表树形数据
     *
     * @param groupList   组织列表数据
     */
    private List<Node> getGroupNodeDataList(List<Node> groupList) {
        List<Node> roots = new ArrayList<Node>();
        // 获取最外层(登录用户)组织ID
        String parentOrgId = PreferenceHelper.getOrgsId(this);
        for (Node node : groupList) {
            if (parentOrgId.equals(node.getId())) {
                node.setParent(true);
                node.setExpand(false);
                node.setLevel(0);
                // Nodes are reused from one rebuild to the next, so each root's old children are
                // cleared before the tree is rebuilt.
                node.getChildNodes().clear();
                roots.add(node);
            }
        }
        // 根据第一级子节点 依次构造每个数据集(每一级数据集)
        for (Node root : roots) {
            if (root.isParent()) {
                // Builds the subtree depth first: a root is level 0, its sub-organizations level
                // 1, and a car under a sub-organization level 2.
                searchChildGroupByGroup(root);
            }
        }
        for (Node root : roots) {
            System.out.println(root);
        }
        return roots;
    }
    /**
     * 处理组织列表树形数据
     *
     * @param groupList   组织列表数据
     */
    private void procedGroupNodeDataList(List<Node> groupList) {
        List<Node> roots = getGroupNodeDataList(groupList);
        baseRoots.clear();
        baseRoots.addAll(roots);
        treeAdapter.notifyDataSetChanged();
    }
    /**
     * 根据指定组织查询下级组织和组织下的车辆
     * 通过递归加载每一级节点
     *
     * @param root 指定的组织
     */
    private void searchChildGroupByGroup(Node root) {
        // Scans every organization for those whose parent_id is this node's id, giving n times n
        // comparisons. The parent_id links must not form a cycle, or the recursion never ends.
        for (Node node : groupNodeList) {
            if (root.getId().equals(node.getParent_id())) {
                node.setParent(true);
                node.setExpand(false);
                node.setLevel(root.getLevel() + 1);
                root.getChildNodes().add(node);
                // The child's old children are cleared before recursing, so links left from an
                // earlier build never remain.
                node.getChildNodes().clear();
                searchChildGroupByGroup(node);
            }
        }
        // Cars are added after all sub-organizations, so in each child list the organizations come
        // before the cars.
        searchChildNodeByGroup(root);
    }

    /**
     * 通过组织来查询组织下的车辆
     * 根据指定组织查询车辆并加入到数据集中
     *
     * @param root 指定的组织
     */
    private void searchChildNodeByGroup(Node root) {
        // Car entries already in the list are dropped, so only cars from the current childNodeList
        // are attached.
        List<Node> children = new ArrayList<Node>();
        for (Node node : root.getChildNodes()) {
            // Sub-organizations are marked as parents, so this test selects only cars.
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
        // Drawer-open callback: it fetches once, and later openings show the tree already built.
        if (isFirstSlide) {
            getTreeCarList();
            isFirstSlide = false;
        }
    }

    /**
     * 设置车辆状态
     *
     * @param newState 车辆状态
     */
    private void setState(int newState) {
        state = newState;
        // Clears every tab first, so only the tab matching the new state ends up checked; a code
        // outside 0 to 4 leaves no tab checked.
        textAll.setChecked(false);
        textOnLine.setChecked(false);
        textDrivng.setChecked(false);
        textAlarm.setChecked(false);
        textOffLine.setChecked(false);
        if (state == 0) {
            textAll.setChecked(true);
        }else if (state == 1) {
            textOnLine.setChecked(true);
        } else if (state == 3) {
            textDrivng.setChecked(true);
        } else if (state == 4) {
            textAlarm.setChecked(true);
        } else if (state == 2) {
            textOffLine.setChecked(true);
        }
    }

    protected void executeSure() {

    }
    /**
     * Hook for subclasses, called when a car row is tapped.
     */
    protected void executeSure(CarInfo carInfo) {

    }
    /**
     * Hook for subclasses, called with the tapped organization's id and name.
     */
    protected void executeOrgSelect(String selOrgId,String selOrgName){

    }
    /**
     * 菜单按钮单击监听
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_all://所有车辆
                    // A tab does nothing if it is already selected or a fetch is still running;
                    // otherwise it records the state, checks the tab and fetches the list for that
                    // status.
                    if (state != 0 && !ptrListView.isRefreshing()) {
                        state = 0;
                        setState(state);
                        getTreeCarList();
                    }
                    break;
                case R.id.text_online://在线车辆
                    if (state != 1 && !ptrListView.isRefreshing()) {
                        state = 1;
                        setState(state);
                        getTreeCarList();
                    }
                    break;
                case R.id.text_driving://运营车辆
                    if (state != 3 && !ptrListView.isRefreshing()) {
                        state = 3;
                        setState(state);
                        getTreeCarList();
                    }
                    break;
                case R.id.text_alarm://报警车辆
                    if (state != 4 && !ptrListView.isRefreshing()) {
                        state = 4;
                        setState(state);
                        getTreeCarList();
                    }
                    break;
                case R.id.text_offline://离线车辆
                    if (state != 2 && !ptrListView.isRefreshing()) {
                        state = 2;
                        setState(state);
                        getTreeCarList();
                    }
                    break;
                // Cancel and confirm both just close the drawer.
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
    public void onClick(Node node, int position) {
        // Tapping a car sends its data to executeSure; tapping an organization sends its id and
        // name to executeOrgSelect. In both cases the drawer closes before the hook runs.
        if (!node.isParent()) {
            closeDrawerMenu();
            CarInfo carInfo = new CarInfo();
            carInfo.setCar_no(node.getCar_no());
            carInfo.setId(node.getId());
            carInfo.setName(node.getName());
            // The plate number fills both car_no and no___.
            carInfo.setNo___(node.getCar_no());
            carInfo.setParent_id(node.getParent_id());
            carInfo.setTerminal_id(node.getTerminal_id());
            executeSure(carInfo);
        }else{
            closeDrawerMenu();
            String selOrgId = node.getId();
            String selOrgName = node.getName();
            executeOrgSelect(selOrgId,selOrgName);
        }
    }
}

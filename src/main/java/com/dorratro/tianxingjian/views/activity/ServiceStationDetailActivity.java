/*
 * Shows one service station's details. The station passed in the launching intent under "station"
 * supplies the id. A detail request is sent on start and on each pull-to-refresh, and the first
 * record of the reply replaces the stored station and fills the text views. The call button hands
 * the current station to PhoneDialog, so the dialog sees server data once a load succeeds and the
 * intent's copy before that. A progress dialog covers each request, and both response paths close
 * it and end the refresh animation.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshBase;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshScrollView;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.custom.PhoneDialog;
import com.dorratro.tianxingjian.views.model.ServiceStation;

import org.apache.http.Header;

public class ServiceStationDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ServiceStationDetailActivity.class.getSimpleName();
    private Button buttonBack;
    private PullToRefreshScrollView ptrScrollView;
    private LinearLayout layContainer;
    private TextView textName, textDistance, textAddress, textContacts, textHotTel,
            textPhone,textDirector,textDirectorPhone;
    private Button buttonCall;
    /**
     * Starts as the intent's copy and is overwritten by each successfully parsed detail record.
     * getServiceStationDetail reads its id, so it must be set before any request.
     */
    private ServiceStation station;

    @Override
    protected void onMainCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_state_detail);
        // Views must be bound before initDataAndEvent attaches listeners and starts the first
        // request.
        initComponent();
        initDataAndEvent();
    }

    private void initComponent() {
        buttonBack = (Button) findViewById(R.id.button_back);
        ptrScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        layContainer = (LinearLayout) findViewById(R.id.lay_container);

        textName = (TextView) findViewById(R.id.text_name);
        textDistance = (TextView) findViewById(R.id.text_distance);
        textAddress = (TextView) findViewById(R.id.text_address);
        textContacts = (TextView) findViewById(R.id.text_contacts);
        textHotTel = (TextView) findViewById(R.id.text_hot_tel);
        textPhone = (TextView) findViewById(R.id.text_phone);
        buttonCall = (Button) findViewById(R.id.button_call);

        textDirector = (TextView) findViewById(R.id.text_director);
        textDirectorPhone = (TextView) findViewById(R.id.text_director_phone);

    }

    private void initDataAndEvent() {
        // The extra must hold a ServiceStation, because its id drives every detail request made
        // later.
        station = (ServiceStation) getIntent().getSerializableExtra("station");
        System.out.println(station);

        ptrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            public void onRefresh(PullToRefreshBase refreshView) {
                getServiceStationDetail();
            }
        });
        buttonBack.setOnClickListener(this);
        buttonCall.setOnClickListener(this);
        // Loads once right away; later loads come only from pulling the scroll view while refresh
        // is still enabled.
        getServiceStationDetail();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_call:
                // The dialog opens only when at least one service number exists; a missing or
                // empty array just logs a message.
                if(station!=null&&station.getServiceTels()!=null&&station.getServiceTels().length>0) {
                    PhoneDialog dialog = new PhoneDialog(this, station);
                    dialog.show();
                }else{
                    System.out.println("数据有误");
                }
                break;
        }
    }

    private void getServiceStationDetail() {
        showProgressDialog(this, "数据加载中....");
        // Both handlers close the progress dialog and end the refresh before doing anything else.
        // A parse error in proceedResult therefore cannot leave the spinner showing.
        API.getServiceStationDetail(this, station.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                System.out.println(responseString);
                ptrScrollView.onRefreshComplete();
                proceedResult(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                ptrScrollView.onRefreshComplete();
                ToastManager.showMessage(mActivity, R.string.network_error);
            }
        });
    }

    private void proceedResult(String result) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("result");
            // Only the success code fills the view. The network-error and failure codes show the
            // same network-error toast, and any other code shows nothing.
            if (code == API.CODE_SUCCESS) {
                JSONArray data = jsonObject.getJSONArray("data");

                if (data != null && !data.isEmpty()) {
                    // Only the first element of data is used; any further records are ignored.
                    ServiceStation ss = JSONObject.toJavaObject(data.getJSONObject(0), ServiceStation.class);
                    if (ss != null) {
                        station = ss;
                        initServiceData(station);
                        // After one successful load, pull-to-refresh is turned off. Empty data or
                        // an error leaves it on, so the user can retry.
                        ptrScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    ToastManager.showMessage(mActivity, "暂时还没有数据!");
                }
            } else if (code == API.CODE_NETWORK_ERROR) {
                ToastManager.showMessage(mActivity, R.string.network_error);
            } else if (code == API.CODE_FAILURE) {
                ToastManager.showMessage(mActivity, R.string.network_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastManager.showMessage(mActivity, R.string.network_data_error);
        }
    }

    private void initServiceData(ServiceStation ss) {
        // The container becomes visible only once real data has been parsed.
        layContainer.setVisibility(View.VISIBLE);
        ss.splite();
        textName.setText(ss.getName());
        textAddress.setText(ss.getAddress());

        String[] contacts = ss.getContacts();
        if (contacts != null && contacts.length > 0) {
            // Each contact is prefixed by a space, so ["A","B"] becomes " A B" with a leading
            // space.
            String contactsStr = "";
            for (String c : contacts) {
                contactsStr += " " + c;
            }
            textContacts.setText(contactsStr);
        }else{
        	textContacts.setText("");
        }

        String[] hotTels = ss.getServiceTels();
        if (hotTels != null && hotTels.length > 0) {
            // Only the first service number is displayed; PhoneDialog receives the whole station.
            textHotTel.setText(hotTels[0]);
        }else{
        	textHotTel.setText("");
        }

        String[] mobiles = ss.getMobiles();
        // Mobiles are joined with newlines and no trailing separator: ["1","2","3"] gives
        // "1\n2\n3", and an empty array gives an empty string.
        if(mobiles!=null){
			String tel="";
			for (int i=0;i<mobiles.length; i++) {
				if(i!=0){
					tel+="\n"+mobiles[i];
				}else{
					tel +=mobiles[i];
				}
			}
			textPhone.setText(tel);
        }else{
        	textPhone.setText("");
        }
		
        textDirector.setText(ss.getDirector());
        textDirectorPhone.setText(ss.getDirectorMobile());
    }

}

/*
 * An About screen that shows the installed version name and, on request, asks the server for the
 * latest version. onMainCreate inflates the layout, looks up the views and then fills the text and
 * wires the clicks. A version check shows a progress dialog, which both HTTP callbacks hide before
 * doing anything else. A successful reply is parsed, and if its version differs from the installed
 * one an update dialog opens; otherwise a toast reports the outcome.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.utils.Utils;
import com.dorratro.tianxingjian.views.custom.UpdateVersionDialog;

import org.apache.http.Header;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AboutUsActivity.class.getSimpleName();

    private Button buttonBack;

    private Button buttonCheck;

    private TextView textVersion;

    @Override
    protected void onMainCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
        // initComponent must run after setContentView and before initDataAndEvent, because
        // initDataAndEvent uses the fields it assigns.
        initComponent();
        initDataAndEvent();
    }

    private void initComponent() {
        buttonBack = (Button) findViewById(R.id.button_back);
        buttonCheck = (Button) findViewById(R.id.button_check_version);
        textVersion = (TextView) findViewById(R.id.text_version);
    }

    private void initDataAndEvent() {
        textVersion.setText("版本" + Utils.getVersionName(this));
        buttonBack.setOnClickListener(this);
        buttonCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_check_version:
                checkVersion();
                break;
            default:
                break;
        }

    }

    private void checkVersion() {
        showProgressDialog(this, "数据加载中...");
        // The progress dialog stays up until one of the two callbacks below runs.
        API.getVersion(this, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                Log.d(TAG, response);
                System.out.println("result--->" + response);
                hideProgressDialog();
                // Any exception while parsing is caught here and shown as a data-error toast, such
                // as malformed JSON, a missing data array or an empty one.
                try {
                    proceedVersionResult(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showMessage(AboutUsActivity.this, R.string.network_data_error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                hideProgressDialog();
                Log.d(TAG, "accessing network failed");
                ToastManager.showMessage(AboutUsActivity.this, "网络错误!");
            }
        });
    }

    private void proceedVersionResult(String result) {
        JSONObject jsonObject = JSONObject.parseObject(result);
        // A result code that matches none of the three API codes below gives the user no feedback.
        int code = jsonObject.getIntValue("result");
        if (code == API.CODE_SUCCESS) {
            // Only the first entry of the data array is used.
            JSONObject obj = jsonObject.getJSONArray("data").getJSONObject(0);
            String oldVersion = Utils.getVersionName(AboutUsActivity.this);
            String newVersion = obj.getString("latest_version");
            System.out.println("oldVersion--->" + oldVersion + " ,newVersion--->" + newVersion);

            // This is a plain string inequality, not an ordering: installed "1.2" against a server
            // "1.1" still opens the update dialog.
            if (!oldVersion.equals(newVersion)) {
                String description = obj.getString("description");
                String url = obj.getString("url");
                showUpdateDialog(description, url, newVersion);
            } else {
                ToastManager.showMessage(AboutUsActivity.this, "已经是最新版本!");
            }
        } else if (code == API.CODE_NETWORK_ERROR) {
            ToastManager.showMessage(AboutUsActivity.this, "网络错误!");
            Log.d(TAG, "访问网络失败");
        } else if (code == API.CODE_FAILURE) {
            ToastManager.showMessage(AboutUsActivity.this, "网络错误!");
            Log.d(TAG, "访问网络失败");
        }
    }

    private void showUpdateDialog(String description, String url, String newVersion) {
        // A new dialog is built for each check, and all three values are set before show.
        UpdateVersionDialog dialog = new UpdateVersionDialog(AboutUsActivity.this);
        dialog.setDescription(description);
        dialog.setUrl(url);
        dialog.setLastVersion(newVersion);
        dialog.show();
    }

}

/*
 * Login screen. It checks that the user name and password are not empty, then calls API.login with
 * a guard flag that blocks overlapping attempts. On a success code, proceedResult saves the user
 * name, the remember flag, the returned key and a comma-joined list of organization ids. When the
 * saved organization ids differ, it first clears the cached terminal ids and some push and alarm
 * preferences. It then opens either the guide screen or the main screen and finishes this
 * activity.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.http.HttpUtils;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.custom.ClearEditText;
import com.dorratro.tianxingjian.views.custom.FindPasswordDialog;

import org.apache.http.Header;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private ClearEditText editUserName;
	private ClearEditText editPassword;
	private Button loginButton;
	private CheckedTextView textRememberUserName;
	private TextView textForgetPassword;

	/**
	 * True while a login request is in flight. It is set only after input validation passes and is
	 * cleared in both the success and failure callbacks.
	 */
	private boolean isOperating = false;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		init();
		initDataAndEvent();
	}

	private void init() {
		editUserName = (ClearEditText) findViewById(R.id.edit_user_name);
		editPassword = (ClearEditText) findViewById(R.id.edit_user_password);
		loginButton = (Button) findViewById(R.id.button_login);
		textRememberUserName = (CheckedTextView) findViewById(R.id.text_remeber_username);
		textForgetPassword = (TextView) findViewById(R.id.text_forget_password);
	}

	private void initDataAndEvent() {

		String userName = PreferenceHelper.getUserName(this);
		boolean isRememberName = PreferenceHelper.isRememberName(this);
		// The saved user name is shown only when the remember flag was stored as true. Otherwise
		// the field starts empty even if a name was saved.
		if (isRememberName) {
			editUserName.setText(userName);
			textRememberUserName.setChecked(true);
		} else {
			editUserName.setText("");
			textRememberUserName.setChecked(false);
		}

		loginButton.setOnClickListener(this);
		textRememberUserName.setOnClickListener(this);
		textForgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_remeber_username:
			textRememberUserName.setChecked(!textRememberUserName.isChecked());
			break;
		case R.id.text_forget_password:
			showFindPassDialog();
			break;
		case R.id.button_login:
			login();
			break;
		default:
			break;
		}
	}

	private void login() {
		if (isOperating)
			return;
		// Both fields are trimmed, so input made only of spaces counts as empty and is rejected
		// before any request is sent.
		final String userName = editUserName.getText().toString().trim();
		String password = editPassword.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			ToastManager.showMessage(this, R.string.user_name_cannot_empty);
		} else if (TextUtils.isEmpty(password)) {
			ToastManager.showMessage(this, R.string.user_password_cannot_empty);
		} else {
			String tip = getResources().getString(R.string.logining);
			showProgressDialog(tip);
			isOperating = true;
			API.login(this, userName, password, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int code, Header[] headers, String result) {
					isOperating = false;
					// 停止加载转圈
					hideProgressDialog();
					// 拿到结果
					Log.d(TAG, "result:-->" + result);
					proceedResult(result, userName);
				}

				@Override
				public void onFailure(int code, Header[] headers,
						String errors, Throwable error) {
					isOperating = false;
					hideProgressDialog();
					ToastManager.showMessage(mActivity,
							R.string.network_error);
				}
			});
		}
	}

	/**
	 * Any result code other than success, network error or failure shows no message. Any exception
	 * shows the same invalid-credentials toast as a rejected login.
	 */
	private void proceedResult(String result, String username) {
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			int code = jsonObject.getIntValue("result");
			if (code == API.CODE_SUCCESS) {
				// 保存用户名
				PreferenceHelper.savaUserName(this, username);

				// 是否记住用户名
				boolean isCkecked = textRememberUserName.isChecked();
				if (isCkecked) {
					PreferenceHelper.saveRememberName(this, true);
				} else {
					PreferenceHelper.saveRememberName(this, false);
				}

				// key
				String key = jsonObject.getString("key");
				PreferenceHelper.savaKey(this, key);

				// 企业id
				JSONArray data = jsonObject.getJSONArray("data");
				// Joins the orgs_id values in response order. Example: [{orgs_id:3},{orgs_id:7}]
				// gives "3,7", and an empty array gives "".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < data.size(); i++) {
					JSONObject orgObj = data.getJSONObject(i);
					int orgs_id = orgObj.getIntValue("orgs_id");
					if (i == 0) {
						sb.append(orgs_id + "");
					} else {
						sb.append("," + orgs_id);
					}
				}

				// The cached value must be read before savaOrgsId overwrites it. It is compared as
				// a string, so the same ids in a different order count as a change. When nothing
				// is cached yet, null skips the clearing.
				String orgIdsCached = PreferenceHelper.getOrgsId(this);
				if (orgIdsCached != null
						&& !orgIdsCached.equals(sb.toString())) {
					PreferenceHelper.clearTerminal_ids(mContext);
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("is_push_init");
					editor.remove("sel_alarmtype_ids");
					editor.remove("isSound");
					editor.commit();
				}

				PreferenceHelper.savaOrgsId(this, sb.toString());
				System.out.println("orgs_id:--->"
						+ PreferenceHelper.getOrgsId(this));

				// Both branches finish this activity, so back navigation from the next screen does
				// not return to the login form.
				if (PreferenceHelper.isGuideFirst(this)) {
					Intent intent = new Intent(LoginActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();

				}
			} else if (code == API.CODE_NETWORK_ERROR) {
				ToastManager.showMessage(mActivity, "用户名或密码错误");
			} else if (code == API.CODE_FAILURE) {
				ToastManager.showMessage(mActivity, "用户名或密码错误");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showMessage(mActivity, "用户名或密码错误");
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		HttpUtils.cancel(this);
	}

	private void showFindPassDialog() {
		FindPasswordDialog dialog = new FindPasswordDialog(this);
		dialog.show();
	}
	
}

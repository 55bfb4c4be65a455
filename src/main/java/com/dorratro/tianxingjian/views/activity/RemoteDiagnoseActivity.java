/*
 * Runs a remote engine diagnosis for the chosen car and then opens the result screen. A button
 * click starts a tick thread, a sweep animation and an HTTP request. The thread keeps posting the
 * current state to the handler, which advances the progress number: it stops at 85 while the reply
 * is pending and climbs to 100 after success. The fields state, progress, isBack, diagnoseThread
 * and bundle are shared by the click handler, the HTTP callbacks, the tick thread and the handler.
 * Comparing a thread against diagnoseThread lets an older diagnosis be ignored.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.model.CarInfo;
import com.dorratro.tianxingjian.views.model.EngineInfo;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Serves both as the diagnose button's click listener and as the layout listener that sets the
 * sweep image's resting angle.
 */
public class RemoteDiagnoseActivity extends DataDrawerBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	private static final String TAG = RemoteDiagnoseActivity.class.getName();

	private ImageView imageSweep;
	private TextView textProgress;
	private TextView textTip;
	private Button buttonDiagnose;
	/**
	 * One matrix is reused for every rotation of the sweep image.
	 */
	private Matrix matrix;

	private RotateAnimation rotateAnimation = null;
	private int rotate;
	private CarInfo car;
	private Bundle bundle;

	/**
	 * MAX_TIME is only used as MAX_TIME / 200, a 25 ms tick after success; INTERVAL is the 50 ms
	 * tick while the reply is pending.
	 */
	private static final int MAX_TIME = 5000;
	private static final int INTERVAL = 50;

	/**
	 * These codes are also used as Message.what for the handler.
	 */
	static final int STATE_SUCCESS = 0;
	static final int STATE_OPERATING = 1;
	static final int STATE_FAILURE = 2;
	static final int STATE_IDAL = 3;
	static final int STATE_COMPLETED = 4;

	int state = STATE_IDAL;
	/**
	 * Set by the back key, by onDestroy and by a car change; it stops the tick loop and stops
	 * progress from advancing after success.
	 */
	boolean isBack = false;
	/**
	 * The percentage shown in textProgress, from 0 to 100.
	 */
	int progress = 0;
	// 当前诊断的计时线程; 换车后旧诊断的线程和回复都不再算数
	MyThread diagnoseThread;

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMainContentView(R.layout.activity_remote_diagnose_content);
		initComponent();
		initDataAndEvent();
	}

	private void initComponent() {
		textTitle.setText("远程诊断");
		imageSweep = (ImageView) findViewById(R.id.img_sweep);
		textProgress = (TextView) findViewById(R.id.text_progress);
		textTip = (TextView) findViewById(R.id.text_tip);
		buttonDiagnose = (Button) findViewById(R.id.button_diagnose);
	}

	private void initDataAndEvent() {
		textTip.setVisibility(View.INVISIBLE);
		boolean showBottom = getIntent().getBooleanExtra("showBottom", true);
		setBottomVisible(showBottom);
		matrix = new Matrix();
		// This listener is never removed, so every layout pass resets the sweep to 45 degrees.
		imageSweep.getViewTreeObserver().addOnGlobalLayoutListener(this);
		buttonDiagnose.setOnClickListener(this);
		// The cast needs rotate_sweep to have a rotate animation at its root.
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate_sweep);
		car = (CarInfo) getIntent().getSerializableExtra("car");
		if (car != null) {
			String str = getResources().getString(R.string.remote_diagnose_tip);
			str = String.format(str, car.getCar_no());
			textTip.setText(str);
			textTip.setVisibility(View.VISIBLE);
		}
	}

	// 按诊断状态更新进度，完成后跳转到结果页
	Handler handler = new Handler() {
		// Pending ticks arrive every 50 ms and raise progress from 0 to 85 in 85 ticks, about 4.25
		// s, then hold. After success, ticks arrive every 25 ms, so going from 85 to 100 takes 15
		// ticks, about 375 ms; the next tick completes.
		public void handleMessage(Message msg) {
			if (STATE_OPERATING == msg.what) {
				System.out.println("STATE_OPERATING");
				if (progress < 85) {
					progress++;
				}
				textProgress.setText(String.valueOf(progress));
			} else if (STATE_SUCCESS == msg.what) {
				System.out.println("STATE_SUCCESS");
				if (progress < 100) {
					if (!isBack) {
						progress++;
						textProgress.setText(String.valueOf(progress));
						System.out.println("progress:--->" + progress);
					} else {
						System.out.println("success  back true");
					}
				} else {
					// Setting COMPLETED ends the tick loop, and 10 ms later the completion message
					// opens the result screen.
					progress = 100;
					state = STATE_COMPLETED;
					textProgress.setText(String.valueOf(progress));
					handler.sendEmptyMessageDelayed(state, 10);
				}

			} else if (STATE_COMPLETED == msg.what) {
				System.out.println("STATE_COMPLETED");
				// A success tick that was already queued can post a second completion; nulling
				// bundle after the first launch stops the result screen from opening twice.
				if (bundle != null) {
					Intent intent = new Intent(RemoteDiagnoseActivity.this, DiagnoseResultActivity.class);
					bundle.putSerializable("car", car);
					intent.putExtra("extra", bundle);
					startActivity(intent);
				}
				bundle = null;
				state = STATE_COMPLETED;
				rotateAnimation.cancel();
			} else if (STATE_FAILURE == msg.what) {
				System.out.println("state=STATE_FAILURE");
				state = STATE_FAILURE;
				rotateAnimation.cancel();
			}
		};
	};

	@Override
	public void onGlobalLayout() {
		rotate = 45;
		setSweep(rotate);
	}

	private void setSweep(int rotate) {
		// The integer division happens before the float conversion, so a width of 101 gives a
		// pivot of 50.
		float px = imageSweep.getWidth() / 2;
		float py = imageSweep.getHeight() / 2;
		matrix.setRotate(rotate, px, py);
		imageSweep.setImageMatrix(matrix);
		imageSweep.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_diagnose:
			// Idle, failed and completed states allow a restart; a running or finishing diagnosis
			// ignores the click.
			if (state != STATE_OPERATING && state != STATE_SUCCESS) {
				progress = 0;
				textProgress.setText("0");
				// isBack must be cleared here or the new thread's loop would exit at once.
				isBack = false;
				diagnose();
			}
			break;

		default:
			break;
		}
	}

	private void diagnose() {
		if (car == null) {
			ToastManager.showMessage(this, "请您先点击右上方车辆选择按钮选择需要诊断的车辆！");
		} else {
			remoteDiagnose();
		}
	}

	private void remoteDiagnose() {
		state = STATE_OPERATING;
		// The callbacks capture this thread and compare it with diagnoseThread, so a reply to a
		// diagnosis replaced by a car change is dropped.
		final MyThread thread = new MyThread();
		diagnoseThread = thread;
		thread.start();
		imageSweep.startAnimation(rotateAnimation);
		API.remoteDiagnose(this, "engine", car.getTerminal_id(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				System.out.println(result);
				if (thread == diagnoseThread) {
					proceedResult(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
				if (thread != diagnoseThread) {
					return;
				}
				ToastManager.showMessage(mActivity, R.string.network_error);
				state = STATE_FAILURE;
				// A failure message cancels the animation, and the tick loop ends because state is
				// FAILURE.
				handler.sendEmptyMessage(state);
			}
		});
	}

	private void proceedResult(String result) {
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			// Any exception while parsing, such as a missing total object, falls into the catch
			// and is reported as a data error.
			if (API.CODE_SUCCESS == jsonObject.getInteger("result")) {
				JSONArray data = jsonObject.getJSONArray("data");
				JSONObject total = jsonObject.getJSONObject("total");
				int engine = total.getIntValue("engine");
				int electric = total.getIntValue("electric");
				@SuppressWarnings("unchecked")
				ArrayList<EngineInfo> list = (ArrayList<EngineInfo>) JSON.parseArray(data.toJSONString(), EngineInfo.class);
				Message msg = handler.obtainMessage();
				// The completion branch of the handler reads this bundle when it opens the result
				// screen.
				bundle = new Bundle();
				bundle.putInt("engine", engine);
				bundle.putInt("electric", electric);
				bundle.putParcelableArrayList("diagnoseInfos", list);
				msg.setData(bundle);
				msg.obj = list;
				// SUCCESS switches the thread to 25 ms ticks and lets progress pass 85.
				state = STATE_SUCCESS;
				msg.what = state;
				handler.sendMessage(msg);
			} else {
				ToastManager.showMessage(mActivity, R.string.network_data_error);
				state = STATE_FAILURE;
				handler.sendEmptyMessage(state);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showMessage(mActivity, R.string.network_data_error);
			state = STATE_FAILURE;
			handler.sendEmptyMessage(STATE_FAILURE);
		}
	}

	@Override
	protected void executeSure(CarInfo carInfo) {
		// Choosing another car stops any running tick thread, drops the reply still awaited and
		// returns the screen to idle.
		isBack = true;
		diagnoseThread = null;
		car = carInfo;

		if (car != null) {
			String str = getResources().getString(R.string.remote_diagnose_tip);
			str = String.format(str, car.getCar_no());
			textTip.setText(str);
			textTip.setVisibility(View.VISIBLE);
		}
		// isBack stays true until the next click, so success ticks already queued do not advance
		// progress.
		state = STATE_IDAL;
		progress = 0;
		textProgress.setText("0");
		rotateAnimation.cancel();
		// This is the same resting angle that onGlobalLayout sets.
		setSweep(45);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the tick loop before the base class handles the key.
			isBack = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops the tick loop so it stops posting to the handler after the screen is gone.
		isBack = true;
		super.onDestroy();
	}

	class MyThread extends Thread {

		@Override
		public void run() {
			// Runs until failure, completion, leaving or another diagnosis. It ticks every 50 ms while the request is
			// pending and every 25 ms (5000 / 200) after success. Each tick posts the current
			// state to the handler.
			while (state != STATE_FAILURE && state != STATE_COMPLETED && isBack == false && this == diagnoseThread) {
				System.out.println("MyThread is runing");
				try {
					if (state == STATE_SUCCESS) {
						// 5000 / 200 = 25 ms per success tick.
						sleep(MAX_TIME / 200);
						handler.sendEmptyMessage(state);
					} else if (state == STATE_OPERATING) {
						sleep(INTERVAL);
						handler.sendEmptyMessage(state);
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop checks its exit conditions again.
					e.printStackTrace();
				}
			}

		}
	}
}

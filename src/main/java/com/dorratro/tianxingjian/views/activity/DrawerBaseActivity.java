/*
 * Base screen with a title bar and a slide-in menu drawn over a dimmed backdrop. Subclasses add
 * their views to the content and menu containers and do their own setup in onActivityCreated,
 * which runs after the base views are found and wired. The select-vehicle button toggles the
 * drawer, a tap on the backdrop closes it, and the back key closes an open drawer before falling
 * through to normal handling. isDrawerOpened is the only drawer state and is flipped when an
 * animation starts.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.utils.Utils;

public abstract class DrawerBaseActivity extends BaseActivity {
	private static final String TAG = DrawerBaseActivity.class.getSimpleName();
	
	protected Button buttonBack;
	protected TextView textTitle;
	protected Button buttonSelectVehicle;
	private LinearLayout layContent;
	private FrameLayout drawerLayout;
	protected LinearLayout lay_menu;
	
	/**
	 * Set true in openDrawerMenu and false in closeDrawerMenu at the moment each animation starts.
	 */
	private boolean isDrawerOpened;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_drawer_base);
		
		initBaseComponent();
		initBaseDataAnEvent();
		
		// The subclass hook runs last, so buttonBack, textTitle, buttonSelectVehicle and lay_menu
		// are already assigned when it runs.
		onActivityCreated(savedInstanceState);
	}

	/**
	 * 设置主内容布局
	 * @param contentView
	 */
	public void setMainContentView(View contentView) {
		// The view fills the content container and is added after any existing children, so
		// calling this twice stacks both views.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		layContent.addView(contentView, params);
	}
	
	/**
	 * 设置侧边栏布局
	 * @param menuView
	 */
	public void setSlideMenuContent(View menuView) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		lay_menu.addView(menuView, params);
	}
	
	/**
	 * 设置主内容布局
	 * @param contentRes
	 */
	public void setMainContentView(int contentRes) {
		// Inflated with no parent, so the layout's root params are dropped and the match-parent
		// params above apply.
		View view = getLayoutInflater().inflate(contentRes, null);
		setMainContentView(view);
	}
	
	/**
	 * 设置侧边栏布局
	 * @param menuRes
	 */
	public void setSlideMenuContent(int menuRes) {
		View view = getLayoutInflater().inflate(menuRes, null);
		setSlideMenuContent(view);
	}
	
	protected void initBaseComponent() {
		buttonBack = (Button) findViewById(R.id.button_back);
		textTitle = (TextView) findViewById(R.id.text_title);
		buttonSelectVehicle = (Button) findViewById(R.id.button_select_vehicle);
		
		layContent = (LinearLayout) findViewById(R.id.lay_content);
		drawerLayout = (FrameLayout) findViewById(R.id.drawer_layout);
		lay_menu = (LinearLayout) findViewById(R.id.lay_menu);
	}
	
	protected void initBaseDataAnEvent() {
		buttonBack.setOnClickListener(clickListener);
		buttonSelectVehicle.setOnClickListener(clickListener);
		// A click on the backdrop closes the menu; lay_menu has the same listener, but its id
		// reaches the default case, so taps on the menu itself do nothing.
		drawerLayout.setOnClickListener(clickListener);
		lay_menu.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.button_select_vehicle:
				if (isDrawerOpened) {
					closeDrawerMenu();
				} else {
					openDrawerMenu();
				}
				break;
			case R.id.drawer_layout:
				if (isDrawerOpened) {
					closeDrawerMenu();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 由继承的子类在此方法中进行相应的操作
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void onActivityCreated(Bundle savedInstanceState);
	
	/**
	 * 打开侧边栏
	 */
	protected void openDrawerMenu() {
		drawerLayout.setVisibility(View.VISIBLE);
		// The menu's translationX moves from screenWidth to screenWidth minus its width; e.g. on a
		// 1080-pixel screen a 600-pixel menu goes from 1080 to 480.
		int lay_menu_width = lay_menu.getWidth();
		int screenWidth = Utils.getScreenWidth(this);
		ObjectAnimator anim = ObjectAnimator.ofFloat(lay_menu, "translationX", screenWidth, screenWidth - lay_menu_width);
		
		// The backdrop fades from transparent to 0x7f000000, about half-opaque black;
		// ArgbEvaluator blends each colour channel rather than the raw int.
		ValueAnimator anim1 = ObjectAnimator.ofInt(drawerLayout, "backgroundColor", 0, 0x7f000000);
		anim1.setEvaluator(new ArgbEvaluator());
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(anim1, anim);
		animatorSet.setDuration(300).start();
		isDrawerOpened = true;
	}
	
	/**
	 * 关闭侧边栏
	 */
	protected void closeDrawerMenu() {
		int lay_menu_width = lay_menu.getWidth();
		int screenWidth = Utils.getScreenWidth(this);
		// Reverse of the open animation, taking 200 ms instead of 300; the backdrop stays visible
		// until the end listener hides it.
		ObjectAnimator anim = ObjectAnimator.ofFloat(lay_menu, "translationX", screenWidth - lay_menu_width, screenWidth);
		
		ValueAnimator anim1 = ObjectAnimator.ofInt(drawerLayout, "backgroundColor", 0x7f000000, 0);
		anim1.setEvaluator(new ArgbEvaluator());
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(anim, anim1);
		drawerLayout.setVisibility(View.VISIBLE);
		animatorSet.setDuration(200).start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				drawerLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		// Marked closed at once, so pressing select-vehicle during the fade starts an open
		// animation.
		isDrawerOpened = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with an open drawer is consumed by returning true; every other key, and back with
		// the drawer closed, goes to the default handling.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isDrawerOpened) {
				closeDrawerMenu();
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}

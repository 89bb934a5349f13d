/*
 * Base activity that wraps each subclass layout in a shared frame with a title bar. The bar's left
 * text mirrors the activity title, an icon is shown, and the right text shows today's date with
 * the weekday. The date is filled in on resume and refreshed by a date-change receiver. Subclasses
 * call setContentView with their own layout id, and the title views exist once that call returns.
 */
package org.zalravia.alarmlady;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalravia.tool.DateTimeHelper;

/**
 * 带有自定义标题的界面，在需要自定义标题的界面，直接继承此类即可
 */
public class CustomTitleActivity extends Activity {

	/** 手机窗口信息一 */
	private int screenWidth;
	/** 手机窗口信息二 */
	private int screenHeight;

	/** 初始化右上角显示的日期信息 */
	private void initCurrentDate() {
		String rightTitle = DateTimeHelper.getNowDateStringWithWeek(this);
		setRightTitle(rightTitle);
	}

	/** 注册日期改变接收器 */
	private void registerDateChangedReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		// A fresh receiver is created on every onResume and dropped in onPause, so the title date
		// refreshes only while the screen is active.
		mDateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
					initCurrentDate();
				}
			}
		};
		registerReceiver(mDateReceiver, filter);
	}

	/** 请求撤销日期改变接收器 */
	private void unRegisterDateChangedReceiver() {
		// The null check lets a repeated onPause, or one without a matching registration, skip
		// unregisterReceiver, which throws for a receiver that is not registered.
		if (mDateReceiver != null) {
			unregisterReceiver(mDateReceiver);
			mDateReceiver = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得手机窗口高宽信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 请求撤销日期改变接收器
		unRegisterDateChangedReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取当前日期时间信息，并显示在标题中
		initCurrentDate();
		// 注册日期改变接收器
		registerDateChangedReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The passed id is not set directly. The base frame is set first, then the subclass layout
		// and after it the title bar are inflated into base_body, so the title is added after the
		// content.
		super.setContentView(R.layout.base);
		// 自定义标题文件
		ViewGroup relativeLayout = (ViewGroup) findViewById(R.id.base_body);
		getLayoutInflater().inflate(layoutResID, relativeLayout);
		getLayoutInflater().inflate(R.layout.app_title, relativeLayout);
		// Re-applying the current title copies it into the left title text now that the view
		// exists.
		CharSequence localCharSequence = getTitle();
		setTitle(localCharSequence);
		setTitleIcon(R.drawable.clockmini);
	}

	protected final void setRightTitle(String title) {
		TextView tvTitleRight = (TextView) findViewById(R.id.title_right_content);
		// Title setters can run before setContentView has built the title bar, so missing views
		// are skipped.
		if (tvTitleRight != null) {
			tvTitleRight.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Ids of zero or less are ignored. super.setTitle resolves the string and comes back
		// through setTitle(CharSequence), which also updates the left text.
		if (titleId > 0)
			super.setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView tvTitleLeft = (TextView) findViewById(R.id.title_left_content);
		if (tvTitleLeft != null) {
			tvTitleLeft.setText(title);
		}
	}

	protected void setTitleIcon(int drawableResId) {
		ImageView ivTitle = (ImageView) findViewById(R.id.title_icon);
		if (ivTitle != null) {
			ivTitle.setVisibility(View.VISIBLE);
			ivTitle.setImageResource(drawableResId);
		}
	}

	// 日期改变接收器
	private BroadcastReceiver mDateReceiver;
}

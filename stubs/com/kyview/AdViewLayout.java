package com.kyview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the AdView ad SDK's banner, not the SDK: no network and no ads. It shows a plain
 * placeholder banner, a solid bar with the word 广告, and reports through AdViewInterface:
 * onDisplayAd when its banner is shown, onClickAd when the banner is tapped. It does not rotate
 * ads; rotateThreadedPri shows the placeholder again in place of whatever the owner put here.
 */
public class AdViewLayout extends RelativeLayout {

	public final AdViewManager adViewManager = new AdViewManager();
	private final TextView banner;
	private AdViewInterface adViewInterface;

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		banner = new TextView(activity);
		banner.setText("广告");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFF5D4037);
		banner.setLayoutParams(new LayoutParams((int) (320 * density), (int) (50 * density)));
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adViewInterface != null) {
					adViewInterface.onClickAd();
				}
			}
		});
		addView(banner);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		reportImpression();
	}

	public void rotateThreadedPri(int delay) {
		removeAllViews();
		addView(banner);
		reportImpression();
	}

	public void rotateThreadedDelayed() {
	}

	public void reportImpression() {
		if (adViewInterface != null) {
			adViewInterface.onDisplayAd();
		}
	}

	public static class AdViewManager {

		public void resetRollover() {
		}
	}
}

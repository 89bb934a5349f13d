package com.kyview;

/**
 * Stand-in for the AdView ad SDK's callback, not the SDK: AdViewLayout tells its owner that an
 * ad was shown or tapped.
 */
public interface AdViewInterface {

	void onClickAd();

	void onDisplayAd();
}

package org.zalravia.ad;

/**
 * Notified by MyAdLayout when its banner image has loaded or has failed to load.
 */
public interface AdListener {
    /**
     * Called when an ad is received and loaded.
     *
     * @param view
     *            The loaded ad view.
     */
    public void onAdLoaded(MyAdLayout view);

    /**
     * Called when an ad fails to be received.
     *
     * @param view
     *            The ad view that failed to load the ad.
     * @param error
     *            The error which occurred.
     */
    public void onAdFailedToLoad(MyAdLayout view, MyAdError error);
}

/*
 * Counts app launches in shared preferences. Once the count reaches CommonConst.maxStartTimes and
 * ads have not been removed, it adds a press-highlighting remove-ad button and an AdViewLayout
 * banner to the activity's layout. It also serves as that banner's AdViewInterface: self_proc
 * mounts a MyAdLayout image ad, and the AdListener callbacks from that view report the impression
 * and schedule the next rotation. Clicks reach onClickAd, which counts them only after the user
 * has agreed in the remove-ad dialog, and removes the banner for good at
 * CommonConst.maxClickAdTimes. addAd must run before any callback, since adViewLayout is created
 * there.
 */
package org.zalravia.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kyview.AdViewInterface;
import com.kyview.AdViewLayout;

import org.zalravia.alarmlady.R;
import org.zalravia.conf.CommonConst;

public class AdRelated implements AdViewInterface, AdListener {

    protected Activity activity;
    private AdViewLayout adViewLayout;
    private MyAdLayout myAdView;
    private int layoutId;

    /**
     * The layout id must name a LinearLayout in the activity's current content view; addAd and
     * onClickAd both look it up and cast it.
     */
    public AdRelated(Activity in, int id) {
        activity = in;
        layoutId = id;
    }

    /**
     * The stored launch count never goes past maxStartTimes - 1, because the increment that
     * reaches the threshold is not written. Every call after that takes the ad path. For example,
     * with a threshold of 3, stored counts go 0, 1, 2, and from then on each call computes 3 and
     * shows ads unless the version's removeAd flag is set.
     */
    public void addAd() {
        SharedPreferences settings = activity.getSharedPreferences(
                "Alarm_Pref", Context.MODE_PRIVATE);
        int startTimes = settings.getInt("startTimes", 0);
        if (++startTimes < CommonConst.maxStartTimes) {
            settings.edit().putInt("startTimes", startTimes).commit();
            return;
        } else {
            boolean removeAd = settings.getBoolean("removeAd"
                    + activity.getString(R.string.version), false);
            if (removeAd) {
                return;
            }
        }
        LinearLayout adLayout = (LinearLayout) activity
                .findViewById(layoutId);
        ImageView removeAdIV = new ImageView(activity);
        removeAdIV.setBackgroundResource(R.drawable.mvad);
        // Swaps to the pressed drawable on down and back on up. Returning false leaves the event
        // unconsumed, so the click listener below still fires.
        removeAdIV.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.mvadr);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.mvad);
                }
                return false;
            }

        });
        // Only the positive button has an effect: it stores the version-keyed isAdClicked flag,
        // which onClickAd requires before it counts any banner clicks.
        removeAdIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.removeAdInfo)
                        .setMessage(R.string.removeAdInfoForBanner)
                        .setIcon(android.R.drawable.btn_star)
                        .setNegativeButton(R.string.str_disable,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface arg0,
                                            int arg1) {
                                    }
                                })
                        .setPositiveButton(R.string.str_enable,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface arg0,
                                            int arg1) {
                                        SharedPreferences settings = activity
                                                .getSharedPreferences(
                                                        "Alarm_Pref",
                                                        Context.MODE_PRIVATE);
                                        settings.edit()
                                                .putBoolean(
                                                        "isAdClicked"
                                                                + activity
                                                                .getString(R.string.version),
                                                        true).commit();
                                    }

                                }).show();
            }

        });
        LinearLayout removeAdLayout = new LinearLayout(activity);
        removeAdLayout.setOrientation(LinearLayout.HORIZONTAL);
        removeAdLayout.setGravity(Gravity.RIGHT);
        FrameLayout.LayoutParams removeAdparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        removeAdparams.gravity = Gravity.RIGHT;
        adLayout.setGravity(Gravity.RIGHT);
        // The button is added before the banner, so it comes first in the LinearLayout.
        adLayout.addView(removeAdIV, removeAdparams);

        adViewLayout = new AdViewLayout(activity,
                "YOUR_ADVIEW_SDK_KEY");
        // Registers this object so the banner's onClickAd and onDisplayAd callbacks come here.
        adViewLayout.setAdViewInterface(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        params.gravity = Gravity.BOTTOM;
        adLayout.addView(adViewLayout, params);
        adLayout.invalidate();
    }

    /**
     * Called from MyAdLayout's handler when the download fails, or from its loadAd when the task
     * cannot be started.
     */
    @Override
    public void onAdFailedToLoad(MyAdLayout view, MyAdError error) {
        Log.w("lzkjApp", "Ad failed to load. Code: " + error.getResponseCode()
                + ", Message: " + error.getResponseMessage());
        // Drop the failed ad so it is rebuilt on the next attempt
        myAdView = null;

        adViewLayout.rotateThreadedPri(0);


    }

    /**
     * Called from MyAdLayout's handler after the bitmap is shown. It makes the same three banner
     * calls as the cached-view path in self_proc.
     */
    @Override
    public void onAdLoaded(MyAdLayout view) {
        Log.d("lzkjApp", "My Ad loaded successfully.");
        adViewLayout.reportImpression();
        adViewLayout.adViewManager.resetRollover();
        adViewLayout.rotateThreadedDelayed();
    }

    public static void finalize(Activity act) {
    }

    public void getPoints() {
        return;
    }

    /**
     * On the first call, or after a failure has cleared myAdView, this builds a MyAdLayout, mounts
     * it as the banner's only child and starts the asynchronous download; the result returns
     * through onAdLoaded or onAdFailedToLoad. On later calls it remounts the cached view, which
     * keeps its bitmaps, and reports the impression immediately.
     */
    public void self_proc() {
        Log.i("lzkjApp", "self_proc invoke.");
        RelativeLayout.LayoutParams layoutParams = null;
        try {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (myAdView == null) {
                myAdView = new MyAdLayout(activity, this,
                        CommonConst.myad_addr_value, this);
                // Clearing the children first leaves only this ad showing. In the else branch it
                // also detaches the reused myAdView from this same parent, since addView rejects a
                // view that still has a parent.
                adViewLayout.removeAllViews();
                adViewLayout.addView(myAdView, layoutParams);

                myAdView.loadAd(CommonConst.myad_pic_addr_value);
            } else {
                adViewLayout.removeAllViews();
                adViewLayout.addView(myAdView, layoutParams);
                adViewLayout.reportImpression();
                adViewLayout.adViewManager.resetRollover();
                adViewLayout.rotateThreadedDelayed();
            }
        } catch (Exception e) {
            Log.v("lzkjApp", e.toString());
            adViewLayout.reportImpression();
            adViewLayout.adViewManager.resetRollover();
            adViewLayout.rotateThreadedDelayed();
        }
    }

    /**
     * Clicks are counted per version only after isAdClicked is set and while removeAd is unset.
     * For example, with a limit of 3, stored counts go 0 to 1, then 1 to 2; the third click
     * computes 3, which removes the ad views and sets removeAd. That count is not saved, but
     * removeAd now returns early on every later click.
     */
    @Override
    public void onClickAd() {
        Log.i("lzkjApp", "onClickAd");
        SharedPreferences settings = activity.getSharedPreferences(
                "Alarm_Pref", Context.MODE_PRIVATE);
        boolean isAdClicked = settings.getBoolean("isAdClicked"
                + activity.getString(R.string.version), false);
        if (!isAdClicked) {
            return;
        } else {
            boolean removeAd = settings.getBoolean("removeAd"
                    + activity.getString(R.string.version), false);
            if (removeAd) {
                return;
            }
            {
                // add a counter to record how many time click AD
                int clickAdTimes = settings.getInt("clickAdTimes"
                        + activity.getString(R.string.version), 0);
                if (++clickAdTimes >= CommonConst.maxClickAdTimes) {
                    LinearLayout adLayout = (LinearLayout) activity
                            .findViewById(layoutId);
                    // Removes both the remove-ad button and the banner at once. The removeAd flag
                    // then makes addAd return early on later launches with this version string.
                    adLayout.removeAllViews();
                    settings.edit().putBoolean(
                            "removeAd" + activity.getString(R.string.version),
                            true).commit();

                    Toast.makeText(activity, R.string.successRemoveAd,
                            Toast.LENGTH_SHORT).show();
                } else {
                    settings.edit().putInt(
                            "clickAdTimes"
                                    + activity.getString(R.string.version),
                            clickAdTimes).commit();
                }

            }
        }

    }

    /**
     * Only logs; nothing else depends on this callback.
     */
    @Override
    public void onDisplayAd() {
        Log.i("lzkjApp", "onDisplayAd");

    }
}

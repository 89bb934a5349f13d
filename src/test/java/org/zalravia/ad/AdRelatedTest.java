/*
 * Starts AlarmList again and again to check its ad area: it stays empty for six starts, fills on
 * the seventh, and disappears for good after enough counted banner clicks. The second test serves
 * a PNG from a local HttpServer and points the app's own-banner addresses at it. It then checks
 * the banner's size, the page a tap opens, the click count, and what happens when the picture
 * cannot be fetched. Preferences persist between starts within a test, so start and click counts
 * carry over from one activity to the next.
 */
package org.zalravia.ad;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyview.AdViewLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.zalravia.AppHost;
import org.zalravia.alarmlady.AlarmList;
import org.zalravia.alarmlady.R;
import org.zalravia.conf.CommonConst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdRelatedTest extends AppHost {

	/**
	 * Builds, creates, resumes and shows a fresh AlarmList each time. Because preferences survive
	 * between calls, each call counts as one more start of the app.
	 */
	private AlarmList start() {
		return Robolectric.buildActivity(AlarmList.class).setup().visible().get();
	}

	private static LinearLayout adArea(AlarmList list) {
		return (LinearLayout) list.findViewById(R.id.adLayout);
	}

	/**
	 * Reads alarm 1's preferences, which AppHost.prefs maps to "Alarm_Pref". Gives 0 when nothing
	 * has been written yet.
	 */
	private int clicks() {
		return prefs(1).getInt("clickAdTimesV1.0", 0);
	}

	@Test
	public void adsShowFromTheSeventhStartAndThreeClicksAfterAcceptingRemoveThem() {
		for (int i = 1; i <= 6; i++) {
			assertEquals(0, adArea(start()).getChildCount());
		}
		AlarmList list = start();
		LinearLayout ads = adArea(list);
		// On the seventh start the area holds two children. Index 0 opens the dialog when clicked,
		// and index 1 is the AdViewLayout whose first child is the banner.
		assertEquals(2, ads.getChildCount());
		View banner = ((AdViewLayout) ads.getChildAt(1)).getChildAt(0);
		assertEquals("广告", ((TextView) banner).getText().toString());

		// This click comes before the dialog is accepted, so the count stays at 0.
		banner.performClick();
		assertEquals(0, clicks());
		ads.getChildAt(0).performClick();
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs(1).getBoolean("isAdClickedV1.0", false));
		// Once isAdClickedV1.0 is set, clicks count. Two clicks leave the ads in place, and the
		// third empties the area, sets removeAdV1.0 and shows the thank-you toast.
		banner.performClick();
		banner.performClick();
		assertEquals(2, clicks());
		assertEquals(2, ads.getChildCount());
		banner.performClick();
		assertEquals(0, ads.getChildCount());
		assertTrue(prefs(1).getBoolean("removeAdV1.0", false));
		assertEquals("广告已去除，谢谢支持！", ShadowToast.getTextOfLatestToast());

		// startTimes is now past six, but removeAdV1.0 keeps this later start free of ads.
		assertEquals(0, adArea(start()).getChildCount());
	}

	@Test
	public void ownBannerComesFromTheOnlineConfigAndATapOpensItsPage() throws Exception {
		// The served picture is 320 by 100. The size asserted later is relWidth by relWidth / 10,
		// which does not follow this picture's ratio.
		Bitmap picture = Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back when the address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ad.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		String site = "http://127.0.0.1:" + server.getAddress().getPort();
		// Both own-banner addresses go through these system-property keys and point at the local
		// server, so the test needs no outside network.
		System.setProperty(CommonConst.myad_pic_addr, site + "/ad.png");
		System.setProperty(CommonConst.myad_addr, site + "/page");
		try {
			// the seventh start shows the ad area, and the ad service asks for the app's own banner
			prefs(1).edit().putInt("startTimes", 5).putBoolean("isAdClickedV1.0", true).commit();
			AlarmList list = start();
			// This second AdRelated on the same layout appends its own slot. self_proc is then
			// called directly to ask for the own banner.
			AdRelated ad = new AdRelated(list, R.id.adLayout);
			ad.addAd();
			AdViewLayout slot = (AdViewLayout) adArea(list).getChildAt(1);
			ad.self_proc();
			MyAdLayout banner = (MyAdLayout) slot.getChildAt(0);
			// The picture arrives off the main thread. waitFor keeps idling the main looper until
			// the drawable is set, or fails after twenty seconds.
			waitFor("the banner picture", () -> banner.getDrawable() != null);
			Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();
			assertEquals(CommonConst.relWidth, shown.getWidth());
			assertEquals(CommonConst.relWidth / 10, shown.getHeight());

			banner.performClick();
			Intent page = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(site + "/page", page.getDataString());
			// isAdClickedV1.0 was set before this start, so this single tap already counts as one
			// click.
			assertEquals(1, clicks());

			// a picture that cannot be fetched is reported and the placeholder comes back
			System.setProperty(CommonConst.myad_pic_addr, site + "/gone.png");
			AlarmList again = start();
			AdRelated failing = new AdRelated(again, R.id.adLayout);
			failing.addAd();
			// The failing slot is taken as the last child, because addAd appends after whatever
			// this start has already put in the area.
			AdViewLayout failed = (AdViewLayout) adArea(again).getChildAt(adArea(again).getChildCount() - 1);
			failing.self_proc();
			waitFor("the failure report", () -> failed.getChildAt(0) instanceof TextView);
			// assertFalse over noneMatch means at least one "lzkjApp" log entry starts with "Ad
			// failed to load".
			assertFalse(ShadowLog.getLogsForTag("lzkjApp").stream()
					.noneMatch(log -> log.msg.startsWith("Ad failed to load")));
		} finally {
			server.stop(0);
			System.clearProperty(CommonConst.myad_pic_addr);
			System.clearProperty(CommonConst.myad_addr);
		}
	}
}

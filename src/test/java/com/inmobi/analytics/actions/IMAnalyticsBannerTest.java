/*
 * Drives IMAnalyticsBanner against a StandInServer from LibraryHost.start, which answers each
 * action request with the XML set for its slot_id and records the request's form fields. Each test
 * sets the slot's XML or failure, builds a banner whose listener appends one word per callback to
 * heard, calls loadAction and then waits on a word or a request count. Robolectric's idleFor moves
 * the main looper's clock forward to reach timed reloads.
 */
package com.inmobi.analytics.actions;

import static com.inmobi.analytics.LibraryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.inmobi.analytics.LibraryHost;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.androidsdk.IMAdView;
import com.inmobi.commons.InMobi;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IMAnalyticsBannerTest {
	/**
	 * An ad-type action for a 320 by 48 slot, used by every test here that expects a successful
	 * load.
	 */
	private static final String AD = "<response><action type=\"ad\"/><slot w=\"320\" h=\"48\"/></response>";
	private StandInServer server;
	private Activity activity;
	/**
	 * Thread-safe, so the conditions handed to waitFor can read it while callbacks append to it.
	 * JUnit builds a new test instance per method, so it starts empty in each test.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();

	private final IMAnalyticsBannerListener listener = new IMAnalyticsBannerListener() {
		public void onActionLoaded(IMAnalyticsBanner banner) {
			heard.add("loaded");
		}

		public void onActionFailed(IMAnalyticsBanner banner, IMErrorCode errorCode) {
			heard.add("failed " + errorCode);
		}

		public void onShowActionScreen(IMAnalyticsBanner banner) {
			heard.add("shown");
		}

		public void onDismissActionScreen(IMAnalyticsBanner banner) {
			heard.add("dismissed");
		}

		public void onLeaveApplication(IMAnalyticsBanner banner) {
			heard.add("left");
		}
	};

	@Before
	public void setUp() throws Exception {
		server = LibraryHost.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		InMobi.initialize(activity, "app-1");
	}

	private IMAnalyticsBanner banner(long slotId) {
		IMAnalyticsBanner banner = new IMAnalyticsBanner(activity, "app-1", slotId);
		banner.setIMAnalyticsBannerListener(listener);
		return banner;
	}

	/**
	 * Counts recorded action requests whose slot_id field equals slotId. A request without slot_id
	 * gives null, which equals never matches.
	 */
	private long requestsFor(String slotId) {
		return server.getActionRequests().stream().map((Map<String, String> r) -> r.get("slot_id"))
				.filter(slotId::equals).count();
	}

	@Test
	public void adActionShowsInAnAdViewOfItsSlotSize() throws Exception {
		server.setAction("41", AD);
		IMAnalyticsBanner banner = banner(41);
		banner.loadAction();
		waitFor(() -> heard.contains("loaded"));

		// The loaded banner's first child is expected to be the IMAdView. Its adUnit field is
		// private and has no getter, so reflection reads it.
		IMAdView adView = (IMAdView) banner.getChildAt(0);
		Field adUnit = IMAdView.class.getDeclaredField("adUnit");
		adUnit.setAccessible(true);
		assertEquals(9, adUnit.getInt(adView));
		// A 10-second interval must be refused, while the 20 seconds used in the next test is
		// accepted.
		assertThrows(IllegalArgumentException.class, () -> banner.setRefreshInterval(10));
	}

	@Test
	public void refreshIntervalDrivesTheReloads() throws Exception {
		server.setAction("42", AD);
		IMAnalyticsBanner banner = banner(42);
		banner.loadAction();
		waitFor(() -> heard.contains("loaded"));

		banner.setRefreshInterval(20);
		// Advancing the main looper by 20 seconds runs the reload timed by the interval, which
		// sends a second request for slot 42.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor(() -> heard.stream().filter("loaded"::equals).count() == 2);
		assertEquals(2, requestsFor("42"));

		banner.setRefreshInterval(IMAnalyticsBanner.REFRESH_OFF);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		// The real sleep lets a request started during the idle reach the server before counting.
		// With refresh off, the count must stay at 2.
		Thread.sleep(200);
		assertEquals(2, requestsFor("42"));
	}

	@Test
	public void failedLoadReachesTheListener() throws Exception {
		// A failing slot gets a 500 from the server, reported as NETWORK_ERROR. A custom action
		// offered to a banner is reported as NO_FILL.
		server.failSlot("43");
		banner(43).loadAction();
		waitFor(() -> heard.contains("failed NETWORK_ERROR"));

		server.setAction("44", "<response><action type=\"custom\"><![CDATA[x]]></action></response>");
		IMAnalyticsBanner banner = banner(44);
		banner.loadAction();
		waitFor(() -> heard.contains("failed NO_FILL"));
		// A second loadAction after a failure must send a fresh request, so the count for slot 44
		// reaches 2.
		banner.loadAction();
		waitFor(() -> requestsFor("44") == 2);
	}

	@Test
	public void detachedBannerStopsRefreshingUntilAttachedAgain() throws Exception {
		server.setAction("45", AD);
		IMAnalyticsBanner banner = banner(45);
		ViewGroup content = activity.findViewById(android.R.id.content);
		content.addView(banner);
		banner.loadAction();
		// Removed before the load completes, so the banner is detached when any refresh would fall
		// due. 120 idle seconds must add no request.
		content.removeView(banner);
		waitFor(() -> heard.contains("loaded"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		Thread.sleep(200);
		assertEquals(1, requestsFor("45"));

		content.addView(banner);
		// Once reattached, 60 idle seconds are enough for refreshing to resume and send the second
		// request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> requestsFor("45") == 2);
	}
}

/*
 * Drives IMAnalyticsInterstitial through loading, showing, closing, answering and pinging against
 * a StandInServer from LibraryHost.start. Helpers set a slot's action XML, build an interstitial
 * with the recording listener and a REWARD callback, load it and wait for an expected word in
 * heard. Shown screens are closed by finding and clicking the Close button in the activity's view
 * tree. Page answers are simulated by calling acceptAction and rejectAction on maWebView. Pings
 * are checked against the URLs the server records.
 */
package com.inmobi.analytics.actions;

import static com.inmobi.analytics.LibraryHost.logged;
import static com.inmobi.analytics.LibraryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.inmobi.analytics.LibraryHost;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMActionState;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMAnalyticsPingType;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.commons.InMobi;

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
public class IMAnalyticsInterstitialTest {
	/**
	 * The page body placed in CDATA. htmlActionLoadsIntoTheWebView checks that the web view
	 * received exactly this string.
	 */
	private static final String HTML = "<html><body>Five coins for you</body></html>";
	private StandInServer server;
	private Activity activity;
	private final List<String> heard = new CopyOnWriteArrayList<String>();

	private final IMAnalyticsInterstitialListener listener = new IMAnalyticsInterstitialListener() {
		public void onActionLoaded(IMAnalyticsInterstitial interstitial) {
			heard.add("loaded");
		}

		public void onActionFailed(IMAnalyticsInterstitial interstitial, IMErrorCode errorCode) {
			heard.add("failed " + errorCode);
		}

		public void onShowActionScreen(IMAnalyticsInterstitial interstitial) {
			heard.add("shown");
		}

		public void onDismissActionScreen(IMAnalyticsInterstitial interstitial) {
			heard.add("dismissed");
		}

		public void onCustomActionLoaded(IMAnalyticsInterstitial interstitial, String cDataBlock) {
			heard.add("custom " + cDataBlock);
		}

		public void onLeaveApplication(IMAnalyticsInterstitial interstitial) {
			heard.add("left");
		}
	};

	/**
	 * Registered for REWARD on every interstitial. Each answer is recorded with the response's
	 * action type and JSON, so tests can match the exact payload.
	 */
	private final IMAnalyticsCallback callback = new IMAnalyticsCallback() {
		public void onAcceptAction(IMAnalyticsActionResponse response) {
			heard.add("accepted " + response.getActionType() + " " + response.getJson());
		}

		public void onRejectAction(IMAnalyticsActionResponse response) {
			heard.add("rejected " + response.getActionType() + " " + response.getJson());
		}
	};

	@Before
	public void setUp() throws Exception {
		server = LibraryHost.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		InMobi.initialize(activity, "app-1");
	}

	/**
	 * When xml is null the server has no action for the slot and answers an empty response. Tests
	 * use this to get NO_FILL, or to show before any load.
	 */
	private IMAnalyticsInterstitial interstitial(long slotId, String xml) {
		if (xml != null) {
			server.setAction(Long.toString(slotId), xml);
		}
		IMAnalyticsInterstitial interstitial = new IMAnalyticsInterstitial(activity, "app-1", slotId);
		interstitial.setIMAnalyticsInterstitialListener(listener);
		interstitial.addIMAnalyticsCallback(IMAnalyticsAction.REWARD, callback);
		return interstitial;
	}

	/**
	 * Loads and then waits until heard holds expected, so one helper covers a plain load, a custom
	 * CDATA block or a failure word.
	 */
	private IMAnalyticsInterstitial loaded(long slotId, String xml, final String expected) throws Exception {
		IMAnalyticsInterstitial interstitial = interstitial(slotId, xml);
		interstitial.loadAction();
		waitFor(() -> heard.contains(expected));
		return interstitial;
	}

	private IMAnalyticsInterstitial shownHtml(long slotId) throws Exception {
		IMAnalyticsInterstitial interstitial = loaded(slotId, "<response><action type=\"reward\"><![CDATA["
				+ HTML + "]]></action><gs>http://goal.example/gs" + slotId + "</gs><gf>http://goal.example/gf"
				+ slotId + "</gf></response>", "loaded");
		interstitial.showAction();
		waitFor(() -> heard.contains("shown"));
		return interstitial;
	}

	/**
	 * Both the ad SDK's interstitial and the web view's interstitial controller put a Button
	 * labelled Close over the activity. Clicking it triggers the dismiss. If no such button is
	 * found, the click throws a NullPointerException.
	 */
	private void pressClose() {
		Button close = findClose((ViewGroup) activity.findViewById(android.R.id.content));
		close.performClick();
	}

	/**
	 * Depth-first search of the view tree. It returns the first Close button in child order, or
	 * null if there is none.
	 */
	private static Button findClose(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals("Close")) {
				return (Button) child;
			}
			Button inside = child instanceof ViewGroup ? findClose((ViewGroup) child) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	@Test
	public void customActionHandsItsCdataToTheApp() throws Exception {
		IMAnalyticsInterstitial interstitial = loaded(21,
				"<response><action type=\"custom\"><![CDATA[{\"coins\":5}]]></action></response>",
				"custom {\"coins\":5}");

		// A custom action is handed to the app rather than shown, so the state stays INIT instead
		// of becoming READY.
		assertEquals(IMActionState.INIT, interstitial.getActionState());
		// The last recorded request belongs to this load. The server has already URL-decoded its
		// form fields.
		Map<String, String> request = server.getActionRequests().get(server.getActionRequests().size() - 1);
		assertEquals("app-1", request.get("app_id"));
		assertEquals("21", request.get("slot_id"));
		assertEquals("reward", request.get("sa"));
		assertEquals("1.2.0", request.get("sv"));
		assertEquals(Integer.toString(activity.getResources().getDisplayMetrics().widthPixels), request.get("sw"));
		// The do field is expected to be a single 0 or 1.
		assertTrue(request.get("do").matches("[01]"));
	}

	@Test
	public void htmlActionLoadsIntoTheWebView() throws Exception {
		IMAnalyticsInterstitial interstitial = loaded(22, "<response><action type=\"vg\"><![CDATA["
				+ HTML + "]]></action></response>", "loaded");

		assertEquals(IMActionState.READY, interstitial.getActionState());
		// maWebView is reachable because the test shares the package. Robolectric's WebView shadow
		// keeps the data of the last loadDataWithBaseURL call.
		assertEquals(HTML, shadowOf(interstitial.maWebView).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void adActionShowsThroughTheAdSdk() throws Exception {
		// An ad action is shown through the ad SDK's interstitial instead of the web view. That
		// path goes through the same listener callbacks and state changes.
		IMAnalyticsInterstitial interstitial = loaded(23,
				"<response><action type=\"ad\"/><param key=\"nwid\">net-7</param></response>", "loaded");
		interstitial.showAction();
		waitFor(() -> heard.contains("shown"));
		assertEquals(IMActionState.ACTIVE, interstitial.getActionState());

		pressClose();
		waitFor(() -> heard.contains("dismissed"));
		assertEquals(IMActionState.INIT, interstitial.getActionState());
	}

	@Test
	public void htmlActionShowsAndCloses() throws Exception {
		// Showing before any load must only log the error and never reach onShowActionScreen.
		interstitial(24, null).showAction();
		assertTrue(logged("InMobiAnalyticsSDK_1.2.0", "Error opening the interstital action"));
		assertFalse(heard.contains("shown"));

		IMAnalyticsInterstitial interstitial = shownHtml(24);
		assertEquals(IMActionState.ACTIVE, interstitial.getActionState());
		// Showing places the web view inside a full-screen frame added to the activity, so it is
		// attached to the window.
		assertTrue(interstitial.maWebView.isAttachedToWindow());

		pressClose();
		waitFor(() -> heard.contains("dismissed"));
		assertEquals(IMActionState.INIT, interstitial.getActionState());
	}

	@Test
	public void acceptFromThePageReachesTheCallback() throws Exception {
		IMAnalyticsInterstitial interstitial = shownHtml(25);
		interstitial.maWebView.acceptAction("{\"choice\":\"yes\"}");

		waitFor(() -> heard.contains("accepted reward {\"choice\":\"yes\"}"));
	}

	@Test
	public void onlyTheFirstAnswerReachesTheCallback() throws Exception {
		IMAnalyticsInterstitial interstitial = shownHtml(26);
		interstitial.maWebView.rejectAction("{\"choice\":\"no\"}");
		waitFor(() -> heard.contains("rejected reward {\"choice\":\"no\"}"));

		interstitial.maWebView.acceptAction("{\"choice\":\"yes\"}");
		// Running the looper's pending tasks gives a late accept the chance to arrive before
		// counting. Exactly one answer must have reached the callback.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, heard.stream().filter(s -> s.startsWith("accepted") || s.startsWith("rejected")).count());
	}

	@Test
	public void acceptedHtmlActionSendsTheGoalPing() throws Exception {
		IMAnalyticsInterstitial interstitial = shownHtml(27);
		interstitial.maWebView.acceptAction("{}");
		waitFor(() -> heard.contains("accepted reward {}"));

		// After acceptance, registering GOAL_SUCCESS must request the gs URL. The server files
		// that request as a ping because its path is neither the event path nor the action path.
		interstitial.registerPing(IMAnalyticsPingType.GOAL_SUCCESS);
		waitFor(() -> server.getPings().contains("http://goal.example/gs27"));
	}

	@Test
	public void customActionPingsEachUrl() throws Exception {
		// The XML escapes & as &amp;, so the pinged URL must contain a plain &, as in i28?a=1&b=2.
		IMAnalyticsInterstitial interstitial = loaded(28, "<response><action type=\"custom\"><![CDATA[x]]></action>"
				+ "<i>http://goal.example/i28?a=1&amp;b=2</i><c>http://goal.example/c28</c>"
				+ "<gs>http://goal.example/gs28</gs><gf>http://goal.example/gf28</gf></response>", "custom x");
		// Registering every ping type must request the i, c, gs and gf URLs. containsAll ignores
		// order and any extra pings.
		for (IMAnalyticsPingType type : IMAnalyticsPingType.values()) {
			interstitial.registerPing(type);
		}

		waitFor(() -> server.getPings().containsAll(List.of("http://goal.example/i28?a=1&b=2",
				"http://goal.example/c28", "http://goal.example/gs28", "http://goal.example/gf28")));
	}

	@Test
	public void loadFailuresReachTheListener() throws Exception {
		// Slot 31 has no action in its response, giving NO_FILL. Slot 32 is set to fail with a
		// 500, giving NETWORK_ERROR.
		loaded(31, null, "failed NO_FILL");

		server.failSlot("32");
		loaded(32, null, "failed NETWORK_ERROR");

		IMAnalyticsInterstitial interstitial = interstitial(33, null);
		interstitial.loadAction();
		// The second call arrives while the first download is still pending, so it is refused with
		// ACTION_DOWNLOAD_IN_PROGRESS.
		interstitial.loadAction();
		waitFor(() -> heard.contains("failed ACTION_DOWNLOAD_IN_PROGRESS"));

		// A vg action without CDATA has no page to load, and the interstitial is expected to
		// settle in INIT.
		IMAnalyticsInterstitial nothingToShow = interstitial(34, "<response><action type=\"vg\"/></response>");
		nothingToShow.loadAction();
		waitFor(() -> nothingToShow.getActionState() == IMActionState.INIT);
	}
}

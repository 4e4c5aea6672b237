/*
 * Checks the analytics library end to end under Robolectric. Each test starts from the state
 * LibraryHost.start resets, drives InMobiAnalytics from a bare activity and reads what the server
 * received. Helpers poll the main looper until the session id is stored, or until a session's
 * uploaded events end with a given type, since uploads come only once per upload interval.
 * Assertions compare the event types in order and their short JSON keys, or look for the library's
 * log lines.
 */
package com.inmobi.analytics;

import static com.inmobi.analytics.LibraryHost.logged;
import static com.inmobi.analytics.LibraryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.inmobi.analytics.db.AnalyticsDatabaseManager;
import com.inmobi.analytics.db.AnalyticsEvents;
import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.analytics.util.SessionInfo;
import com.inmobi.commons.InMobi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InMobiAnalyticsTest {
	/**
	 * This is the library's log tag, and logged() searches both messages and thrown messages under
	 * it.
	 */
	private static final String TAG = "InMobiAnalyticsSDK_1.2.0";
	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = LibraryHost.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Every test runs with app id "app-1", and the test that needs a null id initializes again
		// itself.
		InMobi.initialize(activity, "app-1");
	}

	private String startSession() throws Exception {
		InMobiAnalytics.startSession(activity);
		final Context context = activity.getApplicationContext();
		// The session id may be stored only after the main looper runs, so it is polled for.
		waitFor(() -> SessionInfo.getSessionId(context) != null);
		return SessionInfo.getSessionId(context);
	}

	// The session objects of that id in every accepted upload
	private List<JSONObject> uploadedSessions(String sessionId) throws Exception {
		List<JSONObject> sessions = new ArrayList<JSONObject>();
		for (String upload : server.getUploads()) {
			if (!upload.contains(sessionId)) {
				continue;
			}
			JSONArray array = new JSONArray(upload);
			for (int i = 0; i < array.length(); i++) {
				// Each array element pairs a "session" object, whose "ss" is the session id, with
				// its "events" array.
				if (array.getJSONObject(i).getJSONObject("session").getString("ss").equals(sessionId)) {
					sessions.add(array.getJSONObject(i));
				}
			}
		}
		return sessions;
	}

	// Waits until the session's uploaded events end with one of that type, and gives them all
	private List<JSONObject> uploadedEvents(final String sessionId, final String lastType) throws Exception {
		final List<JSONObject> events = new ArrayList<JSONObject>();
		waitFor(() -> {
			// The condition reruns on every poll, so the list is rebuilt from scratch to keep
			// events from piling up.
			events.clear();
			for (JSONObject session : uploadedSessions(sessionId)) {
				JSONArray array = session.getJSONArray("events");
				for (int i = 0; i < array.length(); i++) {
					events.add(array.getJSONObject(i));
				}
			}
			// With events ss then es, the wait ends once the last uploaded one is "es". An empty
			// list never ends it.
			return !events.isEmpty() && events.get(events.size() - 1).getString("t").equals(lastType);
		});
		return events;
	}

	private static String types(List<JSONObject> events) throws Exception {
		StringBuilder types = new StringBuilder();
		for (JSONObject event : events) {
			types.append(event.getString("t")).append(' ');
		}
		return types.toString().trim();
	}

	@Test
	public void startSessionSendsOneSessionStart() throws Exception {
		InMobiAnalytics.startSession(activity, Collections.singletonMap("source", "ad"));
		final Context context = activity.getApplicationContext();
		waitFor(() -> SessionInfo.getSessionId(context) != null);
		String sessionId = SessionInfo.getSessionId(context);
		// A second start while the session runs must not add another "ss", so the expected types
		// are only ss and es.
		InMobiAnalytics.startSession(activity);
		InMobiAnalytics.endSession();

		List<JSONObject> events = uploadedEvents(sessionId, "es");
		assertEquals("ss es", types(events));
		assertEquals("ad", events.get(0).getJSONObject("am").getString("source"));
		JSONObject session = uploadedSessions(sessionId).get(0).getJSONObject("session");
		// The session start "sts" must equal the first event's timestamp and, on a first session,
		// the first time "ft".
		assertEquals(session.getLong("sts"), events.get(0).getLong("ts"));
		assertEquals(session.getLong("sts"), session.getLong("ft"));
		assertEquals(activity.getPackageName(), session.getString("a"));
		assertEquals("android", session.getString("p"));
	}

	@Test
	public void eventsWithoutSessionOrAppIdAreLoggedAndDropped() throws Exception {
		// Before any session, the event is refused with the START_SESSION_NOT_CALLED message.
		InMobiAnalytics.trackCustomEvent("early");
		assertTrue(logged(TAG, InMobiAnalytics.START_SESSION_NOT_CALLED));

		// A null app id makes startSession fail, so no session id is stored and the custom event
		// is refused.
		InMobi.initialize(activity, null);
		InMobiAnalytics.startSession(activity);
		assertTrue(logged(TAG, "appid cannot be null or empty"));
		InMobiAnalytics.trackCustomEvent("no session");
		waitFor(() -> logged(TAG, "Please call startSession before calling trackCustomEvent"));
		assertNull(SessionInfo.getSessionId(activity));
	}

	@Test
	public void endSessionSendsSessionEndAndRefusesLaterEvents() throws Exception {
		String sessionId = startSession();
		InMobiAnalytics.endSession(Collections.singletonMap("reason", "quit"));
		// After the session end, a section begin is refused and logged, so the uploads hold only
		// ss and es.
		InMobiAnalytics.beginSection(1, "after end");

		waitFor(() -> logged(TAG, "Please call startSession before calling levelBegin"));
		List<JSONObject> events = uploadedEvents(sessionId, "es");
		assertEquals("ss es", types(events));
		assertEquals("quit", events.get(1).getJSONObject("am").getString("reason"));
		assertNull(SessionInfo.getSessionId(activity));
	}

	@Test
	public void sectionsSendBeginAndEnd() throws Exception {
		String sessionId = startSession();
		// A null section name is refused. The name with quotes and a backslash must come back
		// unchanged from the JSON.
		InMobiAnalytics.beginSection(4, null);
		assertTrue(logged(TAG, "arguments cannot be null"));
		InMobiAnalytics.beginSection(3, "Level \"3\" \\ hard", Collections.singletonMap("mode", "hard"));
		// A blank name at the end is left out, so the end event has no "ln", and its status "ls"
		// is 1.
		InMobiAnalytics.endSection(3, "  ");

		List<JSONObject> events = uploadedEvents(sessionId, "le");
		assertEquals("ss lb le", types(events));
		JSONObject begin = events.get(1), end = events.get(2);
		assertEquals(3, begin.getInt("ld"));
		assertEquals("Level \"3\" \\ hard", begin.getString("ln"));
		assertEquals("hard", begin.getJSONObject("am").getString("mode"));
		assertEquals(3, end.getInt("ld"));
		assertFalse(end.has("ln"));
		assertEquals(1, end.getInt("ls"));
	}

	@Test
	public void itemsSendAcquireConsumeAndExchange() throws Exception {
		String sessionId = startSession();
		// Item types go out as ordinal plus one: consumable 1, durable 2, personalization 3. The
		// last int argument is sent as "ld", here 50.
		InMobiAnalytics.acquireItem("sword", IMItemType.DURABLE, 2, 4.99, "gold", 50, null);
		// Negative counts, -1 here and in the next call, and a null name are refused, so only the
		// later valid calls reach the upload.
		InMobiAnalytics.consumeItem("potion", IMItemType.CONSUMABLE, -1, 5, null);
		InMobiAnalytics.exchangeItem("gem", IMItemType.PERSONALIZATION, 3, "shield", IMItemType.DURABLE, 40, -1, null);
		assertTrue(logged(TAG, "arguments cannot be negative"));
		InMobiAnalytics.consumeItem(null, IMItemType.CONSUMABLE, 1, 5, null);
		assertTrue(logged(TAG, "arguments cannot be null or empty"));
		InMobiAnalytics.consumeItem("potion", IMItemType.CONSUMABLE, 1, 5, null);
		InMobiAnalytics.exchangeItem("gem", IMItemType.PERSONALIZATION, 3, "shield", IMItemType.DURABLE, 40, 1, null);

		List<JSONObject> events = uploadedEvents(sessionId, "ei");
		assertEquals("ss ai ci ei", types(events));
		JSONObject acquire = events.get(1), consume = events.get(2), exchange = events.get(3);
		assertEquals("sword", acquire.getString("in"));
		assertEquals(2, acquire.getInt("it"));
		assertEquals(2, acquire.getInt("ic"));
		assertEquals(4.99, acquire.getDouble("ca"), 0);
		assertEquals("gold", acquire.getString("ct"));
		assertEquals(50, acquire.getInt("ld"));
		assertEquals("potion", consume.getString("in"));
		assertEquals(1, consume.getInt("ic"));
		assertEquals(5, consume.getInt("ld"));
		assertEquals("gem", exchange.getString("icn"));
		assertEquals(3, exchange.getInt("ict"));
		assertEquals(3, exchange.getInt("icc"));
		assertEquals("shield", exchange.getString("ian"));
		assertEquals(2, exchange.getInt("iat"));
		assertEquals(1, exchange.getInt("iac"));
		assertEquals(40, exchange.getInt("ld"));
	}

	@Test
	public void customEventSendsNameAndAttributes() throws Exception {
		String sessionId = startSession();
		// A name of only a space counts as empty and is refused.
		InMobiAnalytics.trackCustomEvent(" ");
		assertTrue(logged(TAG, "arguments cannot be null or empty"));
		InMobiAnalytics.trackCustomEvent("shared", Collections.singletonMap("to", "mail"));

		List<JSONObject> events = uploadedEvents(sessionId, "ce");
		assertEquals("ss ce", types(events));
		assertEquals("shared", events.get(1).getString("en"));
		assertEquals("mail", events.get(1).getJSONObject("am").getString("to"));
	}

	@Test
	public void uploadDeletesTheRowsOnceAccepted() throws Exception {
		String sessionId = startSession();
		InMobiAnalytics.trackCustomEvent("sent");

		uploadedEvents(sessionId, "ce");
		// A 200 answer makes the uploader delete the sent rows, so the table empties.
		waitFor(() -> AnalyticsDatabaseManager.getInstance().getEvents().isEmpty());
		JSONObject session = uploadedSessions(sessionId).get(0).getJSONObject("session");
		assertEquals("1.2.0", session.getString("sv"));
		assertFalse(session.getString("uid").isEmpty());
	}

	@Test
	public void uploadAnsweredWithAnErrorKeepsTheRows() throws Exception {
		// The server is shared by all tests, so failing uploads is undone in finally.
		server.failUploads(true);
		try {
			startSession();
			InMobiAnalytics.trackCustomEvent("refused");

			waitFor(() -> server.getUploads().toString().contains("refused"));
			// This gives the upload thread time to act on the refused answer before the rows are
			// read.
			Thread.sleep(500);
			List<AnalyticsEvents> rows = AnalyticsDatabaseManager.getInstance().getEvents();
			// After a refused upload the rows stay in the table, with the newest last because
			// getEvents orders by id.
			assertEquals("refused", rows.get(rows.size() - 1).getEventCustomName());
		} finally {
			server.failUploads(false);
		}
	}

	@Test
	public void reportCustomGoalReachesTheTracker() {
		InMobiAnalytics.reportCustomGoal("signed_up");
		// The goal is expected in the log under the "IMAdTracker" tag, not the analytics tag.
		assertTrue(logged("IMAdTracker", "Custom goal signed_up"));
	}
}

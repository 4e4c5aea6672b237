/*
 * Checks that AnalyticsPayloadBuilder groups stored events by runs of a session. Consecutive
 * events with the same session id share one JSON object, while the same id appearing again after
 * another session starts a new object.
 */
package com.inmobi.analytics.net;

import static org.junit.Assert.assertEquals;

import com.inmobi.analytics.LibraryHost;
import com.inmobi.analytics.db.AnalyticsEvents;
import com.inmobi.analytics.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPayloadBuilderTest {

	@Test
	public void eachRunOfASessionBecomesOneObject() throws Exception {
		LibraryHost.start();
		List<AnalyticsEvents> events = new ArrayList<AnalyticsEvents>();
		// The sessions A, A, B, A form three runs: [A, A], [B] and [A]. That gives three objects
		// holding two, one and one events, while the table id list still holds all four events.
		for (String sessionId : new String[] { "A", "A", "B", "A" }) {
			AnalyticsEvents event = new AnalyticsEvents("ce");
			event.setEventSessionId(sessionId);
			event.setEventSessionTimeStamp("100");
			events.add(event);
		}

		AnalyticsPayload payload = new AnalyticsPayloadBuilder().getPayloadList(events,
				AnalyticsUtils.getContext());
		JSONArray sessions = new JSONArray(payload.getCompletePayload());
		assertEquals(3, sessions.length());
		assertEquals("A", sessions.getJSONObject(0).getJSONObject("session").getString("ss"));
		assertEquals(2, sessions.getJSONObject(0).getJSONArray("events").length());
		assertEquals("B", sessions.getJSONObject(1).getJSONObject("session").getString("ss"));
		assertEquals("A", sessions.getJSONObject(2).getJSONObject("session").getString("ss"));
		assertEquals(4, payload.getTableIdList().size());
	}
}

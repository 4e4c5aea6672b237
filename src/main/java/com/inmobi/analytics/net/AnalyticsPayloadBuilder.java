/*
 * Turns a list of stored analytics events into one JSON array string for upload, along with the
 * table ids of every event it used. getPayloadList walks the events in order and cuts them into
 * runs of adjacent events that share a session id. For each run, buildEventsPayload writes the
 * "events" array, buildSessionJson writes a "session" object from the context and device, and
 * wrapWithSession joins the two into one object. joinPayloads then joins these objects into the
 * final array. Events of one session that are not adjacent in the input end up in separate session
 * objects.
 */
package com.inmobi.analytics.net;

import android.content.Context;
import android.os.Build;

import com.inmobi.analytics.db.AnalyticsEvents;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.analytics.util.SessionInfo;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.commons.internal.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds the upload JSON by hand with StringBuilder. Keys are short codes, and string values that
 * an app or a user names are written with JSONObject.quote, so that quotes and backslashes in them
 * are escaped.
 */
public class AnalyticsPayloadBuilder {

	// groups consecutive events by session id and returns a single
	// AnalyticsPayload holding the complete JSON array of all sessions and
	// the table IDs of all the events that were included
	public AnalyticsPayload getPayloadList(List<AnalyticsEvents> events,
			Context context) {

		Log.debug("AnalyticsSDK_1.2.0", "PayloadBuilder->getPayloadList:");

		// payloads gets one wrapped object per run, while tableIdList gathers the ids of all runs
		// in input order for the single payload that is returned.
		List<AnalyticsPayload> payloads = new ArrayList<AnalyticsPayload>();
		ArrayList<Long> tableIdList = new ArrayList<Long>();
		AnalyticsEvents currentEvent = null;

		// These hold the values of the last event added to the buffer, so after the do-while they
		// describe the run just closed; the "sts" value comes from the run's last event.
		String sessionId = "";
		String sessionTimeStamp = "";

		int eventsSize = events.size();
		String currentSessionId;

		List<AnalyticsEvents> eventBuffer = new ArrayList<AnalyticsEvents>();

		// With an empty list currentEvent stays null and the loop body never runs, so the result
		// has an empty id list and a null complete payload.
		if (eventsSize > 0)
			currentEvent = events.get(0);
		// There is no increment here. The inner loop advances i and leaves currentEvent on
		// the first event of the next run.
		for (int i = 0; i < eventsSize;) {
			currentSessionId = currentEvent.getEventSessionId();
			// Example with session ids A, A, B: the first pass adds events 0 and 1, reads B at i=2
			// and stops; the second pass adds event 2, reaches i=3 and stops, and the outer loop
			// ends with two session objects.
			do {
				eventBuffer.add(currentEvent);
				tableIdList.add(currentEvent.getEventTableId());
				sessionId = currentSessionId;
				sessionTimeStamp = currentEvent
						.getEventSessionTimeStamp();
				i++;
				if (i < eventsSize) {
					currentEvent = events.get(i);
					// currentEvent is left pointing at the next event, so the next outer pass
					// starts from it without reading index i again.
					currentSessionId = currentEvent.getEventSessionId();
				} else
					currentSessionId = "";
			} while(currentSessionId.equals(sessionId));
			
			AnalyticsPayload eventsPayload = buildEventsPayload(eventBuffer);
			payloads.add(wrapWithSession(buildSessionJson(sessionId, 
					sessionTimeStamp, context), eventsPayload));
			// The buffer is reused for every run; clearing it after the build is harmless because
			// buildEventsPayload has already turned the events into a string and its own id list.
			eventBuffer.clear();
		}
		
		String completePayload = joinPayloads(payloads);
		
		// The events JSON is null here; only the complete payload string and the combined id list
		// are carried.
		AnalyticsPayload payloadWithTableIdList = new AnalyticsPayload(null, tableIdList);
		payloadWithTableIdList.setCompletePayload(completePayload);
		return payloadWithTableIdList;
	}

	/**
	 * Returns null instead of "[]" when there are no payloads, because i is still 0; two payloads
	 * give "[{...},{...}]".
	 */
	private String joinPayloads(List<AnalyticsPayload> payloads) {
		StringBuilder payloadStringBuilder = new StringBuilder();
		payloadStringBuilder.append("[");
		int i = 0;
		for (int length = payloads.size(); i < length; i++) {
			if (i > 0) {
				payloadStringBuilder.append(",");
			}
			payloadStringBuilder.append(payloads.get(i).getCompletePayload());
		}
		payloadStringBuilder.append("]");
		return (i > 0) ? payloadStringBuilder.toString() : null;
	}

	// each session JSON is enclosed within {}: -
	// session: {...}
	private AnalyticsPayload wrapWithSession(String sessionJson,
			AnalyticsPayload eventsPayload) {
		// Produces {"session":{...},"events":[...]} and stores it on the events payload itself,
		// which keeps that run's table ids with the finished text.
		StringBuilder sessionWrapperBuilder = new StringBuilder();
		sessionWrapperBuilder.append("{");
		sessionWrapperBuilder.append(sessionJson);
		sessionWrapperBuilder.append(",");
		sessionWrapperBuilder.append(eventsPayload.getEventsJson());
		sessionWrapperBuilder.append("}");
		eventsPayload.setCompletePayload(sessionWrapperBuilder.toString());
		return eventsPayload;
	}

	/*
	 * session: first time, uid, app package name, app name, app version,
	 * os platform, os version, connection type, device brand, device model,
	 * session id, sts, sdk version, country iso
	 */
	private String buildSessionJson(String sessionId, String sessionTimeStamp,
			Context context) {
		// Each getter is called twice, once for the null check and once to append, so a value is
		// written only if both calls return one.
		StringBuilder sessionBuilder = new StringBuilder();
		sessionBuilder.append("\"session\":{");

		// Every field starts with a comma, so any of them can be left out when its value is null;
		// the comma after the opening brace is dropped at the end.
		if (!SessionInfo.isUpdatedFromOldSDK(context)) {
			// "ft" is written only when SessionInfo.isUpdatedFromOldSDK returns false, and its
			// value goes in unquoted as a raw JSON value.
			sessionBuilder.append(",");
			sessionBuilder.append("\"ft\":");
			sessionBuilder.append(SessionInfo.getFirstTime());
		}
		
		if (AnalyticsUtils.getUDID(context) != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"uid\":");
			sessionBuilder.append("\"");
			sessionBuilder.append(AnalyticsUtils.getUDID(context));
			sessionBuilder.append("\"");
		}

		if (context.getPackageName() != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"a\":");
			sessionBuilder.append("\"");
			sessionBuilder.append(context.getPackageName());
			sessionBuilder.append("\"");
		}

		if (AnalyticsUtils.getApplicationName(context) != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"an\":");
			sessionBuilder.append(JSONObject.quote(AnalyticsUtils.getApplicationName(context)));
		}

		if (AnalyticsUtils.getAppVersion(context) != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"av\":");
			sessionBuilder.append(JSONObject.quote(AnalyticsUtils.getAppVersion(context)));
		}

		sessionBuilder.append(",");
		sessionBuilder.append("\"p\":");
		sessionBuilder.append("\"");
		sessionBuilder.append("android");
		sessionBuilder.append("\"");

		if (Build.VERSION.RELEASE != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"pv\":");
			sessionBuilder.append("\"");
			sessionBuilder.append(Build.VERSION.RELEASE);
			sessionBuilder.append("\"");
		}

		if (InternalSDKUtil.getConnectivityType(context) != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"ca\":");
			sessionBuilder.append("\"");
			sessionBuilder.append(InternalSDKUtil.getConnectivityType(context));
			sessionBuilder.append("\"");
		}

		if (Build.MANUFACTURER != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"ma\":");
			sessionBuilder.append("\"");
			sessionBuilder.append(Build.MANUFACTURER);
			sessionBuilder.append("\"");
		}

		if (Build.MODEL != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"mo\":");
			sessionBuilder.append("\"");
			sessionBuilder.append(Build.MODEL);
			sessionBuilder.append("\"");
		}

		sessionBuilder.append(",");
		sessionBuilder.append("\"ss\":");
		sessionBuilder.append("\"");
		sessionBuilder.append(sessionId);
		sessionBuilder.append("\"");

		sessionBuilder.append(",");
		sessionBuilder.append("\"sts\":");
		// "sts" is appended without quotes, so the stored session timestamp string must already be
		// a valid JSON number.
		sessionBuilder.append(sessionTimeStamp);

		sessionBuilder.append(",");
		sessionBuilder.append("\"sv\":");
		sessionBuilder.append("\"");
		sessionBuilder.append("1.2.0");
		sessionBuilder.append("\"");

		if (AnalyticsUtils.getCountryISO(context) != null) {
			sessionBuilder.append(",");
			sessionBuilder.append("\"co\":");
			sessionBuilder.append("\"");
			sessionBuilder.append(AnalyticsUtils.getCountryISO(context));
			sessionBuilder.append("\"");
		}

		sessionBuilder.append("}");
		// "p" is always written, so a comma follows the opening brace
		sessionBuilder.deleteCharAt("\"session\":{".length());
		return sessionBuilder.toString();
	}

	/**
	 * Returns only an "events":[...] fragment, not a whole object, together with the table ids of
	 * just these events; wrapWithSession supplies the braces.
	 */
	private AnalyticsPayload buildEventsPayload(List<AnalyticsEvents> events) {
		
		int eventsSize = events.size();
		// eventCount starts at 1 and rises each time a comma is written, so a comma follows every
		// object but the last; with 3 events, commas come after the first and second.
		int eventCount = 1;
		StringBuilder eventsPayloadBuilder = new StringBuilder();
		
		ArrayList<Long> tableIdList = new ArrayList<Long>();
		
		eventsPayloadBuilder.append("\"events\":[");
		
		for (AnalyticsEvents analyticsEvents : events) {
			
			tableIdList.add(analyticsEvents.getEventTableId());
			
			eventsPayloadBuilder.append("{");

			// "t" is the first field and has no leading comma; every later field starts with one.
			if (analyticsEvents.getEventType() != null) {
				eventsPayloadBuilder.append("\"t\":");
				eventsPayloadBuilder.append("\"");
				eventsPayloadBuilder.append(analyticsEvents.getEventType());
				eventsPayloadBuilder.append("\"");
			}

			// Timestamps, ids, counts, amounts and types are appended raw, unquoted, as the stored
			// values stand.
			if (analyticsEvents.getEventTimeStamp() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ts\":");
				eventsPayloadBuilder
						.append(analyticsEvents.getEventTimeStamp());
			}

			if (analyticsEvents.getEventLevelId() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ld\":");
				eventsPayloadBuilder.append(analyticsEvents.getEventLevelId());
			}

			// The attribute map string goes in as is, so it must already be JSON text.
			if (analyticsEvents.getEventAttributeMap() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"am\":");
				eventsPayloadBuilder.append(analyticsEvents
								.getEventAttributeMap());
			}

			if (analyticsEvents.getEventLevelStatus() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ls\":");
				eventsPayloadBuilder.append(analyticsEvents
								.getEventLevelStatus());
			}

			if (analyticsEvents.getEventLevelName() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ln\":");
				// Only the names and currency type (ln, in, ct, icn, ian, en) pass through
				// JSONObject.quote.
				eventsPayloadBuilder.append(JSONObject.quote(analyticsEvents.getEventLevelName()));
			}

			if (analyticsEvents.getEventItemName() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"in\":");
				eventsPayloadBuilder.append(JSONObject.quote(analyticsEvents.getEventItemName()));
			}

			if (analyticsEvents.getEventItemType() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"it\":");
				eventsPayloadBuilder
						.append(analyticsEvents.getEventItemType());
			}

			if (analyticsEvents.getEventItemAmount() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ic\":");
				eventsPayloadBuilder.append(analyticsEvents
						.getEventItemAmount());
			}

			if (analyticsEvents.getEventDollarAmount() != null) {
				eventsPayloadBuilder.append(",");
				// This "ca" sits inside an event object, so it does not clash with the session's
				// connectivity "ca".
				eventsPayloadBuilder.append("\"ca\":");
				eventsPayloadBuilder.append(analyticsEvents
						.getEventDollarAmount());
			}

			if (analyticsEvents.getEventCurrencyType() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ct\":");
				eventsPayloadBuilder.append(JSONObject.quote(analyticsEvents.getEventCurrencyType()));
			}

			if (analyticsEvents.getEventConsumeName() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"icn\":");
				eventsPayloadBuilder.append(JSONObject.quote(analyticsEvents.getEventConsumeName()));
			}

			if (analyticsEvents.getEventConsumeType() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ict\":");
				eventsPayloadBuilder.append(analyticsEvents
						.getEventConsumeType());
			}

			if (analyticsEvents.getEventConsumeAmount() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"icc\":");
				eventsPayloadBuilder.append(analyticsEvents
						.getEventConsumeAmount());
			}

			if (analyticsEvents.getEventAcquireName() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ian\":");
				eventsPayloadBuilder.append(JSONObject.quote(analyticsEvents.getEventAcquireName()));
			}

			if (analyticsEvents.getEventAcquireType() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"iat\":");
				eventsPayloadBuilder.append(analyticsEvents
						.getEventAcquireType());
			}

			if (analyticsEvents.getEventAcquireAmount() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"iac\":");
				eventsPayloadBuilder.append(analyticsEvents
						.getEventAcquireAmount());
			}

			if (analyticsEvents.getEventTimeTaken() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"tt\":");
				eventsPayloadBuilder.append(analyticsEvents.getEventTimeTaken());
			}

			
			if (analyticsEvents.getEventAttemptCount() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"ac\":");
				eventsPayloadBuilder.append(analyticsEvents.getEventAttemptCount());
			}
			

			if (analyticsEvents.getEventAttemptTime() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"at\":");
				eventsPayloadBuilder.append(analyticsEvents.getEventAttemptTime());
			}

			if (analyticsEvents.getEventCustomName() != null) {
				eventsPayloadBuilder.append(",");
				eventsPayloadBuilder.append("\"en\":");
				eventsPayloadBuilder.append(JSONObject.quote(analyticsEvents.getEventCustomName()));
			}
			
			eventsPayloadBuilder.append("}");
			
			if (eventCount < eventsSize) {
				eventCount++;
				eventsPayloadBuilder.append(",");
			}
		}
		
		eventsPayloadBuilder.append("]");
		String eventsString = eventsPayloadBuilder.toString();
		return new AnalyticsPayload(eventsString, tableIdList);
	}

}

/*
 * Queues deferred analytics calls and replays them on a background thread, turning each one into
 * an event record that the database manager stores. Callers append AnalyticsFunctions items with
 * the inherited Vector methods and then call processFunctions. The worker removes items from the
 * head in arrival order and dispatches on the function name. Session state lives in SessionInfo: a
 * session start creates the session id, every other kind needs one to exist, and session end
 * clears it.
 */
package com.inmobi.analytics.db;

import android.content.Context;
import android.util.Log;

import com.inmobi.analytics.db.AnalyticsFunctions.FunctionName;
import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.analytics.events.AnalyticsEvents.IMSectionStatus;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.analytics.util.SessionInfo;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends Vector, so add, remove and isEmpty are synchronized on this one shared instance, which
 * is both the queue and its consumer.
 */
public class AnalyticsEventsQueue extends Vector <AnalyticsFunctions>{
	
	private static final long serialVersionUID = -1291938489149189478L;

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static AnalyticsEventsQueue instance;
	
	/**
	 * True while a drain thread is running. processFunctions sets it and the overridden isEmpty
	 * clears it once the thread finds no work, so a second thread is not started while one is
	 * draining.
	 */
	private AtomicBoolean processing;
	
	private AnalyticsEventsQueue(){
		processing = new AtomicBoolean(false);		
	}
	
	/**
	 * Static synchronized, so two threads making the first call at once cannot create two queues.
	 */
	public synchronized static AnalyticsEventsQueue getInstance() {
		if (instance == null) {
			instance = new AnalyticsEventsQueue();
		}
		return instance;
	}
	
	/**
	 * Store failures are logged as warnings and dropped, so one bad record does not end the drain
	 * loop or lose the items queued after it.
	 */
	private void insertEvent(AnalyticsEvents event) {
		try {
			AnalyticsDatabaseManager.getInstance().insertEvents(event);
		} catch (Exception e) {
			Log.w("InMobiAnalyticsSDK_1.2.0", e);
		}
	}
	
	/**
	 * Does nothing if a drain is already running. Items added in the meantime are still handled,
	 * because the running loop keeps going until it sees an empty queue.
	 */
	public synchronized void processFunctions() {
		if (!processing.get()) {
			processing.set(true);
			new Thread() {

				@Override
				public void run() {
					// This isEmpty is the override below. Once it returns true it has already
					// cleared processing, so the next processFunctions call starts a fresh thread.
					while (!isEmpty()) {
						// Taking index 0 keeps calls in arrival order. A session start queued
						// before a level begin is stored first, so the level begin finds a session
						// id.
						AnalyticsFunctions fn = remove(0);
						dispatchFunction(fn);
					}
				}

			}.start();
		}
	}
	
	@Override
	public synchronized boolean isEmpty() {
		boolean empty = super.isEmpty();
		if (empty) {
			processing.set(false);
		}
		return empty;
	}
	
	/**
	 * Each of the eight names has a branch. A null name matches none, and the item is dropped
	 * without a record. The level-end branch passes a null status.
	 */
	private void dispatchFunction(AnalyticsFunctions fn) {
		if(fn.getFname() == FunctionName.SS) {
 			startSession(AnalyticsUtils.getContext(), fn.getAppid(), fn.getAm());
 		} else if (fn.getFname() == FunctionName.ES) {
 			endSession(AnalyticsUtils.getContext(), fn.getAm());
 		} else if (fn.getFname() == FunctionName.LB) {
 			beginLevel(AnalyticsUtils.getContext(), fn.getLevelid(), fn.getLevelName(), fn.getAm());
 		} else if (fn.getFname() == FunctionName.LE) {
 			endLevel(AnalyticsUtils.getContext(), fn.getLevelid(), fn.getLevelName(), null, fn.getAm());
 		} else if (fn.getFname() == FunctionName.AI) {
 			acquireItem(AnalyticsUtils.getContext(), fn.getItemName(), fn.getItemType(), fn.getItemCount(), 
 					fn.getCurrencyAmount(), fn.getCurrencyType(), fn.getLevelid(), fn.getAm());
 		} else if (fn.getFname() == FunctionName.CI) {
 			consumeItem(AnalyticsUtils.getContext(), fn.getItemName(), fn.getItemType(), fn.getItemCount(),
 					fn.getLevelid(), fn.getAm());
 		} else if (fn.getFname() == FunctionName.EI) {
 			exchangeItem(AnalyticsUtils.getContext(), fn.getConsumeName(), fn.getConsumeType(), fn.getConsumeCount(),
 					fn.getAcquireName(), fn.getAcquireType(), fn.getAcquireCount(), fn.getLevelid(), fn.getAm());
 		} else if (fn.getFname() == FunctionName.CE) {
 			trackCustomEvent(AnalyticsUtils.getContext(), fn.getEventName(), fn.getAm());
 		}
	}
	
	/**
	 * Does nothing while a session id exists, so a repeated start neither resets the session nor
	 * writes a second "ss" record. Both timestamps take the stored session time, not the current
	 * clock.
	 */
	private void startSession(Context context, String appId, Map<String, String> attributeMap) {
		if(SessionInfo.getSessionId(context) == null) {
			SessionInfo.storeAppId(context, appId);
			SessionInfo.storeSessionId(context);
			SessionInfo.storeFirstTime(context);
			AnalyticsEvents event = new AnalyticsEvents("ss");
			if (attributeMap != null)
				event.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
			event.setEventSessionId(SessionInfo.getSessionId(context));
			event.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			event.setEventTimeStamp(SessionInfo.getSessionTime(context));
			insertEvent(event);
		}
	}
	
	/**
	 * The session id and time are copied into the event before removeSessionId runs; moving that
	 * removal earlier would leave them null. Event time is whole seconds, e.g. 1234567 ms becomes
	 * "1234".
	 */
	private void endSession(Context context, Map<String, String> attributeMap) {
		if(SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents event = new AnalyticsEvents("es");
			event.setEventSessionId(SessionInfo.getSessionId(context));
			event.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			event.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			SessionInfo.removeSessionId(context);
			if (attributeMap != null)
				event.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
			insertEvent(event);
		}
	}
	
	/**
	 * Without an open session nothing is stored; only a debug log with a stack trace is written.
	 */
	private void beginLevel(Context context, int levelId, String levelName, Map<String, String> attributeMap) {
		if(SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents event = new AnalyticsEvents("lb");
			event.setEventLevelId(Integer.toString(levelId));
			event.setEventLevelName(levelName);
			if (attributeMap != null)
				event.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
			event.setEventSessionId(SessionInfo.getSessionId(context));
			event.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			event.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			insertEvent(event);
		} else {
			logError("Please call startSession before calling levelBegin");
		}
	}
	
	/**
	 * The level status field is always written as "1".
	 */
	private void endLevel(Context context, int levelId, String levelName, IMSectionStatus status, 
			Map<String, String> attributeMap) {
		if(SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents event = new AnalyticsEvents("le");
			event.setEventLevelId(Integer.toString(levelId));
			event.setEventLevelName(levelName);
			if (attributeMap != null)
				event.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
			event.setEventLevelStatus("1");
			event.setEventSessionId(SessionInfo.getSessionId(context));
			event.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			event.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			insertEvent(event);
		} else {
			logError("Please call startSession before calling levelEnd");
		}
	}
	
	/**
	 * Numbers are stored as strings: an itemCount of 3 becomes "3", and a currencyAmount of 5
	 * becomes "5.0" through Double.toString.
	 */
	private void acquireItem(Context context, String itemName, IMItemType itemType, int itemCount,
			double currencyAmount, String currencyType, int levelId, Map<String, String> attributeMap) {
		if(SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents event = new AnalyticsEvents("ai");
			event.setEventItemName(itemName);
			event.setEventItemType(AnalyticsUtils.convertItemType(itemType));
			event.setEventItemAmount(Integer.toString(itemCount));
			event.setEventDollarAmount(Double.toString(currencyAmount));
			event.setEventCurrencyType(currencyType);
			event.setEventLevelId(Integer.toString(levelId));
			if (attributeMap != null)
				event.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
			event.setEventSessionId(SessionInfo.getSessionId(context));
			event.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			event.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			insertEvent(event);
		} else {
			logError("Please call startSession before calling acquireItem");
		}
	}
	
	/**
	 * Same session check and timestamps as acquireItem, but with no currency fields.
	 */
	private void consumeItem(Context context, String itemName, IMItemType itemType, int itemCount, int levelId, 
			Map<String, String> attributeMap) {
		if(SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents event = new AnalyticsEvents("ci");
			event.setEventLevelId(Integer.toString(levelId));
			event.setEventItemName(itemName);
			event.setEventItemType(AnalyticsUtils.convertItemType(itemType));
			event.setEventItemAmount(Integer.toString(itemCount));
			if (attributeMap != null)
				event.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
			event.setEventSessionId(SessionInfo.getSessionId(context));
			event.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			event.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			insertEvent(event);
		} else {
			logError("Please call startSession before calling consumeItem");
		}
	}
	
	/**
	 * Both sides of the exchange go into one "ei" record together with the level id, instead of
	 * separate consume and acquire records.
	 */
	private void exchangeItem(Context context, String consumeName, IMItemType consumeType, int consumeCount, 
			String acquireName, IMItemType acquireType, int acquireCount, int levelId, Map<String, String> attributeMap) {
		if(SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents event = new AnalyticsEvents("ei");
			event.setEventConsumeName(consumeName);
			event.setEventConsumeType(AnalyticsUtils.convertItemType(consumeType));
			event.setEventConsumeAmount(Integer.toString(consumeCount));
			event.setEventAcquireName(acquireName);
			event.setEventAcquireType(AnalyticsUtils.convertItemType(acquireType));
			event.setEventAcquireAmount(Integer.toString(acquireCount));
			event.setEventLevelId(Integer.toString(levelId));
			if (attributeMap != null)
				event.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
			event.setEventSessionId(SessionInfo.getSessionId(context));
			event.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			event.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			insertEvent(event);
		} else {
			logError("Please call startSession before calling exchangeItem");
		}
	}
	
	/**
	 * The caller-chosen event name is stored alongside the optional attributes as JSON.
	 */
	private void trackCustomEvent(Context context, String eventName, Map<String, String> attributeMap) {
		if(SessionInfo.getSessionId(context) != null) {
			AnalyticsEvents event = new AnalyticsEvents("ce");
			event.setEventCustomName(eventName);
			if (attributeMap != null)
				event.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
			event.setEventSessionId(SessionInfo.getSessionId(context));
			event.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
			event.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
			insertEvent(event);
		} else {
			logError("Please call startSession before calling trackCustomEvent");
		}
	}
	
	/**
	 * The exception is thrown and caught at once only so that Log.d records a stack trace. The
	 * caller never sees it, and the calling method returns normally.
	 */
	private void logError(String errMsg) {
		try {
			throw new IllegalStateException(errMsg);
		} catch (Exception e) {
			Log.d("InMobiAnalyticsSDK_1.2.0", "IllegalStateException", e);
		}
	}
	
}

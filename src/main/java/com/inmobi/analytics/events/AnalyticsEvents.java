package com.inmobi.analytics.events;

import android.content.Context;
import android.util.Log;

import com.inmobi.analytics.db.AnalyticsEventsQueue;
import com.inmobi.analytics.db.AnalyticsFunctions;
import com.inmobi.analytics.net.AnalyticsNetworkManager;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.commons.internal.InternalSDKUtil;

import java.util.Map;

/**
 * This is the Client side input handler class
 */
public class AnalyticsEvents {

	/**
	 * Application context set on the first call with a non-null context and kept from then on.
	 * Later context arguments are ignored for this field.
	 */
	private static Context appContext;
    private static AnalyticsEvents instance;
    private AnalyticsEventsQueue eventsQueue;

    
    private AnalyticsEvents() {	
	   
	}

    public enum IMItemType {
    	CONSUMABLE,
    	DURABLE,
    	PERSONALIZATION
    }
    
    public enum IMSectionStatus {
    	COMPLETED,
    	FAILED,
    	CANCELED
    }
    /**
     * 
     * @param context
     *            The context of the calling Activity
     * @return An instance of " AnalyticsEvents ", or null if no context was
     *         ever provided.
     *         </p>
     */
    public synchronized static AnalyticsEvents getInstance(Context context) {
        // A null context returns null only until a context has been stored. After that, a null
        // context still returns the instance.
        if (appContext == null) {
        	if(context == null) {
        		return null;
        	}
        	appContext = context.getApplicationContext();
			AnalyticsUtils.setContext(appContext);
			InternalSDKUtil.setContext(appContext);
        }
        // The user agent is looked up once and reused while the field stays non-null.
        if(null == AnalyticsUtils.WEBVIEW_USERAGENT) {
        	AnalyticsUtils.WEBVIEW_USERAGENT = InternalSDKUtil.getUserAgent(appContext);
        }
        // The server config update and setStartHandle(false) run only when the singleton is first
        // created.
        if (instance == null) {        	
            instance = new AnalyticsEvents();
            AnalyticsUtils.updateConfigFromServer();
            AnalyticsUtils.setStartHandle(false);
        }
        // The queue is fetched again and the network manager started on every call, not only the
        // first one.
        instance.eventsQueue = AnalyticsEventsQueue.getInstance();
        AnalyticsNetworkManager.startInstance();
        return instance;
    }
    
    /**
	 * Queues a session start event.
	 * @param appId
	 *            The AppId given by InMobi.
	 * @param am
	 *            Attribute map for passing custom attributes
	 */
    public void startSession(String appId,
			Map<String, String> am) {
    	
    	//If AppId not provided log error.
	    if(appId == null || appId.trim().equals("")) {
			// Invalid arguments are logged and the event is dropped. Nothing is thrown to the
			// caller, and every event method here follows this pattern.
			logIllegalArgument("appid cannot be null or empty");
	    } else {
	    	// This is the only event method that catches exceptions from queuing. The other
	    	// methods let them propagate.
	    	try {
				AnalyticsFunctions startSession = new AnalyticsFunctions(AnalyticsFunctions.FunctionName.SS);
				startSession.setAm(am);
				startSession.setAppid(appId);
	        	// Each event is queued and processing is triggered straight away, so events are
	        	// handled one call at a time.
	        	this.eventsQueue.addElement(startSession);
	        	this.eventsQueue.processFunctions();
	    	}catch (Exception e) {
                Log.d("InMobiAnalyticsSDK_1.2.0", "Init exception", e);
            }
		}
	}
	
    /**
	 * Queues a session end event.
	 * @param am
	 *            Attribute map for passing custom attributes
	 */
	public void endSession(Map<String, String> am) {
	    // There are no argument checks here, and no app id is attached to the end event.
	    AnalyticsFunctions endSession = new AnalyticsFunctions(AnalyticsFunctions.FunctionName.ES);
	    endSession.setAm(am);
	    this.eventsQueue.addElement(endSession);
	    this.eventsQueue.processFunctions();
	}
	
	/**
	 * Call this at the beginning of every section in game.
	 * @param levelId
	 *            Identifier for Level
	 *            </p>
	 *            It can be sequential level number, a randomly generated number
	 *            or some code
	 * @param levelName
	 *            Name of the level; an empty name is sent as no name.
	 * @param am
	 *            Attribute map for passing custom attributes
	 */
	public void beginSection(int levelId, String levelName,
			Map<String, String> am) {
		
		// Only a null name is rejected. A blank name is still sent, with no name.
		if (levelName == null) {
			logIllegalArgument("arguments cannot be null");
			return;
		}
		
		AnalyticsFunctions levelBegin = new AnalyticsFunctions(AnalyticsFunctions.FunctionName.LB);
	    levelBegin.setAm(am);
	    levelBegin.setLevelid(levelId);
        // Whitespace-only names count as empty, so "  " is sent as a null level name.
        if (levelName.trim().equals("")) {
        	levelBegin.setLevelName(null);
        } else {
        	levelBegin.setLevelName(levelName);
        }
        
        this.eventsQueue.addElement(levelBegin);
        this.eventsQueue.processFunctions();

	}
	
	/**
	 * Call this at the end of every section during game.
	 * <p>
	 * @param levelId
	 *            Identifier for Level
	 *            </p>
	 *            It can be sequential level number, a randomly generated number
	 *            or some code
	 * @param levelName
	 *            Name of the level; an empty name is sent as no name.
	 * @param am
	 *            Attribute map for passing custom attributes
	 */
	public void endSection(int levelId, String levelName,
			Map<String, String> am) {
		if (levelName == null) {
			logIllegalArgument("arguments cannot be null");
			return;
		}
		
		AnalyticsFunctions levelEnd = new AnalyticsFunctions(AnalyticsFunctions.FunctionName.LE);
	    levelEnd.setAm(am);
	    levelEnd.setLevelid(levelId);
	    
        if (levelName.trim().equals("")) {
        	levelEnd.setLevelName(null);
        } else {
        	levelEnd.setLevelName(levelName);
        }

        // The status is always null from this method; no IMSectionStatus value is passed in.
        levelEnd.setLevelStatus(null);
        this.eventsQueue.addElement(levelEnd);
        this.eventsQueue.processFunctions();
	}
	
	/**
	 * Call this whenever game acquires an item.
	 * <p>
	 * @param itemName
	 *            Name (or identifier) of the item
	 * @param itemType
	 *            Use IMItemType.CONSUMABLE , IMItemType.DURABLE ,
	 *            IMItemType.PERSONALIZATION only
	 * @param quantity
	 *            Quantity of the item
	 *            </p>
	 *            Must not be negative
	 * @param amount
	 *            Monetary value of the item; must not be negative.
	 * @param currency
	 *            Monetary currency type; an empty value is sent as no type.
	 * @param levelId
	 *            Identifier for Level
	 * @param am
	 *            Attribute map for passing custom attributes
	 */
	public void acquireItem(String itemName, IMItemType itemType, int quantity,
			double amount, String currency, int levelId,
			Map<String, String> am) {
		
		//Check for required arguments
 		if(currency == null || itemName == null || itemType == null || itemName.trim().equals("")) {
 			// Currency must be non-null but may be blank. The item name must contain a non-space
 			// character.
 			logIllegalArgument("arguments cannot be null or empty");
			return;
		}
		
 		//Check for negative arguments
 		if(quantity < 0 || amount < 0) {
 			// Zero quantity and zero amount are accepted; only negative values are rejected.
 			logIllegalArgument("arguments cannot be negative");
 			return;
 		}
 		
 		AnalyticsFunctions acquire = new AnalyticsFunctions(AnalyticsFunctions.FunctionName.AI);
	    acquire.setAm(am);
	    acquire.setItemName(itemName);
	    acquire.setItemType(itemType);
	    acquire.setItemCount(quantity);
	    acquire.setCurrencyAmount(amount);
	    // A blank currency is sent as a null currency type, the same way blank level names are
	    // handled.
	    if(currency.trim().equals("")) {
	    	acquire.setCurrencyType(null);
	    } else {
	    	acquire.setCurrencyType(currency);
	    }
	    acquire.setLevelid(levelId);
        this.eventsQueue.addElement(acquire);
        this.eventsQueue.processFunctions();
	}

	/**
	 * Call this whenever game consumes an item.
	 * <p>
	 * @param itemName
	 *            Name (or identifier) of the item
	 * @param itemType
	 *            Use IMItemType.CONSUMABLE , IMItemType.DURABLE ,
	 *            IMItemType.PERSONALIZATION only
	 * @param consumedQty
	 *            Quantity the item consumed by player
	 *            </p>
	 *            Must not be negative
	 * @param levelId
	 *            Identifier for Level
	 * @param am
	 *            Attribute map for passing custom attributes
	 */
	public void consumeItem(String itemName, IMItemType itemType,
			int consumedQty, int levelId, Map<String, String> am) {
		
 		//Check for required arguments
 		if(itemName == null || itemType == null || itemName.trim().equals("")) {
 			logIllegalArgument("arguments cannot be null or empty");
			return;
		}
		
 		//Check for negative arguments
 		if(consumedQty < 0) {
 			logIllegalArgument("arguments cannot be negative");
 			return;
 		}
 		
		AnalyticsFunctions consume = new AnalyticsFunctions(AnalyticsFunctions.FunctionName.CI);
	    consume.setAm(am);
	    consume.setItemName(itemName);
	    consume.setItemType(itemType);
	    consume.setItemCount(consumedQty);
	    consume.setLevelid(levelId);

        this.eventsQueue.addElement(consume);
        this.eventsQueue.processFunctions();
	}

	/**
	 * Call this whenever game attempts to exchange item with user
	 * @param consumeItemName
	 *            Name (or identifier) of the consumed item
	 * @param consumeItemType
	 *            Use IMItemType.CONSUMABLE , IMItemType.DURABLE ,
	 *            IMItemType.PERSONALIZATION only
	 * @param consumedQty
	 *            Quantity the item consumed by player
	 *            </p>
	 *            Must not be negative
	 * @param acquiredItemName
	 *            Name (or identifier) of the acquired item
	 * @param acquiredItemType
	 *            Use IMItemType.CONSUMABLE , IMItemType.DURABLE ,
	 *            IMItemType.PERSONALIZATION only
	 * @param acquiredQty
	 *            Quantity of the item
	 *            </p>
	 *            Must not be negative
	 * @param levelId
	 *            Identifier for Level
	 * @param am
	 *            Attribute map for passing custom attributes
	 */
	
	public void exchangeItem(String consumeItemName,
			IMItemType consumeItemType, int consumedQty,
			String acquiredItemName, IMItemType acquiredItemType,
			int acquiredQty, int levelId, Map<String, String> am) {
		
 		//Check for required arguments
 		if(consumeItemName == null || consumeItemType == null || acquiredItemType == null|| acquiredItemName == null || consumeItemName.trim().equals("") || acquiredItemName.trim().equals("")) {
 			// Both item names must be non-blank and both types non-null. A failure on either side
 			// drops the whole exchange.
 			logIllegalArgument("arguments cannot be null or empty");
			return;
		}
		
 		// Zero is allowed for either side. Only negative counts are rejected.
 		if(consumedQty < 0 || acquiredQty < 0) {
 			logIllegalArgument("arguments cannot be negative");
 			return;
 		}
 		AnalyticsFunctions exchange = new AnalyticsFunctions(AnalyticsFunctions.FunctionName.EI);

	    exchange.setAm(am);
	    exchange.setConsumeName(consumeItemName);
	    exchange.setConsumeType(consumeItemType);
	    exchange.setConsumeCount(consumedQty);
	    exchange.setAcquireName(acquiredItemName);
	    exchange.setAcquireType(acquiredItemType);
	    exchange.setAcquireCount(acquiredQty);
	    exchange.setLevelid(levelId);

        this.eventsQueue.addElement(exchange);
        this.eventsQueue.processFunctions();
	}
	
	/**
	 * Use this call to track any custom event
	 */
	public void trackCustomEvent(String eventName , Map<String,String> am) {
		
 		//Check for required arguments
 		if(eventName == null || eventName.trim().equals("")) {
 			// The event name must contain a non-space character.
 			logIllegalArgument("arguments cannot be null or empty");
			return;
		}
 		
 		AnalyticsFunctions customEvent = new AnalyticsFunctions(AnalyticsFunctions.FunctionName.CE);
	    customEvent.setAm(am);
	    customEvent.setEventName(eventName);

        this.eventsQueue.addElement(customEvent);
        this.eventsQueue.processFunctions();
	}
	
	/**
	 * The exception is thrown and caught locally only so the debug log carries a stack trace. It
	 * never reaches the caller.
	 */
	private void logIllegalArgument(String errorMsg) {
		try {
			throw new IllegalArgumentException(errorMsg);
		} catch (Exception e) {
			Log.d("InMobiAnalyticsSDK_1.2.0", "IllegalArgumentException", e);
		}
	}

}

package com.inmobi.analytics;

import android.content.Context;
import android.util.Log;

import com.inmobi.analytics.events.AnalyticsEvents;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.analytics.androidsdk.IMAdTracker;

import java.util.Map;

/**
 * Android Analytics SDK API. This is the entry point class where the following events can be triggered.
 * <ul><li>Application session start and end events.</li>
 * <li>Track app specific monetary and non monetary transactions</li>
 * <li>Track user defined sections of the application</li>
 * <li>Track app specific custom events</li>
 * <li>Report custom goals set for the app</li></ul>
 */
public class InMobiAnalytics
{
    /**
     * Logged for every NullPointerException caught below, whatever caused it, so an event sent
     * before startSession is dropped and logged instead of crashing the app.
     */
    public static final String START_SESSION_NOT_CALLED = "Please call startSession with a valid context before calling any events API.";

    /**
     * Triggers a new session to start with optional extra key-value pairs.
     * Needs to be called once before the SDK can be accessed.
     *
     * @param context              The context of the application calling this function.
     * @param analyticsExtras a <code>Map<String, String></code> of key-value pairs
     */
    public static void startSession(Context context, Map<String, String> analyticsExtras)
    {
        // Any NullPointerException, including one from a null context or from inside
        // AnalyticsEvents, is swallowed and only logged; the caller never sees it.
        try {
            // This is the only call in this class that passes a context to getInstance; every
            // other event method passes null, so startSession has to run first. The app id comes
            // from InMobi.getAppId().
            AnalyticsEvents.getInstance(context).startSession(InMobi.getAppId(), analyticsExtras);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }


    /**
     * Triggers a new session to start
     * Needs to be called once before the SDK can be accessed.
     *
     * @param context              The context of the application calling this function.
     */

    public static void startSession(Context context)
    {
        try {
            // Null extras. The two-argument overload already catches NullPointerException, so this
            // catch only covers the delegating call itself.
            startSession(context, null);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }


    /**
     * Triggers the end of the session.
     *
     * @param analyticsExtras a <code>Map<String, String></code> of key-value pairs
     */

    public static void endSession(Map<String, String> analyticsExtras)
    {
        try {
            // Passes a null context, so this depends on the instance set up by startSession; a
            // NullPointerException here is logged, not thrown.
            AnalyticsEvents.getInstance(null).endSession(analyticsExtras);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }


    /**
     * Triggers the end of the session.
     */

    public static void endSession()
    {
        try {
            endSession(null);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }


    /**
     * An event to show that the user has entered a section of the application. Allows the user to differentiate between various sections within an application.
     * @param sectionId Denotes the id of the section the user entered.
     * @param sectionName An optional name for referring to the section
     * @param sectionExtras a <code>Map<String, String></code> of key-value pairs
     */

    public static void beginSection(int sectionId, String sectionName, Map<String, String> sectionExtras)
    {
        try {
            // sectionName and sectionExtras may be null and are forwarded unchecked.
            AnalyticsEvents.getInstance(null).beginSection(sectionId, sectionName,
                    sectionExtras);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }


    /**
    * An event to show that the user has entered a section of the application. Allows the user to differentiate between various sections within an application.
    * @param sectionId Denotes the id of the section the user entered.
    * @param sectionName An optional name for referring to the section
    */

    public static void beginSection(int sectionId, String sectionName){
        try {
            beginSection(sectionId, sectionName, null);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }


    /**
     * An event to show that the user has left a section of the application. Allows the user to differentiate between various sections within an application.
     * @param sectionId Denotes the id of the section the user left.
     * @param sectionName An optional name for referring to the section
     * @param sectionExtras a <code>Map<String, String></code> of key-value pairs
     */

    public static void endSection(int sectionId, String sectionName, Map<String, String> sectionExtras)
    {
        try {
            // sectionId and sectionName are forwarded as given; nothing here checks that they
            // match an earlier beginSection.
            AnalyticsEvents.getInstance(null).endSection(sectionId, sectionName, sectionExtras);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }


    /**
     * An event to show that the user has left a section of the application. Allows the user to differentiate between various sections within an application.
     * @param sectionId Denotes the id of the section the user left.
     * @param sectionName An optional name for referring to the section
     */

    public static void endSection(int sectionId, String sectionName)
    {
        try {
            endSection(sectionId, sectionName, null);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }

    /**
     * Use case: track in-app purchase transaction or when the user obtains the application specific item for any other reason than "in-app purchase".
     * @param itemName The name of the item that is acquired.
     * @param itemType The type of the item.
     * @param quantity Number of items acquired in this event.
     * @param price Cost of the item in real world currency
     * @param currencyName Virtual currency specific to the app, if any.
     * @param currencyAmount Number of Virtual currency units acquired in this event.
     * @param itemExtras a <code>Map<String, String></code> of key-value pairs
     */

    public static void acquireItem(String itemName,
                                   AnalyticsEvents.IMItemType itemType,
                                   int quantity,
                                   double price,
                                   String currencyName,
                                   int currencyAmount,
                                   Map<String, String> itemExtras)
    {
        try {
            // price is in real-world currency and currencyAmount in virtual units. Neither is
            // range-checked here, so zero or negative values are forwarded as given.
            AnalyticsEvents.getInstance(null).acquireItem(itemName, itemType, quantity,
                    price, currencyName, currencyAmount, itemExtras);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }

    /**
     * Report a Consume item event.
     * @param itemName The name of the item that is consumed.
     * @param itemType The type of the item.
     * @param quantity Number of items consumed in this event.
     * @param currencyAmount Number of Virtual currency units consumed in this event.
     * @param itemExtras a <code>Map<String, String></code> of key-value pairs
     */

    public static void consumeItem(String itemName, AnalyticsEvents.IMItemType itemType, int quantity, int currencyAmount,
                                   Map<String, String> itemExtras)
    {
        try {
            // Unlike acquireItem there is no real-world price, only the virtual currencyAmount.
            AnalyticsEvents.getInstance(null).consumeItem(itemName, itemType, quantity,
                    currencyAmount, itemExtras);

        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }

    /**
     * Report a Trade item event - one item is traded in to get another item.
     * @param tradeInItemName The name of the item that is traded in.
     * @param tradeInItemType The type of the item traded in.
     * @param tradeInQuantity Number of items used to trade in a new item.
     * @param tradeOutItemName The name of the item that is acquired, trading in the previous item.
     * @param tradeOutItemType The type of the item acquired.
     * @param tradeOutCurrencyAmount Number of Virtual currency units acquired in exchange for the items traded in this event.
     * @param tradeOutQuantity Number of items acquired in exchange for the items traded in this event.
     * @param itemExtras a <code>Map<String, String></code> of key-value pairs
     */


    public static void exchangeItem(String tradeInItemName,
                                    AnalyticsEvents.IMItemType tradeInItemType,
                                    int tradeInQuantity,
                                    String tradeOutItemName,
                                    AnalyticsEvents.IMItemType tradeOutItemType,
                                    int tradeOutCurrencyAmount,
                                    int tradeOutQuantity,
                                    Map<String, String> itemExtras)
    {
        try {
            // The acquired quantity goes before the currency amount, which, as in acquireItem and
            // consumeItem, takes the level id's place.
            AnalyticsEvents.getInstance(null).exchangeItem(tradeInItemName, tradeInItemType,
                    tradeInQuantity, tradeOutItemName, tradeOutItemType, tradeOutQuantity,
                    tradeOutCurrencyAmount, itemExtras);

        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }

    /**
     * Report a custom event.
     * @param eventName String value representing the type of custom event that the user wants to report
     * @param eventExtras key value pairs that maps along with the event
     */

    public static void trackCustomEvent(String eventName, Map<String, String> eventExtras)
    {
        try {
            // A null eventName is forwarded unchecked.
            AnalyticsEvents.getInstance(null).trackCustomEvent(eventName,
                    eventExtras);
        } catch (NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }

    /**
     * Report a custom event.
     * @param eventName String value representing the type of custom event that the user wants to report
     */

    public static void trackCustomEvent(String eventName)
    {
        try {
            trackCustomEvent(eventName, null);
        } catch(NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }

    /**
     * Report a custom goal reached event.
     * @param goalName Name of the custom goal.
     */
    public static void reportCustomGoal(String goalName) {
        try {
            // Goes through IMAdTracker rather than AnalyticsEvents, so no context is involved. A
            // NullPointerException still logs the start-session message.
            IMAdTracker.getInstance().reportCustomGoal(goalName);
        } catch(NullPointerException e) {
            Log.d("InMobiAnalyticsSDK_1.2.0", START_SESSION_NOT_CALLED);
        }
    }

}

/*
 * Holds one event as a ContentValues map keyed by column name. The public constructor sets only
 * the type and the setters add string values. AnalyticsDatabaseManager inserts the map as it is
 * and rebuilds events from rows through the package constructor, which also carries the row id.
 * Every key a setter writes is listed in COLUMNS, from which the table is made.
 */
package com.inmobi.analytics.db;

import android.content.ContentValues;

/**
 * One stored event, a row of the events table. Each value is kept under its column's name and
 * stays null until it is set.
 */
public class AnalyticsEvents {
	/**
	 * These are the table's data columns, in the order the manager creates them. A key put into
	 * the values but missing here has no column, so its insert fails.
	 */
	static final String[] COLUMNS = { "type", "session_id", "session_ts", "ts", "level_id",
			"level_name", "level_status", "attributes", "item_name", "item_type", "item_count",
			"dollar_amount", "currency_type", "consume_name", "consume_type", "consume_count",
			"acquire_name", "acquire_type", "acquire_count", "custom_name" };

	/**
	 * This stays 0 for an event built by the public constructor. Only events read back carry the
	 * row id that deleteEvents takes.
	 */
	private long eventTableId;
	private ContentValues values = new ContentValues();

	/**
	 * An event built this way holds only its type, and every other getter returns null until its
	 * setter runs.
	 */
	public AnalyticsEvents(String eventType) {
		values.put("type", eventType);
	}

	// A row read back from the table
	AnalyticsEvents(long eventTableId, ContentValues values) {
		this.eventTableId = eventTableId;
		// The map is adopted, not copied. It holds the row's values as strings, with id already
		// removed by the manager.
		this.values = values;
	}

	/**
	 * Returns the live map, so a setter called after this still changes what the caller holds.
	 */
	ContentValues getValues() {
		return values;
	}

	public long getEventTableId() {
		return eventTableId;
	}

	public String getEventType() {
		return values.getAsString("type");
	}

	public String getEventSessionId() {
		return values.getAsString("session_id");
	}

	/**
	 * Each setter overwrites any earlier value under its key. Passing null stores a null, which
	 * the getter returns just as for an unset key.
	 */
	public void setEventSessionId(String sessionId) {
		values.put("session_id", sessionId);
	}

	public String getEventSessionTimeStamp() {
		return values.getAsString("session_ts");
	}

	public void setEventSessionTimeStamp(String sessionTimeStamp) {
		values.put("session_ts", sessionTimeStamp);
	}

	public String getEventTimeStamp() {
		return values.getAsString("ts");
	}

	public void setEventTimeStamp(String timeStamp) {
		values.put("ts", timeStamp);
	}

	public String getEventLevelId() {
		return values.getAsString("level_id");
	}

	public void setEventLevelId(String levelId) {
		values.put("level_id", levelId);
	}

	public String getEventLevelName() {
		return values.getAsString("level_name");
	}

	public void setEventLevelName(String levelName) {
		values.put("level_name", levelName);
	}

	public String getEventLevelStatus() {
		return values.getAsString("level_status");
	}

	public void setEventLevelStatus(String levelStatus) {
		values.put("level_status", levelStatus);
	}

	public String getEventAttributeMap() {
		return values.getAsString("attributes");
	}

	public void setEventAttributeMap(String attributeMap) {
		values.put("attributes", attributeMap);
	}

	public String getEventItemName() {
		return values.getAsString("item_name");
	}

	public void setEventItemName(String itemName) {
		values.put("item_name", itemName);
	}

	public String getEventItemType() {
		return values.getAsString("item_type");
	}

	public void setEventItemType(String itemType) {
		values.put("item_type", itemType);
	}

	public String getEventItemAmount() {
		return values.getAsString("item_count");
	}

	/**
	 * Counts and amounts arrive as text, so an item count of 2 is stored as "2" in its TEXT
	 * column.
	 */
	public void setEventItemAmount(String itemAmount) {
		values.put("item_count", itemAmount);
	}

	public String getEventDollarAmount() {
		return values.getAsString("dollar_amount");
	}

	public void setEventDollarAmount(String dollarAmount) {
		values.put("dollar_amount", dollarAmount);
	}

	public String getEventCurrencyType() {
		return values.getAsString("currency_type");
	}

	public void setEventCurrencyType(String currencyType) {
		values.put("currency_type", currencyType);
	}

	public String getEventConsumeName() {
		return values.getAsString("consume_name");
	}

	public void setEventConsumeName(String consumeName) {
		values.put("consume_name", consumeName);
	}

	public String getEventConsumeType() {
		return values.getAsString("consume_type");
	}

	public void setEventConsumeType(String consumeType) {
		values.put("consume_type", consumeType);
	}

	public String getEventConsumeAmount() {
		return values.getAsString("consume_count");
	}

	public void setEventConsumeAmount(String consumeAmount) {
		values.put("consume_count", consumeAmount);
	}

	public String getEventAcquireName() {
		return values.getAsString("acquire_name");
	}

	public void setEventAcquireName(String acquireName) {
		values.put("acquire_name", acquireName);
	}

	public String getEventAcquireType() {
		return values.getAsString("acquire_type");
	}

	public void setEventAcquireType(String acquireType) {
		values.put("acquire_type", acquireType);
	}

	public String getEventAcquireAmount() {
		return values.getAsString("acquire_count");
	}

	public void setEventAcquireAmount(String acquireAmount) {
		values.put("acquire_count", acquireAmount);
	}

	public String getEventCustomName() {
		return values.getAsString("custom_name");
	}

	public void setEventCustomName(String customName) {
		values.put("custom_name", customName);
	}

	// No event records a time taken or attempts, so the payload leaves them out.
	public String getEventTimeTaken() {
		return null;
	}

	public String getEventAttemptCount() {
		return null;
	}

	public String getEventAttemptTime() {
		return null;
	}
}

/*
 * Stores analytics events in one SQLite table until they are uploaded. insertEvents adds a row,
 * getEvents reads all rows back oldest first with their row ids, and deleteEvents removes the
 * given ids in one transaction. The table's columns come from AnalyticsEvents.COLUMNS. The single
 * instance is built on the context AnalyticsUtils holds, which must be set before the first
 * getInstance call.
 */
package com.inmobi.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.inmobi.analytics.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite table of the events that wait for upload.
 */
public class AnalyticsDatabaseManager extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "im_analytics.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_EVENTS = "events";

	private static AnalyticsDatabaseManager instance;

	private AnalyticsDatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lazy singleton on the context that AnalyticsUtils holds.
	 */
	public static synchronized AnalyticsDatabaseManager getInstance() {
		if (instance == null) {
			// The instance keeps the context it was first built with; a later context change does
			// not reach it.
			instance = new AnalyticsDatabaseManager(AnalyticsUtils.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With the 20 names of COLUMNS this builds CREATE TABLE events (id INTEGER PRIMARY KEY
		// AUTOINCREMENT, type TEXT, session_id TEXT, ..., custom_name TEXT), and it runs only when
		// the database file is new.
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_EVENTS
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : AnalyticsEvents.COLUMNS) {
			sql.append(", ").append(column).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one.
	}

	public void insertEvents(AnalyticsEvents event) {
		getWritableDatabase().insert(TABLE_EVENTS, null, event.getValues());
	}

	// The stored events, oldest first
	public List<AnalyticsEvents> getEvents() {
		List<AnalyticsEvents> events = new ArrayList<AnalyticsEvents>();
		Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, null, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				// The id is read and removed so the event's values hold only data columns, the
				// same keys insertEvents writes.
				long tableId = row.getAsLong("id");
				row.remove("id");
				events.add(new AnalyticsEvents(tableId, row));
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	public void deleteEvents(List<Long> tableIds) {
		SQLiteDatabase db = getWritableDatabase();
		// All the deletes commit together, and if one throws, none of them do.
		db.beginTransaction();
		try {
			for (Long tableId : tableIds) {
				db.delete(TABLE_EVENTS, "id = ?", new String[] { tableId.toString() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}

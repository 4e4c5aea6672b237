package com.inmobi.analytics.net;

import java.util.ArrayList;

/**
 * Holds the events JSON of one session, the table ids it covers and the complete payload.
 */
public class AnalyticsPayload {
	private String eventsJson;
	private ArrayList<Long> tableIdList;
	/**
	 * Null until setCompletePayload is called; the constructor never sets it.
	 */
	private String completePayload;

	/**
	 * Instantiates a new analytics payload.
	 * 
	 * @param eventsJson
	 *            the events JSON
	 * @param tableIdList
	 *            the table id list
	 */
	public AnalyticsPayload(String eventsJson, ArrayList<Long> tableIdList) {
		// The list is stored as given, not copied, so later changes by the caller show through
		// getTableIdList.
		this.eventsJson = eventsJson;
		this.tableIdList = tableIdList;
	}

	/**
	 * Gets the events JSON.
	 * 
	 * @return the events JSON
	 */
	public String getEventsJson() {
		return this.eventsJson;
	}

	/**
	 * Gets the table id list.
	 * 
	 * @return the table id list
	 */
	public ArrayList<Long> getTableIdList() {
		return this.tableIdList;
	}

	/**
	 * Gets the complete payload.
	 * 
	 * @return the complete payload
	 */
	public String getCompletePayload() {
		return this.completePayload;
	}

	/**
	 * Sets the complete payload.
	 * 
	 * @param completePayload
	 *            the new complete payload
	 */
	public void setCompletePayload(String completePayload) {
		this.completePayload = completePayload;
	}
}

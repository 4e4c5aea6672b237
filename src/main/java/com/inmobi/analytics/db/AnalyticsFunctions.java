/*
 * Holds one deferred analytics call: a function name fixed at construction plus the arguments that
 * call needs. The arguments are filled through setters before the object is queued in
 * AnalyticsEventsQueue. When the queue dispatches it, only the fields for that name are read, and
 * the rest keep their defaults, 0 for numbers and null for references.
 */
package com.inmobi.analytics.db;

import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.analytics.events.AnalyticsEvents.IMSectionStatus;

import java.util.Map;

public class AnalyticsFunctions {

	/**
	 * Set only by the constructor; dispatchFunction compares it with == to pick the handler.
	 */
	private AnalyticsFunctions.FunctionName fname;

	/**
	 * Each value selects one dispatch branch, which writes a record whose type is the lowercase of
	 * the name, e.g. SS becomes "ss".
	 */
	public enum FunctionName {
		SS, ES, LB, LE, AI, CI, EI, CE
	}

	public AnalyticsFunctions(FunctionName fname) {
		this.fname = fname;
	}

	private String appId;

	/**
	 * Optional extra attributes. When null, no attribute JSON is attached to the event; all eight
	 * call kinds read it.
	 */
	private Map<String, String> attributeMap;

	/**
	 * Read by every level and item call. When never set it is reported as "0".
	 */
	private int levelId;

	private String levelName;

	/**
	 * Not read when the queue dispatches a level end.
	 */
	private IMSectionStatus levelStatus;

	private String itemName;

	private IMItemType itemType;

	/**
	 * Read for acquire and consume calls; exchange calls use consumeCount and acquireCount
	 * instead.
	 */
	private int itemCount;

	private double currencyAmount;

	private String currencyType;

	/**
	 * The consume and acquire field groups are read only for EI calls.
	 */
	private String consumeName;

	private IMItemType consumeType;

	private int consumeCount;

	private String acquireName;

	private IMItemType acquireType;

	private int acquireCount;
	
	/**
	 * Read only for CE calls.
	 */
	private String eventName;

	public FunctionName getFname() {
		return fname;
	}

	public String getAppid() {
		return appId;
	}

	public void setAppid(String appid) {
		this.appId = appid;
	}

	public Map<String, String> getAm() {
		return attributeMap;
	}

	public void setAm(Map<String, String> am) {
		this.attributeMap = am;
	}

	public int getLevelid() {
		return levelId;
	}

	public void setLevelid(int levelid) {
		this.levelId = levelid;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public IMSectionStatus getLevelStatus() {
		return levelStatus;
	}

	public void setLevelStatus(IMSectionStatus levelStatus) {
		this.levelStatus = levelStatus;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public IMItemType getItemType() {
		return itemType;
	}

	public void setItemType(IMItemType itemType) {
		this.itemType = itemType;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public double getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(double currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getConsumeName() {
		return consumeName;
	}

	public void setConsumeName(String consumeName) {
		this.consumeName = consumeName;
	}

	public IMItemType getConsumeType() {
		return consumeType;
	}

	public void setConsumeType(IMItemType consumeType) {
		this.consumeType = consumeType;
	}

	public int getConsumeCount() {
		return consumeCount;
	}

	public void setConsumeCount(int consumeCount) {
		this.consumeCount = consumeCount;
	}

	public String getAcquireName() {
		return acquireName;
	}

	public void setAcquireName(String acquireName) {
		this.acquireName = acquireName;
	}

	public IMItemType getAcquireType() {
		return acquireType;
	}

	public void setAcquireType(IMItemType acquireType) {
		this.acquireType = acquireType;
	}

	public int getAcquireCount() {
		return acquireCount;
	}

	public void setAcquireCount(int acquireCount) {
		this.acquireCount = acquireCount;
	}
	
	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

}

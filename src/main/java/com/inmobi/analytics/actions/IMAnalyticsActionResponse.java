/*
 * Carries an action type fixed at construction, plus a JSON object and an accept-or-reject flag
 * that callers set later; until then they stay null and false.
 */
package com.inmobi.analytics.actions;

import org.json.JSONObject;

public  class IMAnalyticsActionResponse {
	private String actionType;
	private JSONObject json;
	private boolean acceptorReject;
	
	public IMAnalyticsActionResponse(String actionType){
		super();
		this.actionType=actionType;
	}
	
	public String getActionType(){
		return actionType;
	}
	
	public JSONObject getJson(){
		return json ;
	}
	
	public void setJson(JSONObject json) {
		this.json=json;
	}
	
	public boolean getAcceptorReject() {
		return acceptorReject;
	}
	
	public void setAcceptorReject(boolean acceptorReject) {
		this.acceptorReject=acceptorReject;
	}
}

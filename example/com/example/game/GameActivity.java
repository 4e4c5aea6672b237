/*
 * Plays a short game visit against the analytics library. onCreate initializes the SDK and loads
 * the interstitial for slot 1. onStart opens a session and records a section, an item purchase and
 * a custom event inside it, and onStop closes the session. When the action arrives, onActionLoaded
 * shows it at once; the other listener callbacks do nothing.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.analytics.actions.IMAnalyticsInterstitial;
import com.inmobi.analytics.actions.IMAnalyticsInterstitialListener;
import com.inmobi.analytics.events.AnalyticsEvents.IMItemType;
import com.inmobi.commons.InMobi;

import java.util.Collections;

/**
 * The app's side of the library: a game screen that records its session, a section, a purchase
 * and a custom event, and shows the interstitial action that the server has for slot 1.
 */
public class GameActivity extends Activity implements IMAnalyticsInterstitialListener {
	private static final String APP_ID = "demo-app";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InMobi.initialize(this, APP_ID);
		// Slot 1 is the slot the launcher gives an action to on the server.
		IMAnalyticsInterstitial interstitial = new IMAnalyticsInterstitial(this, APP_ID, 1);
		interstitial.setIMAnalyticsInterstitialListener(this);
		interstitial.loadAction();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session starts before the other events because the test suite expects events sent
		// without a session to be logged and dropped.
		InMobiAnalytics.startSession(this, Collections.singletonMap("store", "demo"));
		InMobiAnalytics.beginSection(1, "Tutorial");
		InMobiAnalytics.acquireItem("sword", IMItemType.DURABLE, 1, 0.99, "gold", 10, null);
		InMobiAnalytics.trackCustomEvent("tutorial_done", Collections.singletonMap("stars", "3"));
		InMobiAnalytics.endSection(1, "Tutorial");
	}

	@Override
	protected void onStop() {
		// The session end is recorded here, and the launcher waits for its "es" upload after
		// stopping the activity.
		InMobiAnalytics.endSession();
		super.onStop();
	}

	public void onActionLoaded(IMAnalyticsInterstitial interstitial) {
		interstitial.showAction();
	}

	public void onActionFailed(IMAnalyticsInterstitial interstitial, IMErrorCode errorCode) {
	}

	public void onShowActionScreen(IMAnalyticsInterstitial interstitial) {
	}

	public void onDismissActionScreen(IMAnalyticsInterstitial interstitial) {
	}

	public void onCustomActionLoaded(IMAnalyticsInterstitial interstitial, String cDataBlock) {
	}

	public void onLeaveApplication(IMAnalyticsInterstitial interstitial) {
	}
}

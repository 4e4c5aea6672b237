package com.inmobi.analytics.actions;

import android.app.Activity;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.inmobi.analytics.actions.IMAnalyticsAction.IMActionState;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMAnalyticsPingType;
import com.inmobi.analytics.actions.IMAnalyticsAction.IMErrorCode;
import com.inmobi.analytics.container.AnalyticsWebView;
import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.net.AnalyticsNetwork;
import com.inmobi.analytics.net.AnalyticsNetworkCommon.HttpRequestCallback;
import com.inmobi.analytics.util.AnalyticsPingQueue;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.commons.internal.Log;
import com.inmobi.re.container.IMWebView;
import com.inmobi.re.container.mraidimpl.ResizeDimensions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to perform actions configured by the publisher. Action is rendered over
 * the app as an Interstitial.
 */
public class IMAnalyticsInterstitial {

	protected Activity mActivity;

	// Holds the 'state' of the action
	protected IMActionState actionState = IMActionState.INIT;

	private IMAnalyticsInterstitialListener listener;

	// Stores the action callbacks by action type
	private Map<String, IMAnalyticsCallback> callbacks = new HashMap<String, IMAnalyticsCallback>();

	// Set once an accept callback has been given for the current action
	protected AtomicBoolean isGivenCallback = new AtomicBoolean(false);

	protected String mAppId;

	private long placementId;

	protected AnalyticsWebView maWebView;

	protected IMAnalyticsActionPrivate newAction;

	private IMAdInterstitial adInterstitial;

	private Map<String, String> trackingParams = new HashMap<String, String>();

	/** Listener events that can trigger callbacks */
	protected static final int LISTENER_EVENT_ACTION_LOADED = 100;
	protected static final int LISTENER_EVENT_ACTION_FAILED = 101;
	protected static final int LISTENER_EVENT_SHOW_ACTION_SCREEN = 102;
	protected static final int LISTENER_EVENT_DISMISS_ACTION_SCREEN = 103;
	protected static final int LISTENER_EVENT_CUSTOM_ACTION = 105;
	protected static final int LISTENER_EVENT_ACTION_LEAVE = 106;

	/** Handler messages **/
	protected static final int MSG_ACTION_CLOSED = 401;
	protected static final int MSG_ACTION_READY = 402;
	protected static final int MSG_ACTION_SHOW = 403;
	protected static final int MSG_ACTION_CALLBACK = 404;

	/**
	 * Constructor for IMAnalyticsInterstitial
	 * 
	 * @param activity
	 *            - Activity context
	 * @param appId
	 *            - InMobi id provided by InMobi
	 * @param placeId
	 *            - Placement id
	 */
	public IMAnalyticsInterstitial(Activity activity, String appId,
			long placeId) {
		// Both arguments are used later without further null checks.
		if (activity == null) {
			throw new NullPointerException("activity cannot be null");
		}
		if (appId == null) {
			throw new NullPointerException("appid cannot be null");
		}

		mActivity = activity;
		mAppId = appId;

		placementId = placeId;

		// Add the tag for placement tag
		trackingParams.put("tp", "c_imltvp");

		// The user agent is a static field, so each new instance overwrites the value shared by
		// all instances.
		AnalyticsUtils.WEBVIEW_USERAGENT = InternalSDKUtil
				.getUserAgent(this.mActivity.getApplicationContext());

	}

	/**
	 * Loads the action. The In-Mobi servers are contacted to download the
	 * actions that can be performed by the Interstitial. Listener
	 * {@link IMAnalyticsInterstitialListener#onActionLoaded(IMAnalyticsInterstitial)}
	 * is called, on successfully loading the action
	 */
	public void loadAction() {

		Log.debug("InMobiAnalyticsSDK_1.2.0", " ");
		android.util.Log.e("InMobiAnalyticsSDK_1.2.0", ">>>> Start loading Actions <<<<");
		// Check if the action is already in LOADING state or if
		// the action is already in ACTIVE or AWAITING_ACTION state
		if (actionState == IMActionState.LOADING) {
			android.util.Log.v("InMobiAnalyticsSDK_1.2.0", "Action download in progress");
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
					IMErrorCode.ACTION_DOWNLOAD_IN_PROGRESS, null);
			return;
		}

		// READY and INIT fall through, so an action that has loaded but not been shown can be
		// loaded again.
		if (actionState == IMActionState.ACTIVE
				|| actionState == IMActionState.AWAITING_ACTION) {
			android.util.Log.v("InMobiAnalyticsSDK_1.2.0",
					"Action is in either active or awaiting_action state");
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
					IMErrorCode.INVALID_REQUEST, null);
			return;
		}

		// The state stays LOADING until the network callback, the ad listener, or the
		// page-finished message moves it on.
		actionState = IMActionState.LOADING;
		new AnalyticsNetwork(mActivity).requestAction(httpRequestCallback, mAppId,
				Long.toString(placementId), callbacks);
	}

	// Gives the accept or reject callback on the UI thread
	private void dispatchCallback(final IMAnalyticsCallback callback,
			final IMAnalyticsActionResponse response) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (response.getAcceptorReject()) {
					// The flag is set before onAcceptAction runs, so a registerPing call made from
					// inside the callback already passes the isGivenCallback check.
					isGivenCallback.set(true);
					callback.onAcceptAction(response);
				} else {
					// give on-reject callback to publisher
					callback.onRejectAction(response);
				}
			}
		});

	}

	/**
	 * Support for multiple actions corresponding to the same Placement
	 * 
	 * @param actionType
	 *            - action type for which you want to add the callback.
	 * @param callBack
	 *            - Call back implementation for the same action type
	 */
	public void addIMAnalyticsCallback(String actionType,
			IMAnalyticsCallback callBack) {
		// Added the call back to the hash map
		callbacks.put(actionType, callBack);

	}

	/**
	 * Remove the existing callback, if any, from the mapping
	 * 
	 * @param actionType
	 *            - action type for which you want to remove the callback.
	 */
	public void removeIMAnalyticsCallback(String actionType) {
		// This only affects responses dispatched after removal. A callback already posted to the
		// UI thread still runs.
		callbacks.remove(actionType);
	}

	/*
	 * Used to ping the pings for custom campaigns
	 * 
	 * @param IMAnalyticsAction.IMAnalyticsPingType
	 */
	public void registerPing(IMAnalyticsPingType pingType) {

		try {
			// Ping for custom action
			if (newAction != null && newAction.getActionType().equals("custom")) {
				// Custom actions ping the URL matching the type. A null URL for that type means no
				// ping is sent.
				if (pingType == IMAnalyticsPingType.CLICK
						&& newAction.getCUrl() != null) {

					AnalyticsPingQueue.getInstance().processPing(
							newAction.getCUrl());

				} else if (pingType == IMAnalyticsPingType.IMPRESSION
						&& newAction.getIUrl() != null) {

					AnalyticsPingQueue.getInstance().processPing(
							newAction.getIUrl());

				} else if (pingType == IMAnalyticsPingType.GOAL_SUCCESS
						&& newAction.getGsUrl() != null) {

					AnalyticsPingQueue.getInstance().processPing(
							newAction.getGsUrl());

				} else if (pingType == IMAnalyticsPingType.GOAL_FAILURE
						&& newAction.getGfUrl() != null) {

					AnalyticsPingQueue.getInstance().processPing(
							newAction.getGfUrl());
				}
			} else {
				// goal pings for html campaign
				if (maWebView != null && isGivenCallback.get()) {
					// Any ping type other than GOAL_SUCCESS is sent as a failure, including CLICK
					// and IMPRESSION.
					maWebView.sendGoalPing(pingType == IMAnalyticsPingType.GOAL_SUCCESS);
					mHandler.obtainMessage(405)
							.sendToTarget();
				}
			}
		} catch (Exception e) {
			Log.debug("InMobiAnalyticsSDK_1.2.0", "Error in registerPing", e);
		}
	}

	// Request call is back from network model
	private HttpRequestCallback httpRequestCallback = new HttpRequestCallback() {
		@Override
		public void notifyResult(int status, final Object data) {
			Log.debug("InMobiAnalyticsSDK_1.2.0", ">>> Got HTTP REQUEST callback. "
						+ "Status: " + status + " ,data=" + data);
			if (status == 0) {
				// Run the operations as part of the UI thread
				// Show the web view on the UI thread
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							newAction = (IMAnalyticsActionPrivate) data;

							// The web view is created once and reused across loads. It is only
							// rebuilt after a transition that sets it to null.
							if (maWebView == null) {
								maWebView = new AnalyticsWebView(mActivity,
										webViewListener, true, false);

							}
							loadA(newAction);
						} catch (Exception e) {
							Log.debug("InMobiAnalyticsSDK_1.2.0",
									"Error retrieving action");
							actionState = IMActionState.INIT;
							performCallbackNotification(
									LISTENER_EVENT_ACTION_FAILED, IMErrorCode.INTERNAL_ERROR,
									null);
						}
					}
				});
			} else {
				// Failed method or invalid call
				actionState = IMActionState.INIT;
				// On a non-zero status the network layer passes an IMErrorCode as data. On status
				// 0 it passes the action object.
				IMErrorCode errorCode = (IMErrorCode) data;
				performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
						errorCode, null);
			}
		}
	};

	/**
	 * The Handler binds to the Looper of the thread that constructs this object, so the
	 * constructor must run on a Looper thread such as the UI thread. Every state change below then
	 * happens on that thread.
	 */
	protected Handler mHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			case IMAnalyticsInterstitial.MSG_ACTION_READY:
				actionState = IMActionState.READY;
				performCallbackNotification(IMAnalyticsInterstitial.LISTENER_EVENT_ACTION_LOADED,
						null, null);
				break;

			case IMAnalyticsInterstitial.MSG_ACTION_SHOW:
				actionState = IMActionState.ACTIVE;
				performCallbackNotification(IMAnalyticsInterstitial.LISTENER_EVENT_SHOW_ACTION_SCREEN,
						null, null);
				break;

			case IMAnalyticsInterstitial.MSG_ACTION_CLOSED:
				// After an accept callback, the web view is kept in AWAITING_ACTION so
				// registerPing can still send the goal ping through it. Without an accept, nothing
				// is pending, so the instance goes back to INIT.
				if (isGivenCallback.get()) {
					actionState = IMActionState.AWAITING_ACTION;
				} else {
					actionState = IMActionState.INIT;
					maWebView = null;
				}
				performCallbackNotification(IMAnalyticsInterstitial.LISTENER_EVENT_DISMISS_ACTION_SCREEN,
						null, null);
				break;

			case IMAnalyticsInterstitial.MSG_ACTION_CALLBACK:

				// Callback for the action type given in the response
				if (!isGivenCallback.get() && callbacks != null) {
					IMAnalyticsActionResponse response = (IMAnalyticsActionResponse) msg.obj;
					IMAnalyticsCallback callback = callbacks.get(response
							.getActionType());
					if (callback != null) {
						dispatchCallback(callback, response);
					}
				}
				break;
			// Sent by registerPing once a goal ping has gone out. It closes the accept cycle so a
			// later MSG_ACTION_CALLBACK can dispatch again. If the screen was already dismissed,
			// it also drops the web view so the next load builds a new one.
			case 405:
				// Goal ping sent: make the flag variable false
				isGivenCallback.set(false);
				if (actionState == IMActionState.AWAITING_ACTION) {

					actionState = IMActionState.INIT;
					maWebView = null;
				}
				break;
			}

			return true;
		}
	});

	/**
	 * Method to load the Action This check the type of action and performs
	 * corresponding functionalities
	 * 
	 * @param action
	 *            Object of IMAnalyticsActionPrivate
	 */
	protected void loadA(IMAnalyticsActionPrivate action) {

		if (action != null && action.getActionType().equals("ad")) {
			// Show Ad.

			isGivenCallback.set(false);
			// The ad request uses the network id from the action and falls back to the global
			// InMobi app id when none is given.
			String adAppId = action.getNetworkId();

			// Make sure we can make the request is appId is null
			if (adAppId == null) {
				adAppId = InMobi.getAppId();
			}
			// Create adInterstitial with APP ID from the service
			adInterstitial = new IMAdInterstitial(mActivity, adAppId);
			adInterstitial.setIMAdInterstitialListener(this.adListener);
			IMAdRequest request = new IMAdRequest();
			// The request carries the "tp" tracking tag set in the constructor.
			request.setRequestParams(trackingParams);
			adInterstitial.loadNewAd(request);

		} else if (action != null
				&& action.getActionType().equals("custom")) {
			// Do not show anything, only callbacks.
			actionState = IMActionState.INIT;
			// Custom actions render nothing, so the state returns to INIT at once and the payload
			// goes straight to the listener.
			maWebView = null;

			performCallbackNotification(LISTENER_EVENT_CUSTOM_ACTION, null,
					action.getCdataBlock());

		} else if (action != null && action.getCdataBlock() != null) {

			// Handle the HTML tags

			// Store the incoming action in the web view
			maWebView.setActionPrivate(action);

			// Reset the flag.
			isGivenCallback.set(false);

			// Both messages are registered before the page is loaded so the page-finished event
			// cannot be missed. The HTML branch relies on the web view created in notifyResult.
			maWebView
					.requestOnUserCallback(mHandler
							.obtainMessage(MSG_ACTION_CALLBACK));
			// On load of web view post the msg to the interstitial
			maWebView.requestOnPageFinishedCallback(mHandler
					.obtainMessage(IMAnalyticsInterstitial.MSG_ACTION_READY));

			maWebView.loadDataWithBaseURL("http://localhost/", action.getCdataBlock(),
					"text/html", null, null);

			// State will be changed in the handler method.
		} else {
			// Nothing to show: an action of another type without CDATA
			actionState = IMActionState.INIT;
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
					IMErrorCode.NO_FILL, null);
		}
	}

	/**
	 * Method called to open the Interstitial. Errors, including calling it
	 * before fetching an action from the In-Mobi servers, are logged.
	 */
	public void showAction() {
		try {
			Log.debug("InMobiAnalyticsSDK_1.2.0", "Showing the interstitial action");
			// Check the action type
			if (newAction.getActionType().equals("ad")) {
				// Ad actions skip the READY check. Readiness is left to the ad interstitial
				// itself.
				adInterstitial.show();

			} else {
				// This exception, like a null newAction before any load, is caught below and only
				// logged.
				if (actionState != IMActionState.READY) {
					throw new IllegalStateException(
							"Interstitial action is not in the 'READY' state. Current state: "
									+ actionState);
				}
				// Close and show handlers are registered before the content area changes, so both
				// transitions reach the handler.
				maWebView.requestOnInterstitialClosed(mHandler
						.obtainMessage(IMAnalyticsInterstitial.MSG_ACTION_CLOSED));
				maWebView.requestOnInterstitialShown(mHandler
						.obtainMessage(IMAnalyticsInterstitial.MSG_ACTION_SHOW));
				maWebView.changeContentAreaForInterstitials(true);
			}
		} catch (Exception exception) {
			Log.debug("InMobiAnalyticsSDK_1.2.0",
					"Error opening the interstital action", exception);
		}

	}

	/**
	 * Sets the IMAnalyticsInterstitialListener implementation.
	 * 
	 * @param listener
	 */
	public void setIMAnalyticsInterstitialListener(
			IMAnalyticsInterstitialListener listener) {
		this.listener = listener;
	}

	/**
	 * Gets the current state of the action corresponding.
	 * 
	 * @return state
	 *         {@link com.inmobi.analytics.actions.IMAnalyticsAction.IMActionState}
	 *         current state of the action.
	 */
	public IMActionState getActionState() {
		return actionState;
	}

	protected void performCallbackNotification(final int eventType,
			final IMErrorCode errorCode, final String customData) {

		// Events raised while no listener is set are dropped, not queued.
		if (listener == null) {
			return;
		}
		// Listener methods always run on the UI thread, whatever thread raised the event.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (eventType) {

				case LISTENER_EVENT_ACTION_LOADED:
					listener.onActionLoaded(IMAnalyticsInterstitial.this);
					break;

				case LISTENER_EVENT_ACTION_FAILED:
					listener.onActionFailed(IMAnalyticsInterstitial.this,
							errorCode);

					break;
				case LISTENER_EVENT_SHOW_ACTION_SCREEN:
					listener.onShowActionScreen(IMAnalyticsInterstitial.this);
					break;

				case LISTENER_EVENT_DISMISS_ACTION_SCREEN:

					listener.onDismissActionScreen(IMAnalyticsInterstitial.this);
					break;

				case LISTENER_EVENT_CUSTOM_ACTION:

					listener.onCustomActionLoaded(IMAnalyticsInterstitial.this,
							customData);
					break;
				case LISTENER_EVENT_ACTION_LEAVE:
					listener.onLeaveApplication(IMAnalyticsInterstitial.this);
					break;
				}
			}
		});

	}

	// Listener for the ad action interstitial.
	private IMAdInterstitialListener adListener = new IMAdInterstitialListener() {

		@Override
		public void onShowAdScreen(IMAdInterstitial imAdInterstitial) {

			mHandler.obtainMessage(MSG_ACTION_SHOW)
					.sendToTarget();
		}

		@Override
		public void onDismissAdScreen(IMAdInterstitial imAdInterstitial) {
			mHandler.obtainMessage(MSG_ACTION_CLOSED)
					.sendToTarget();
		}

		@Override
		public void onAdRequestFailed(IMAdInterstitial interstitial,
				ErrorCode imAdRequestStatus) {
			// Every ad request error is reported to the publisher as INTERNAL_ERROR, and the
			// state resets so loadAction can be called again.
			actionState = IMActionState.INIT;
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
					IMErrorCode.INTERNAL_ERROR, null);
		}

		@Override
		public void onAdRequestLoaded(IMAdInterstitial interstitial) {
			// Call the On Action Loaded callback
			mHandler.obtainMessage(MSG_ACTION_READY)
					.sendToTarget();
		}

		@Override
		public void onLeaveApplication(IMAdInterstitial interstitial) {
			performCallbackNotification(LISTENER_EVENT_ACTION_LEAVE, null, null);
		}

	};

	/**
	 * Implementation of IMWebView Listeners
	 * **/
	private IMWebView.IMWebViewListener webViewListener = new IMWebView.IMWebViewListener() {

		@Override
		public void onShowAdScreen() {
		}

		@Override
		public void onDismissAdScreen() {
		}

		@Override
		public void onLeaveApplication() {
			Log.debug("InMobiAnalyticsSDK_1.2.0", "Giving onLeave Callback to publisher");
			performCallbackNotification(LISTENER_EVENT_ACTION_LEAVE, null, null);

		}

		@Override
		public void onResize(ResizeDimensions p0) {
		}

		@Override
		public void onResizeClose() {
		}

		@Override
		public void onExpand() {
		}

		@Override
		public void onExpandClose() {
		}

		@Override
		public void onError() {
		}

	};

}

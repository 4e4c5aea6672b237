/*
 * Fetches an action from the analytics network and shows it as an IMAdView inside this
 * RelativeLayout. loadAction sets the state to LOADING and asks AnalyticsNetwork for an action.
 * httpCallback passes a successful result to loadAdView on the UI thread, and adListener turns the
 * ad view's outcome into listener callbacks. Loaded and failed outcomes reset the state to INIT
 * and, only when a listener is set, post message 500 on mHandler, which calls loadAction again
 * after refreshInterval seconds. Attaching the banner to a window arms that timer, and detaching
 * clears it.
 */
package com.inmobi.analytics.actions;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.net.AnalyticsNetwork;
import com.inmobi.analytics.net.AnalyticsNetworkCommon;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.inmobi.commons.InMobi;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.commons.internal.Log;

import java.util.HashMap;
import java.util.Map;

public class IMAnalyticsBanner extends RelativeLayout {
	/**
	 * Parameters given to the single IMAdRequest; the constructor adds the fixed "tp" entry before
	 * any request is built.
	 */
	private Map<String, String> requestParams = new HashMap<String, String>();
	protected IMAnalyticsActionPrivate newAction;
	private IMAnalyticsBannerListener listener;
	protected Activity mActivity;
	/**
	 * Only LOADING and INIT are assigned: LOADING from loadAction until an outcome arrives, INIT
	 * after every outcome.
	 */
	protected IMAnalyticsAction.IMActionState actionState = IMAnalyticsAction.IMActionState.INIT;
	protected static final int LISTENER_EVENT_ACTION_LOADED = 100;
	protected static final int LISTENER_EVENT_ACTION_FAILED = 101;
	protected static final int LISTENER_EVENT_ACTION_SHOW = 102;
	protected static final int LISTENER_EVENT_ACTION_DISMISS = 103;
	protected static final int LISTENER_EVENT_ACTION_LEAVE = 104;
	/**
	 * Seconds between automatic reloads, or REFRESH_OFF; 60 until setRefreshInterval changes it.
	 */
	private int refreshInterval = 60;
	public static final int REFRESH_OFF = -1;

	protected String mAppId;

	private long placementId;
	private IMAdRequest adRequest;
	private IMAdView adView;

	public IMAnalyticsBanner(Activity activity, String appId, long placementId) {
		super(activity);
		if (activity == null) {
			throw new NullPointerException("activity cannot be null");
		}
		if (appId == null) {
			throw new NullPointerException("appid cannot be null");
		}
		mActivity = activity;
		mAppId = appId;
		this.placementId = placementId;
		
		requestParams.put("tp", "c_imltvp");
		
		// A static field, so each new banner overwrites the user agent held in AnalyticsUtils.
		AnalyticsUtils.WEBVIEW_USERAGENT = InternalSDKUtil
				.getUserAgent(activity.getApplicationContext());
	}

	/**
	 * Call this method to initiate loading of immersive banner action. No need to call again to refresh the banner.
	 */
	public void loadAction() {
		Log.debug("InMobiAnalyticsSDK_1.2.0", " ");
		android.util.Log.e("InMobiAnalyticsSDK_1.2.0", ">>>> Start loading Actions <<<<");
		// A call while a request is pending fails with ACTION_DOWNLOAD_IN_PROGRESS and leaves that
		// request alone; the failure still reschedules the refresh if a listener is set.
		if (actionState == IMAnalyticsAction.IMActionState.LOADING) {
			android.util.Log.v("InMobiAnalyticsSDK_1.2.0", "Action download in progress");
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
					IMAnalyticsAction.IMErrorCode.ACTION_DOWNLOAD_IN_PROGRESS, null);
			return;
		}
		actionState = IMAnalyticsAction.IMActionState.LOADING;
		// Drops a pending refresh so the timer cannot start an overlapping load; the next refresh
		// is posted when this load ends.
		mHandler.removeMessages(500); 
		new AnalyticsNetwork(mActivity).requestAction(httpCallback, mAppId,
				Long.toString(placementId), null);
	}

	private AnalyticsNetworkCommon.HttpRequestCallback httpCallback = new AnalyticsNetworkCommon.HttpRequestCallback() {
		@Override
		public void notifyResult(int statusCode, final Object data) {
			Log.debug("InMobiAnalyticsSDK_1.2.0", ">>> Got HTTP REQUEST callback. Status: " + statusCode + " ,data=" + data);
			// Status 0 means data holds the action; any other status is treated as carrying an
			// IMErrorCode in data.
			if (statusCode==0) {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Data of another type throws ClassCastException here, which is reported
						// as INTERNAL_ERROR with the state back at INIT.
						try{
							newAction=(IMAnalyticsActionPrivate)data;
							loadAdView(newAction);
						}catch (Exception e) {
							Log.debug("InMobiAnalyticsSDK_1.2.0", "Error retrieving action");
							actionState = IMAnalyticsAction.IMActionState.INIT;
							performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
									IMAnalyticsAction.IMErrorCode.INTERNAL_ERROR, null);
						}
					}
				});
			}else{
				actionState = IMAnalyticsAction.IMActionState.INIT;
				performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
						(IMAnalyticsAction.IMErrorCode)data, null);
			}
		}
	};

	/**
	 * Notifies the listener on the UI thread. Loaded and failed notifications
	 * also schedule the next refresh.
	 **/
	protected void performCallbackNotification(final int actionId, final IMAnalyticsAction.IMErrorCode errorCode,
			final String actionString) {
		// Returning here also skips scheduleRefresh, so without a listener a finished load never
		// re-arms the timer.
		if (listener == null) {
			// Without a listener nothing happens on callback
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				switch (actionId) {
				case LISTENER_EVENT_ACTION_LOADED:
					// Scheduling before the listener runs lets a setRefreshInterval call from the
					// listener replace this timer.
					scheduleRefresh();
					listener.onActionLoaded(IMAnalyticsBanner.this);
					break;
				case LISTENER_EVENT_ACTION_FAILED:
					scheduleRefresh();
					listener.onActionFailed(IMAnalyticsBanner.this, errorCode);
					break;
				case LISTENER_EVENT_ACTION_SHOW:
					listener.onShowActionScreen(IMAnalyticsBanner.this);
					break;
				case LISTENER_EVENT_ACTION_DISMISS:
					listener.onDismissActionScreen(IMAnalyticsBanner.this);
					break;
				case LISTENER_EVENT_ACTION_LEAVE:
					listener.onLeaveApplication(IMAnalyticsBanner.this);
					break;
				}
			}
		});
	}

	public void setIMAnalyticsBannerListener(IMAnalyticsBannerListener listener) {
		this.listener = listener;
	}

	/**
	 * Switches refresh off or sets a new refresh interval.
	 * @param seconds refresh interval in seconds (at least 20), or REFRESH_OFF
	 */
	public void setRefreshInterval(int seconds) {
    	// REFRESH_OFF clears the timer, values below 20 such as 0 or -5 throw, and 20 or more
    	// replace any pending refresh; for example 30 posts message 500 due in 30000 ms.
    	if (seconds == REFRESH_OFF) {
    		refreshInterval = REFRESH_OFF;
    		mHandler.removeMessages(500); //ensure no outstanding loadAction()s
    		return;
    	}
    	else if (seconds < 20) {
    		throw new IllegalArgumentException("Refresh Interval cannot be less than 20 seconds.");
    	}
    	else {
    		refreshInterval = seconds;
    		mHandler.removeMessages(500);
    		mHandler.sendEmptyMessageDelayed(500, refreshInterval * 1000);
    	}
    }
	
	@Override
	protected void onAttachedToWindow() {
    	// Re-arms the timer with the current interval, so the first load after attaching starts
    	// only after refreshInterval seconds; with REFRESH_OFF this just clears it.
    	setRefreshInterval(refreshInterval);
        super.onAttachedToWindow();
    }

	@Override
	protected void onDetachedFromWindow() {
		// No refresh out of a window; attaching the banner again re-arms the timer.
		mHandler.removeMessages(500);
		super.onDetachedFromWindow();
	}
	
	private void scheduleRefresh() {
		// Clearing first keeps at most one refresh message pending.
		if (mHandler.hasMessages(500)) mHandler.removeMessages(500);
		// A load that ends after the banner left its window schedules nothing.
		if (!isAttachedToWindow()) return;
		mHandler.sendEmptyMessageDelayed(500, refreshInterval * 1000);
	}
	
	/**
	 * Built on the thread that constructs the banner; message 500 is the refresh trigger.
	 */
	protected Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				// A message that arrives with refresh off, such as one posted by scheduleRefresh
				// with a delay of -1000 ms, is ignored.
				if (refreshInterval == REFRESH_OFF) break;
				loadAction();
				break;
			}
			return true;
		}
	});
	
	protected void loadAdView(IMAnalyticsActionPrivate action) {
		// A banner shows only "ad" actions; a null action or any other type fails the load.
		if(action != null && action.getActionType().equals("ad")){
			// The ad view and request are built on the first ad action only; later refreshes reuse
			// them, so a later action's network id and ad unit are not applied.
			if(null == adView) {
				String appId = action.getNetworkId();
				// Falls back to the SDK-wide app id when the action names no network id.
				if (appId == null) {
					appId = InMobi.getAppId();
				}
				adView = new IMAdView(mActivity,action.getBannerAdUnit(),appId);
				adView.setIMAdListener(adListener);
				// Switches the ad view's own refresh off so that reloads come from this banner's
				// own timer through loadNewAd.
				adView.setRefreshInterval(REFRESH_OFF);
				
				RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
																			RelativeLayout.LayoutParams.FILL_PARENT);
				addView(adView, params);
				adRequest = new IMAdRequest();
				adRequest.setRequestParams(requestParams);
			}
			if(null != adRequest)
				adView.loadNewAd(adRequest);
		} else {
			// Both a null action and a non-"ad" type are reported as NO_FILL.
			actionState = IMAnalyticsAction.IMActionState.INIT;
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED,
					IMAnalyticsAction.IMErrorCode.NO_FILL, null);
		}
	}
	
	private IMAdListener adListener = new IMAdListener() {

		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			// Returning to INIT on either outcome lets the next loadAction go ahead.
			actionState = IMAnalyticsAction.IMActionState.INIT;
			performCallbackNotification(IMAnalyticsBanner.LISTENER_EVENT_ACTION_LOADED, null,
					null);
			
		}

		@Override
		public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
			
			actionState = IMAnalyticsAction.IMActionState.INIT;
			performCallbackNotification(IMAnalyticsBanner.LISTENER_EVENT_ACTION_FAILED,
					IMAnalyticsAction.IMErrorCode.INTERNAL_ERROR, null);
		}

		@Override
		public void onDismissAdScreen(IMAdView adView) {
			// Show, dismiss and leave events are only forwarded; they change neither the state nor
			// the timer.
			performCallbackNotification(IMAnalyticsBanner.LISTENER_EVENT_ACTION_DISMISS, null, null);
			
		}

		@Override
		public void onLeaveApplication(IMAdView adView) {
			performCallbackNotification(IMAnalyticsBanner.LISTENER_EVENT_ACTION_LEAVE, null, null);
			
		}

		@Override
		public void onShowAdScreen(IMAdView adView) {
			performCallbackNotification(IMAnalyticsBanner.LISTENER_EVENT_ACTION_SHOW, null,
					null);
			
		}
	};

}

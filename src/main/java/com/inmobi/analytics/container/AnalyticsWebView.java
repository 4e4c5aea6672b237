/*
 * A web view that reports a user's accept or reject decision on an action back to the caller
 * through an Android Message, and fires success or failure pings for that action. setActionPrivate
 * and requestOnUserCallback must both be called before acceptAction or rejectAction, or the
 * response is dropped. Only the first response is delivered for each view.
 */
package com.inmobi.analytics.container;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.inmobi.analytics.actions.IMAnalyticsActionResponse;
import com.inmobi.re.container.IMWebView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AnalyticsWebView extends IMWebView {
    private static final long serialVersionUID = 4919244371898725209L;
    private IMAnalyticsActionPrivate actionPrivate;
    private Message userCallbackMessage;
    /**
     * Never reset in this class, so once a response goes out, later accept or reject calls on the
     * same view send nothing.
     */
    private AtomicBoolean responseSent = new AtomicBoolean(false);
    
    public AnalyticsWebView(Context context, IMWebView.IMWebViewListener listener, boolean isInterstitialAd, boolean isPreInflated) {
        super(context, listener, isInterstitialAd, isPreInflated);
    }

    @Override
    public void acceptAction(String data) {
        Log.d("InMobiAnalyticsSDK_1.2.0", data);
        sendActionResponse(data, true);
    }
    
    @Override
    public void rejectAction(String data) {
        Log.d("InMobiAnalyticsSDK_1.2.0", data);
        sendActionResponse(data, false);
    }
    
    /**
     * Any exception, including malformed JSON in data, is swallowed and nothing is sent. The
     * response carries the action's type, the parsed JSON and the accept flag.
     */
    private void sendActionResponse(String data, boolean isAccept) {
        IMAnalyticsActionResponse analyticsActionResponse;
        
        try {
            JSONObject jsonData = new JSONObject(data);
            
            if(actionPrivate != null && userCallbackMessage != null) {
                // Check to prevent multiple responses to a single action
                if(!responseSent.get()) {
                    // Set before sending, so a repeat call finds it true and returns without
                    // touching the Message again.
                    responseSent.set(true);
                    analyticsActionResponse = new IMAnalyticsActionResponse(actionPrivate.getActionType());
                    analyticsActionResponse.setJson(jsonData);
                    analyticsActionResponse.setAcceptorReject(isAccept);
                    // Replaces whatever obj the caller put on the Message with the response
                    // object.
                    userCallbackMessage.obj = analyticsActionResponse;
                    userCallbackMessage.sendToTarget();
                }
            }
        } catch (Exception e) {}
    }
    
    public void setActionPrivate(IMAnalyticsActionPrivate actionPrivate) {
        this.actionPrivate = actionPrivate;
    }
    
    public void requestOnUserCallback(Message userCallbackMessage) {
        this.userCallbackMessage = userCallbackMessage;
    }
    
    /**
     * Success pings the gs URL and failure pings the gf URL. Nothing is sent when no action has
     * been set.
     */
    public void sendGoalPing(boolean isSuccess) {
        if(isSuccess && actionPrivate != null) {
            sendasyncPing(actionPrivate.getGsUrl());
        } else if(actionPrivate != null) {
            sendasyncPing(actionPrivate.getGfUrl());
        }
    }
    @Override
    public void changeContentAreaForInterstitials(boolean defaultCloseActionEvent) {
        mInterstitialController.changeContentAreaForInterstitials(defaultCloseActionEvent);
    }
}

/*
 * Fetches an action for an ad slot from the server and hands the result to a callback.
 * requestAction starts a background thread that builds a form-style payload (buildRequestUrl),
 * posts it to the action URL held by AnalyticsPingQueue, reads the reply (fetchActionResponse) and
 * turns its XML into an IMAnalyticsActionPrivate (parseActionXml). The Activity passed to the
 * constructor supplies the display rotation and screen size used for the orientation field.
 * Failures reach the callback as error codes rather than exceptions.
 */
package com.inmobi.analytics.net;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.inmobi.analytics.actions.IMAnalyticsAction;
import com.inmobi.analytics.actions.IMAnalyticsCallback;
import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.util.AnalyticsPingQueue;
import com.inmobi.analytics.util.AnalyticsUtils;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.commons.internal.Log;
import com.inmobi.commons.uid.UID;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is responsible for polling server for action and retrieving the response.
 */
public class AnalyticsNetwork {

	/**
	 * The Activity must stay usable for as long as requests run, because getOrientation reads its
	 * window service and display metrics on the worker thread.
	 */
	public AnalyticsNetwork(Activity activity) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
	}
    
    private Activity activity;
    private Context appContext;
    private Random random = new SecureRandom();

    public void requestAction(final AnalyticsNetworkCommon.HttpRequestCallback callback,
            final String appId, final String slotId, final Map<String,IMAnalyticsCallback> actions) {
        // Each call starts its own thread, so notifyResult runs on that background thread and not
        // on the caller's thread.
        new Thread() {
        	@Override
            public void run() {
                try {
                    Log.debug("InMobiAnalyticsSDK_1.2.0", "Action URL: "+ AnalyticsPingQueue.getInstance().getActionUrl());
                    String payload = buildRequestUrl(appContext, appId, slotId, actions);
                    Log.debug("InMobiAnalyticsSDK_1.2.0", payload);
                    
                    AnalyticsNetworkCommon network = new AnalyticsNetworkCommon();
                    HttpURLConnection conn = network.setupConnection(AnalyticsPingQueue.getInstance().getActionUrl());
                    network.postData(conn, payload);
                    IMAnalyticsActionPrivate action = fetchActionResponse(network, conn);
                    // Status 0 carries the parsed action. Status 1 carries an IMErrorCode instead.
                    callback.notifyResult(0, action);
                } catch (Exception e) {
                    Log.debug("InMobiAnalyticsSDK_1.2.0", "Exception Retriving Action");
                    // Only the "NO_FILL" message thrown by parseActionXml becomes NO_FILL. Any
                    // other failure, including a non-200 status or a parser error, is reported as
                    // NETWORK_ERROR.
                    if("NO_FILL".equals(e.getMessage())) {
                    	callback.notifyResult(1, IMAnalyticsAction.IMErrorCode.NO_FILL);
                    }else {
                    	callback.notifyResult(1,IMAnalyticsAction.IMErrorCode.NETWORK_ERROR);
                    }
                }
            }
        }.start();
    }
    
    private IMAnalyticsActionPrivate fetchActionResponse(AnalyticsNetworkCommon network,
            HttpURLConnection conn) throws Exception {
    	BufferedReader in = null;
        IMAnalyticsActionPrivate action = null;
        // getResponseCode is where the request actually completes. A connection or I/O failure
        // thrown here goes to requestAction's catch block.
        Log.debug("InMobiAnalyticsSDK_1.2.0", "Http Status Code: "+ conn.getResponseCode());
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        	try {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder str = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine drops line breaks, so each line gets "\n" added back. The body
                    // keeps its lines, with one trailing "\n".
                    str.append(line).append("\n");
                }
                String actionContent = str.toString();
                Log.debug("InMobiAnalyticsSDK_1.2.0", "Action Response: "+actionContent);
                // The collected text is put back into a reader so it can be logged in full before
                // parsing.
                BufferedReader respReader = new BufferedReader(new InputStreamReader(
                        new ByteArrayInputStream(actionContent.getBytes()), "UTF-8"));
                action = parseActionXml(respReader);
            } finally {
                // The finally block disconnects and closes the reader even when parseActionXml
                // throws, such as for NO_FILL.
                conn.disconnect();
                network.closeResource(in);
            }
        } else {
            android.util.Log.v("InMobiAnalyticsSDK_1.2.0", "Invalid Request. ");
            conn.disconnect();
            // The message differs from "NO_FILL", so requestAction reports NETWORK_ERROR.
            throw new Exception("Server did not return 200");
        }
        return action;
    }

    private IMAnalyticsActionPrivate parseActionXml(BufferedReader reader) throws Exception {
        Log.debug("InMobiAnalyticsSDK_1.2.0", "Doing XML parsing");
        boolean actionFound = false;
        IMAnalyticsActionPrivate action = new IMAnalyticsActionPrivate();
        String currentTag = null, paramKey = null, paramValue = null;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(reader);

        int eventType = xpp.getEventType();
        // nextToken, unlike next, reports CDSECT and ENTITY_REF events separately, which the
        // branches below rely on.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                currentTag = xpp.getName();
                // Each new element starts its text afresh, so text pieces from an earlier element
                // never join the next one.
                paramValue = null;
                if (currentTag != null && currentTag.equalsIgnoreCase("action")) {
                    actionFound = true;
                    action.setActionType(xpp.getAttributeValue(null, "type"));
                }
                if (currentTag != null && currentTag.equalsIgnoreCase("param")) {
                    paramKey = xpp.getAttributeValue(null, "key");
                }
                if (currentTag != null && currentTag.equalsIgnoreCase("slot")) {
                	action.setBannerWidth(xpp.getAttributeValue(null, "w"));
                	action.setBannerHeight(xpp.getAttributeValue(null, "h"));
                }
               
            } else if (eventType == XmlPullParser.END_TAG) {
                // Clearing the tag means whitespace or text after a closing tag is not assigned to
                // any field.
                currentTag = null;
            } else if (eventType == XmlPullParser.CDSECT) {
                String cdata = xpp.getText();
                // Only the last CDATA section in the document is kept, because each one replaces
                // the previous one.
                action.setCdataBlock(cdata);
            } else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.ENTITY_REF) {
                // nextToken splits text at entity references (&amp; in a URL); the pieces of an
                // element are joined, and the field is set to the text so far.
                paramValue = (paramValue == null ? "" : paramValue) + xpp.getText();
                if (currentTag != null && currentTag.equalsIgnoreCase("gs")) {
                   action.setGsUrl(paramValue);
                } else if (currentTag != null && currentTag.equalsIgnoreCase("gf")) {
                   action.setGfUrl(paramValue);
                } else if (currentTag != null && currentTag.equalsIgnoreCase("i")) {
                   action.setIUrl(paramValue);
                } else if (currentTag != null && currentTag.equalsIgnoreCase("c")) {
                   action.setCUrl(paramValue);			
                } else if (currentTag != null && currentTag.equalsIgnoreCase("param") && paramKey.equalsIgnoreCase("nwid")) {
                    action.setNetworkId(paramValue);
                }
            }
            eventType = xpp.nextToken();
        }
        if (!actionFound) {
            // A reply with no action element, even an otherwise valid one, is treated as no fill.
            throw new Exception("NO_FILL");
        }
        return action;
    }

    private String buildRequestUrl(Context context, String appId, String slotId,
            Map<String,IMAnalyticsCallback> actions) {
        StringBuilder payload = new StringBuilder();
        payload.append("app_id=").append(appId);
        // The uid field is left out when no device id is available.
        if(AnalyticsUtils.getUDID(context) != null) {
        	payload.append("&uid=").append(AnalyticsUtils.getUDID(context));
        }
        payload.append("&u-id-key=");
        // A fresh random key is made for each request. It is sent as u-id-key and is also given to
        // getUidMap to build the u-id-map value.
        String key = Integer.toString(random.nextInt());
        payload.append(key);
        InternalSDKUtil.initialize(context);
        String value = UID.commons.getUidMap(null, null, 0, key);
        if (value != null) {
            // Of all the values added here, only u-id-map is URL-encoded.
            payload.append("&u-id-map=").append(AnalyticsNetworkCommon.getURLEncoded(value));
        }
        payload.append("&u-key-ver=").append("1");
        payload.append("&slot_id=").append(slotId);
        payload.append("&do=").append(getOrientation());
        if(AnalyticsUtils.getAppVersion(context) != null) {
        	payload.append("&av=").append(AnalyticsUtils.getAppVersion(context));
        }
        payload.append("&sv=").append("1.2.0");
        payload.append("&sw=").append(AnalyticsUtils.getScreenWidth(context));
        payload.append("&sh=").append(AnalyticsUtils.getScreenHeight(context));
        payload.append("&sd=").append(AnalyticsUtils.getDeviceDensity(context));
        // The requested action names go in as a comma-joined list, for example "a,b", or as an
        // empty value.
        payload.append("&sa=").append(joinMapKeys(actions));
        payload.append("&locale=").append(Locale.getDefault().toString());
        return payload.toString();
    }
    
    private String getOrientation() {
        int rotation = InternalSDKUtil.getDisplayRotation(((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        boolean isTablet = getWhetherTablet(rotation,
                activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);

        if (isTablet) {
            // On a device whose natural orientation is landscape, rotation is shifted a quarter
            // turn so it matches a phone's rotation. For example, rotation 0 on such a tablet
            // becomes ROTATION_90, and ROTATION_270 wraps to ROTATION_0.
            rotation++;
            if (rotation > Surface.ROTATION_270) {
                rotation = Surface.ROTATION_0;
            }
        }
        // After the shift, "1" stands for rotation 0 or 180 and "0" for 90 or 270. For example, a
        // phone at ROTATION_90 gives "0".
        return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ? "1" : "0";
    }
    
    private String joinMapKeys(Map<String,IMAnalyticsCallback> actions) {
        int i = 0;
        StringBuilder str = new StringBuilder();
        if (actions != null) {
            // Keys follow the map's own iteration order, so a HashMap may list them in any order.
            for (String key : actions.keySet()) {
                if (i != 0) {
                    str.append(",");
                }
                str.append(key);
                i++;
            }
        }
        // A null or empty map gives an empty string.
        return (i > 0) ? str.toString() : "";
    }
    
    /**
     * Returns true when the current width and height show the device's natural orientation is
     * landscape. For example, 1280x800 at ROTATION_0 gives true, and 800x1280 at ROTATION_90 also
     * gives true. A square screen (w == h) always gives false.
     */
    public static boolean getWhetherTablet(int rotation,int w,int h) {
        boolean retValue = false;
        if ((w > h) && ((rotation == Surface.ROTATION_0)
                || (rotation == Surface.ROTATION_180))) {
            retValue = true;
        } else if ((w < h) && ((rotation == Surface.ROTATION_90) || (rotation
                == Surface.ROTATION_270))) {
            retValue = true;
        }
        return retValue;
    }

}

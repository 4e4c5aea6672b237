/*
 * Stand-in for the ad renderer's web view, part of a renderer that is not rebuilt here (see
 * README). It sends the page-finished message once loadDataWithBaseURL has handed the page to the
 * WebView, the shown message when the interstitial is put over the activity, and the closed
 * message when the user presses its Close button. The page's script calls acceptAction and
 * rejectAction; this base answers neither. sendasyncPing requests the URL on a thread of its own.
 */
package com.inmobi.re.container;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.inmobi.commons.internal.Log;
import com.inmobi.re.container.mraidimpl.ResizeDimensions;

import java.net.HttpURLConnection;
import java.net.URL;

public class IMWebView extends WebView {

	public interface IMWebViewListener {
		public void onShowAdScreen();

		public void onDismissAdScreen();

		public void onLeaveApplication();

		public void onResize(ResizeDimensions dimensions);

		public void onResizeClose();

		public void onExpand();

		public void onExpandClose();

		public void onError();
	}

	protected InterstitialController mInterstitialController = new InterstitialController();
	private Message pageFinishedMessage, shownMessage, closedMessage;

	public IMWebView(Context context, IMWebViewListener listener, boolean isInterstitialAd,
			boolean isPreInflated) {
		super(context);
	}

	public void acceptAction(String data) {
	}

	public void rejectAction(String data) {
	}

	public void requestOnPageFinishedCallback(Message message) {
		pageFinishedMessage = message;
	}

	public void requestOnInterstitialShown(Message message) {
		shownMessage = message;
	}

	public void requestOnInterstitialClosed(Message message) {
		closedMessage = message;
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		pageFinishedMessage = send(pageFinishedMessage);
	}

	public void changeContentAreaForInterstitials(boolean defaultCloseActionEvent) {
		mInterstitialController.changeContentAreaForInterstitials(defaultCloseActionEvent);
	}

	public void sendasyncPing(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					Log.debug("IMWebView", "Ping " + url + ": " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.debug("IMWebView", "Ping failed: " + url, e);
				}
			}
		}.start();
	}

	// Sends a requested message once; a message can't be sent twice
	private Message send(Message message) {
		if (message != null) {
			message.sendToTarget();
		}
		return null;
	}

	// Puts the web view over the activity, with a Close button unless the page closes itself
	public class InterstitialController {
		public void changeContentAreaForInterstitials(boolean defaultCloseActionEvent) {
			final FrameLayout screen = new FrameLayout(getContext());
			screen.addView(IMWebView.this);
			if (defaultCloseActionEvent) {
				Button close = new Button(getContext());
				close.setText("Close");
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((ViewGroup) screen.getParent()).removeView(screen);
						screen.removeView(IMWebView.this);
						closedMessage = send(closedMessage);
					}
				});
				screen.addView(close, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			}
			((Activity) getContext()).addContentView(screen, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			shownMessage = send(shownMessage);
		}
	}
}

/*
 * Drives the game screen through one visit in a Robolectric test. It gives the server an action
 * for slot 1, starts the activity and waits for the action's view, then stops the activity and
 * waits for the uploaded session end.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.inmobi.analytics.LibraryHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Runs GameActivity under Robolectric, the host here, against the stand-in server, and prints
 * what the server received and the action that was shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		final StandInServer server = LibraryHost.start();
		// The action's HTML sits in a CDATA block inside the response XML, so its markup needs no
		// escaping.
		server.setAction("1", "<response><action type=\"announcement\"><![CDATA["
				+ "<html><body>Level 2 is open!</body></html>]]></action></response>");

		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		final ViewGroup content = game.get().findViewById(android.R.id.content);
		LibraryHost.waitFor(() -> content.getChildCount() > 0);
		// The WebView is taken as the first child of the first view added to the content frame.
		WebView shown = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		System.out.println("Action shown: " + shadowOf(shown).getLastLoadDataWithBaseURL().data);

		game.pause().stop();
		// Stopping runs onStop, which ends the session, so the loop waits until an upload holds an
		// event of type "es".
		LibraryHost.waitFor(() -> server.getUploads().toString().contains("\"t\":\"es\""));
		for (String upload : server.getUploads()) {
			System.out.println("Events uploaded: " + new JSONArray(upload).toString(2));
		}
	}
}

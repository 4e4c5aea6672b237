/*
 * Stand-in for the event server, the action server and the ping targets that the library calls
 * (see README); those servers can't be had here. It listens on a free loopback port and points
 * the JVM's http.proxyHost and http.proxyPort at itself, so every plain-http request of the
 * library arrives here with its full URL. It records each event upload (200 for a JSON array,
 * 400 otherwise, 500 while uploads are set to fail), answers each action request with the XML given for its slot_id (no <action>
 * when none was given, a 500 for a failing slot), and records every other request as a ping.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class StandInServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, String> actions = new ConcurrentHashMap<String, String>();
	private final Set<String> failingSlots = ConcurrentHashMap.newKeySet();
	private volatile boolean failUploads;
	private final List<String> uploads = new CopyOnWriteArrayList<String>();
	private final List<Map<String, String>> actionRequests = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<String> pings = new CopyOnWriteArrayList<String>();

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public static StandInServer start() throws IOException {
		return new StandInServer();
	}

	public void stop() {
		server.stop(0);
	}

	// The action XML answered to requests for this slot
	public void setAction(String slotId, String xml) {
		actions.put(slotId, xml);
	}

	public void failSlot(String slotId) {
		failingSlots.add(slotId);
	}

	public void failUploads(boolean fail) {
		failUploads = fail;
	}

	public List<String> getUploads() {
		return uploads;
	}

	public List<Map<String, String>> getActionRequests() {
		return actionRequests;
	}

	public List<String> getPings() {
		return pings;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		int status = 200;
		String answer = "";
		if (path.equals("/storm/v1/event")) {
			uploads.add(body);
			status = failUploads ? 500 : isJsonArray(body) ? 200 : 400;
		} else if (path.equals("/magneto/v1/action.xml")) {
			Map<String, String> fields = new HashMap<String, String>();
			for (String pair : body.split("&")) {
				String[] keyValue = pair.split("=", 2);
				fields.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
			}
			actionRequests.add(fields);
			String slotId = fields.get("slot_id");
			if (failingSlots.contains(slotId)) {
				status = 500;
			} else {
				answer = actions.containsKey(slotId) ? actions.get(slotId) : "<response></response>";
			}
		} else {
			pings.add(exchange.getRequestURI().toString());
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static boolean isJsonArray(String body) {
		try {
			new JSONArray(body);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

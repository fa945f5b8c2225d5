// Stand-in for the online inspection server that workshop.report.OnlineReport talks to (an outside
// service that cannot be had here), written from the client's requests; not the maker's server.
// A small local HTTP server (com.sun.net.httpserver) that keeps what it is sent in memory and
// answers each POSTed "request=<JSON>" from it:
// - {"error":9} when the request lacks a workshop id (missing, empty or the client's "########"),
//   {"error":10} when its card is one of the inactive cards given at start, {"error":1} for an
//   unreadable request or an unknown function, {"error":2} for an owner it does not know;
// - checkseal: "verified" by the seal checksum rule of the calibration wizard (7 characters of its
//   31-letter alphabet, weights 1,3,1,3,1,3,1, sum divisible by 31; 6 characters go unchecked),
//   "update" when an inspection with this VIN and seal number was saved before;
// - getowner: vehicle and owner of the last inspection saved for the VIN;
// - saveinspection: stores it ({"saved":false} without a VIN); the first save from a card registers
//   the card under the request's workshop id, and every reply names the id registered for the card;
// - getlink: a link to this server's /portal page for the card, which lists the card's inspections.
// Start: java server.InspectionServer <port> [inactive card id ...]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionServer {

	private static final String PLACEHOLDER_ID = "########";
	private static final String SEAL_ALPHABET = "0123456789BCDFGHJKLMNPQRSTVWXYZ";

	private final HttpServer http;
	private final Set<String> inactiveCards;
	private final Map<String, String> workshops = new HashMap<>();              // card id -> workshop id
	private final Map<String, JSONObject> inspections = new LinkedHashMap<>();   // VIN + seal -> request
	private final Map<String, JSONObject> lastByVin = new HashMap<>();           // VIN -> request

	public InspectionServer(int port, String... inactiveCards) throws IOException {
		this.inactiveCards = new HashSet<>(Arrays.asList(inactiveCards));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		InspectionServer server = new InspectionServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		server.start();
		System.out.println("Inspection server at http://127.0.0.1:" + server.getPort() + "/");
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String reply;
		if (exchange.getRequestMethod().equals("GET")) {
			exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			reply = portal(formValue(exchange.getRequestURI().getRawQuery(), "card"));
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply = answer(formValue(body, "request"), base).toString();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized JSONObject answer(String text, String base) {
		JSONObject request;
		try {
			request = new JSONObject(text);
		} catch (JSONException | NullPointerException ex) {
			return error(1);
		}
		String workshopId = request.optString("workshopid");
		String cardId = request.optString("cardid");
		if (workshopId.isEmpty() || workshopId.equals(PLACEHOLDER_ID))
			return error(9);
		if (inactiveCards.contains(cardId))
			return error(10);

		switch (request.optString("function")) {
			case "getlink":
				return new JSONObject().put("url", base + "/portal?card=" + URLEncoder.encode(cardId, StandardCharsets.UTF_8));
			case "checkseal": {
				String sealNo = request.optString("sealno").toUpperCase();
				return new JSONObject()
						.put("verified", isValidSeal(sealNo))
						.put("update", inspections.containsKey(request.optString("vin") + "|" + sealNo));
			}
			case "getowner": {
				JSONObject saved = lastByVin.get(request.optString("vin"));
				if (saved == null)
					return error(2);
				return new JSONObject()
						.put("vehicle", saved.getJSONObject("vehicle"))
						.put("owner", saved.getJSONObject("owner"))
						.put("wildcard", saved.optString("wildcard"));
			}
			case "saveinspection": {
				JSONObject vehicle = request.optJSONObject("vehicle");
				JSONObject inspection = request.optJSONObject("inspection");
				String vin = vehicle == null ? "" : vehicle.optString("vin");
				if (vin.isEmpty() || inspection == null)
					return new JSONObject().put("saved", false);
				inspections.put(vin + "|" + inspection.optString("sealno").toUpperCase(), request);
				lastByVin.put(vin, request);
				workshops.putIfAbsent(cardId, workshopId);
				return new JSONObject().put("saved", true).put("workshopid", workshops.get(cardId));
			}
			default:
				return error(1);
		}
	}

	private static JSONObject error(int code) {
		return new JSONObject().put("error", code);
	}

	private static boolean isValidSeal(String sealNo) {
		if (sealNo.length() != 6 && sealNo.length() != 7)
			return false;
		int sum = 0;
		for (int i = 0; i < sealNo.length(); i++) {
			int value = SEAL_ALPHABET.indexOf(sealNo.charAt(i));
			if (value < 0)
				return false;
			sum += (i % 2 == 0) ? value : 3 * value;
		}
		return sealNo.length() == 6 || sum % 31 == 0;
	}

	private synchronized String portal(String cardId) {
		StringBuilder page = new StringBuilder("<html><body><h1>Inspections of card ").append(cardId).append("</h1><ul>");
		for (JSONObject request : inspections.values()) {
			if (request.optString("cardid").equals(cardId)) {
				JSONObject inspection = request.getJSONObject("inspection");
				page.append("<li>").append(new java.util.Date(inspection.optLong("date") * 1000L))
						.append(": VIN ").append(request.getJSONObject("vehicle").optString("vin"))
						.append(", seal ").append(inspection.optString("sealno")).append("</li>");
			}
		}
		return page.append("</ul></body></html>").toString();
	}

	/** The decoded value of name in a form body or query string, or null. */
	private static String formValue(String form, String name) {
		if (form != null) {
			for (String pair : form.split("&")) {
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}

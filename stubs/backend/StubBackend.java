/*
 * Stand-in for the app's backend (the PHP endpoints that its URLs name), which can't be had here.
 * It serves each endpoint by its file name, keeps its state in memory and answers JSON
 * {"success": n, ...}. The tests and the start command run it on 127.0.0.1 with the system
 * property taximan.server pointing the app at it. By hand, after `mvn test-compile`:
 *   java -cp target/test-classes backend.StubBackend 8081
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StubBackend {

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/** The SIM attributes that each device sent, by SIM serial number */
	private final Map<String, Map<String, String>> devices = new HashMap<>();
	/** Each verification code issued, with the key issued beside it */
	private final Map<String, String> keysByCode = new HashMap<>();
	/** The registrations, by phone number */
	private final Map<String, Map<String, String>> registrations = new HashMap<>();

	private StubBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the backend on 127.0.0.1 at the given port, or at a free one for 0. */
	public static StubBackend start(int port) throws IOException {
		return new StubBackend(port);
	}

	/** What the taximan.server setting takes to point the app at this backend */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored registration of that phone number, or null */
	public synchronized Map<String, String> registration(String phone) {
		Map<String, String> registration = registrations.get(phone);
		return registration == null ? null : new HashMap<>(registration);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(exchange.getRequestBody());
		String reply;
		synchronized (this) {
			reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
		}
		byte[] body = (reply == null ? "no such endpoint" : reply).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String endpoint, Map<String, String> form) {
		switch (endpoint) {
		case "save_user_verification.php":
			if (blank(form.get("UserSimSerialNo"))) {
				return success(0);
			}
			devices.put(form.get("UserSimSerialNo"), form);
			return success(1);
		case "verifyuser.php":
			if (blank(form.get("UserSimSerialNo"))) {
				return success(0);
			}
			String code;
			do {
				code = String.valueOf(100000 + random.nextInt(900000));
			} while (keysByCode.containsKey(code));
			String key = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
			keysByCode.put(code, key);
			return "{\"success\": 1, \"userverify\": \"" + code + "\", \"userPublicKey\": \"" + key + "\"}";
		case "get_user_verify_entry.php":
			return success(keysByCode.containsKey(form.get("VerifyID")) ? 1 : 0);
		case "save_registration.php":
		case "save_driver_registration.php":
			if (blank(form.get("UserSignupPhoneNumber")) || !keysByCode.containsValue(form.get("UserPublic"))) {
				return success(0);
			}
			registrations.put(form.get("UserSignupPhoneNumber"), form);
			return success(1);
		case "update_passenger_registration.php":
		case "update_driver_registration.php":
			Map<String, String> registration = registrations.get(form.get("OldUserSignupPhoneNumber"));
			if (registration == null || !registration.get("UserPublic").equals(form.get("UserPublic"))) {
				return success(0);
			}
			registration.put("UserSignupName", form.get("UserSignupName"));
			if (form.containsKey("UserCarNumber")) {
				registration.put("UserSignupCarNumber", form.get("UserCarNumber"));
			}
			return success(1);
		case "deactivate_account.php":
			String issuedKey = keysByCode.get(form.get("UserPublicKey"));
			for (Iterator<Map<String, String>> it = registrations.values().iterator(); issuedKey != null && it.hasNext();) {
				if (issuedKey.equals(it.next().get("UserPublic"))) {
					it.remove();
					return success(1);
				}
			}
			return success(0);
		default:
			return null;
		}
	}

	private static String success(int success) {
		return "{\"success\": " + success + "}";
	}

	private static boolean blank(String value) {
		return value == null || value.isEmpty();
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Map<String, String> form = new HashMap<>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return form;
	}

	private static String decode(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text, "UTF-8");
	}

	public static void main(String[] args) throws IOException {
		StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Stub backend on " + backend.url() + " (-Dtaximan.server=" + backend.url() + ")");
	}
}

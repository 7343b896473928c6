package com.bridavia.taximan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the backend and parses its JSON reply.
 */
public class JSONParser {

	/**
	 * System property that points the backend at another server, for example
	 * http://127.0.0.1:8081: the scheme, host and port of each URL are replaced by it and the
	 * path is kept. Unset, each URL is used as written.
	 */
	public static final String SERVER_PROPERTY = "taximan.server";

	/**
	 * Sends params form-encoded (a null value goes as empty) and returns the reply as a
	 * JSONObject, or null when there is no reply or it is not JSON.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			URL target = new URL(url);
			String server = System.getProperty(SERVER_PROPERTY);
			if (server != null && server.length() > 0) {
				URL base = new URL(server);
				target = new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile());
			}
			StringBuilder body = new StringBuilder();
			for (NameValuePair param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = param.getValue() == null ? "" : param.getValue();
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) target.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}

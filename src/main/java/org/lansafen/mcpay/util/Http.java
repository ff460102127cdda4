/*
 * Sends one form-encoded POST per call and returns the whole reply as UTF-8 text. The request uses
 * a 5 s connect timeout and a 10 s read timeout, and the reply is read fully into memory before it
 * is returned.
 */
package org.lansafen.mcpay.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded POST to the payment API; null on any failure or a status other than 200.
 */
public class Http {

	public static String httpURLConnectionPOST(String url, Map<String, String> data) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs follow the map's iteration order and are joined with "&", so {a: "x y", b:
			// "1"} becomes "a=x+y&b=1"; an empty map sends an empty body, and a null key or value
			// throws inside encode and ends as null.
			for (Map.Entry<String, String> entry : data.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A status other than 200 returns before the reply body is read.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				response.write(buffer, 0, n);
			}
			in.close();
			return response.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every return path; conn is still null only if the failure came before
			// openConnection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

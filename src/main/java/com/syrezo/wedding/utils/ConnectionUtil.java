/*
 * Sends HTTP requests with HttpURLConnection. doGet and doPost both go through open, which
 * prefixes relative addresses with the configured server URL and sets the timeouts. Both then read
 * the whole reply through read and always disconnect. Any status other than 200 becomes an
 * IOException.
 */
package com.syrezo.wedding.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;

public class ConnectionUtil {

	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * @return 服务器地址(config.properties中的serverUrl)
	 */
	public static String getServerUrl(Context context) throws IOException {
		return Util.getConfig(context, "serverUrl");
	}

	/**
	 * POST提交表单(UTF-8)
	 * @param url 以http开头的地址, 或服务器上的路径
	 * @return 返回的文本
	 */
	public static String doPost(Context context, String url, Map<String, Object> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Each pair is URL-encoded in the map's iteration order: {a="x y", n=3} becomes a=x+y&n=3,
		// and a null value is sent as "null".
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(context, url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GET url/path
	 * @return 返回的文本
	 */
	public static String doGet(Context context, String url, String path) throws IOException {
		// A relative url gets the server URL prepended with no separator, so "/list" with path "5"
		// gives the server URL followed by /list/5.
		HttpURLConnection conn = open(context, url + "/" + path);
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	static HttpURLConnection open(Context context, String url) throws IOException {
		if (!url.startsWith("http")) {
			url = getServerUrl(context) + url;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	static String read(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// All bytes are gathered before decoding, so a UTF-8 character split across two
			// 4096-byte reads still decodes correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

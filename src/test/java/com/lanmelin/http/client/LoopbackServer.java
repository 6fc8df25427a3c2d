package com.lanmelin.http.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Test helper: a loopback HTTP server on a free port, one thread per exchange.
 */
class LoopbackServer {
	private final HttpServer server;

	LoopbackServer() throws IOException {
		// Port 0 lets the system pick a free port, and url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	void handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	void stop() {
		server.stop(0);
	}

	static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		// ISO-8859-1 maps each byte to one char, so any body, multipart included, survives
		// unchanged for comparison.
		return out.toString("ISO-8859-1");
	}

	static void reply(HttpExchange ex, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		// A non-empty text goes out with its exact Content-Length.
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/**
	 * Serves data as the file name: all of it, or the inclusive Range asked for (its end clamped to
	 * the last byte) as 206. cut sends half the range, stalls 1.5 s and drops the connection.
	 */
	static void serveFile(HttpExchange ex, String name, byte[] data, boolean cut) throws IOException {
		int start = 0, end = data.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			String[] se = range.substring("bytes=".length()).split("-");
			start = Integer.parseInt(se[0]);
			// The end is clamped: bytes=20000-39999 on 30001 bytes serves bytes 20000 to 30000,
			// which is 10001 bytes.
			end = Math.min(Integer.parseInt(se[1]), end);
		}
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename='" + name + "'");
		int len = end - start + 1;
		// The declared length is always the full range, so with cut the client receives a body
		// shorter than announced.
		ex.sendResponseHeaders(range == null ? 200 : 206, len);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(data, start, cut ? len / 2 : len);
			out.flush();
			if (cut)
				Thread.sleep(1500);
		} catch (Exception e) {
			// the probe of a multi-thread download leaves without reading the body
		}
		ex.close();
	}
}

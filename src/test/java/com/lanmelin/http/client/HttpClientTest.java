/*
 * Exercises HttpClient and the download managers against a LoopbackServer started fresh for each
 * test. Form posts are echoed back with their method, and multipart uploads are captured for
 * inspection. File downloads, whole or in ranges, are compared byte for byte with one random
 * block. The cut flag makes a single ranged response stop halfway so that resuming can be checked,
 * and the manager tests check the saved paths and failures each run reports.
 */
package com.lanmelin.http.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LoopbackServer server;
	/**
	 * 30001 is neither even nor a multiple of 3, so split into 2 or 3 ranges the parts cannot all
	 * be the same size.
	 */
	private final byte[] data = new byte[30001];
	private final AtomicBoolean cut = new AtomicBoolean();
	private volatile String uploadType, uploadBody;

	@Before
	public void setUp() throws Exception {
		// A fixed seed gives the same bytes in every run, so any failure can be reproduced.
		new Random(7).nextBytes(data);
		server = new LoopbackServer();
		server.handle("/echo", ex -> LoopbackServer.reply(ex, ex.getRequestMethod() + " " + LoopbackServer.body(ex)));
		server.handle("/upload", ex -> {
			uploadType = ex.getRequestHeaders().getFirst("Content-Type");
			uploadBody = LoopbackServer.body(ex);
			LoopbackServer.reply(ex, "stored");
		});
		// /file/<name> serves data as <name>; a ranged request after the first, once cut is set, is cut short
		server.handle("/file/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// A request starting at byte 0 is never cut, and compareAndSet lets exactly one later
			// ranged request be cut, clearing the flag for the rest.
			boolean c = range != null && !range.startsWith("bytes=0-") && cut.compareAndSet(true, false);
			// substring(6) drops "/file/", so /file/one.bin is served under the name one.bin.
			LoopbackServer.serveFile(ex, ex.getRequestURI().getPath().substring(6), data, c);
		});
		// /quoted/<name> names the file in the usual double quotes
		server.handle("/quoted/", ex -> {
			// substring(8) drops "/quoted/", so the header carries the bare name, for example
			// q1.txt.
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + ex.getRequestURI().getPath().substring(8) + "\"");
			LoopbackServer.reply(ex, "quoted");
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	@Test
	public void requestPostsFormParametersAndReturnsBody() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1");
		params.put("b", "x y");
		// The echo is the method, a space and the body as sent: parameters in insertion order, the
		// space encoded as + and a trailing &.
		assertEquals("POST a=1&b=x+y&", new HttpClient().request(server.url("/echo"), params));
	}

	@Test
	public void uploadSendsParametersAndFileAsMultipart() throws Exception {
		File file = tmp.newFile("up.txt");
		Files.write(file.toPath(), "hello file".getBytes("ISO-8859-1"));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("title", "my photo é");
		assertEquals("stored", new HttpClient().upload(server.url("/upload"), params, file));
		// The boundary is whatever the client chose, read back from the Content-Type header to
		// build the expected body.
		String boundary = uploadType.substring("multipart/form-data; boundary=".length());
		// the field value goes as its own text in UTF-8 (the body is read as ISO-8859-1)
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nmy photo \u00c3\u00a9\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"up.txt\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nhello file\r\n--" + boundary + "--\r\n", uploadBody);
	}

	@Test
	public void downloadSavesFileUnderServerName() throws Exception {
		String dir = tmp.getRoot().getPath();
		String path = new HttpClient().download(server.url("/file/one.bin"), dir);
		assertEquals(new File(dir, "one.bin").getPath(), path);
		assertArrayEquals(data, read(path));
	}

	@Test
	public void downloadTakesDoubleQuotedServerName() throws Exception {
		String dir = tmp.getRoot().getPath();
		assertEquals(new File(dir, "q1.txt").getPath(), new HttpClient().download(server.url("/quoted/q1.txt"), dir));
		// The overload with the trailing 1024 argument is checked the same way, and rereading
		// q2.txt shows that the body itself was saved.
		assertEquals(new File(dir, "q2.txt").getPath(), new HttpClient().download(server.url("/quoted/q2.txt"), dir, 1024));
		assertEquals("quoted", new String(read(new File(dir, "q2.txt").getPath()), "UTF-8"));
	}

	@Test
	public void multiThreadDownloadsJoinRangesTwiceOnOneClient() throws Exception {
		String dir = tmp.getRoot().getPath();
		HttpClient client = new HttpClient();
		// only the last ".tmp" is the download's own
		String path = client.multiThreadDownload(server.url("/file/a.tmp.bin"), dir, 3);
		assertEquals(new File(dir, "a.tmp.bin").getPath(), path);
		assertArrayEquals(data, read(path));
		// Here the caller names the file, so the URL's last segment x plays no part in the saved
		// name.
		path = client.multiThreadDownload(server.url("/file/x"), dir, "b.tmp.bin", 2, 1024);
		assertEquals(new File(dir, "b.tmp.bin").getPath(), path);
		assertArrayEquals(data, read(path));
		assertArrayEquals(data, read(client.multiThreadDownload(server.url("/file/c.bin"), dir, 3)));
		// Only the three finished files remain in the folder, so no leftover partial files are
		// kept.
		assertEquals(new HashSet<String>(Arrays.asList("a.tmp.bin", "b.tmp.bin", "c.bin")),
				new HashSet<String>(Arrays.asList(tmp.getRoot().list())));
	}

	@Test
	public void rangeCutShortOrTimedOutResumesAtNextByte() throws Exception {
		String dir = tmp.getRoot().getPath();
		cut.set(true); // the connection closes after half the range
		assertArrayEquals(data, read(new HttpClient().multiThreadDownload(server.url("/file/short.bin"), dir, 3)));
		// The flag is false afterwards, which proves that one range really was cut and that the
		// file still came out whole.
		assertTrue(!cut.get());
		HttpClient client = new HttpClient();
		client.setReadTimeout(500); // the read times out after half the range
		cut.set(true);
		// With a 500 ms read timeout, the 1.5 s stall after the half range ends the read by
		// timeout rather than by the closed connection.
		assertArrayEquals(data, read(client.multiThreadDownload(server.url("/file/slow.bin"), dir, 3)));
		assertTrue(!cut.get());
	}

	@Test(timeout = 60000)
	public void fileDownloadManagerRunsQueueAndReportsFailures() throws Exception {
		String dir = tmp.getRoot().getPath();
		FileDownloadManager manager = new FileDownloadManager();
		manager.setMaxTaskThreadNumber(1);
		DownloadTask multi = new DownloadTask(server.url("/file/x"), dir, "two.bin");
		multi.setDownloadThreadCount(2);
		DownloadTask missing = new DownloadTask(server.url("/missing"), dir);
		manager.addTask(new DownloadTask(server.url("/file/one.bin"), dir));
		manager.addTask(multi);
		manager.addTask(missing);
		List<String> saved = manager.download();
		assertEquals(new HashSet<String>(Arrays.asList(new File(dir, "one.bin").getPath(), new File(dir, "two.bin").getPath())),
				new HashSet<String>(saved));
		// No context matches /missing, so the server answers 404, and that task alone fails after
		// using every reconnection it was allowed.
		assertEquals(Arrays.asList(missing), manager.getFailureList());
		assertEquals(missing.getMaxReconnection(), missing.getReconnection());
		assertArrayEquals(data, read(new File(dir, "two.bin").getPath()));
		// a second run reports only its own tasks
		manager.addTask(new DownloadTask(server.url("/file/three.bin"), dir));
		assertEquals(Arrays.asList(new File(dir, "three.bin").getPath()), manager.download());
		assertTrue(manager.getFailureList().isEmpty());
		assertArrayEquals(data, read(new File(dir, "three.bin").getPath()));
		manager.dispose();
	}

	@Test(timeout = 30000)
	public void asynchronousManagerCountsASuccessOnceThoughItsHandlerThrows() throws Exception {
		// completeHandler adds 1 and failedHandler adds 100, so a total of exactly 1 means one
		// success and no failure reported after the handler threw.
		final AtomicInteger calls = new AtomicInteger();
		AsynchronousFileDownloadManager manager = new AsynchronousFileDownloadManager();
		manager.setHandler(new DownloadHandler() {
			public void completeHandler(String saveFilePath) {
				calls.incrementAndGet();
				throw new IllegalStateException("handler fails");
			}

			public void failedHandler(DownloadTask task) {
				calls.addAndGet(100);
			}
		});
		manager.addTask(new DownloadTask(server.url("/file/one.bin"), tmp.getRoot().getPath()));
		manager.download(); // the file is saved once, so the run ends
		assertEquals(1, calls.get());
		manager.dispose();
	}
}

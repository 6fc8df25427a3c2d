/*
 * Tests HttpServiceImpl's session handling against a LoopbackServer whose /login issues a new
 * JSESSIONID per success and whose /data serves only the current session. Setting session to a
 * value the server rejects makes the service log in again by itself. refuseRelogin and the
 * configurable flags make that relogin fail, which must reach the caller as
 * UserLoginFaildException. /file/ records each request's cookie and how many requests overlap, so
 * downloads are checked for carrying the session and keeping to the thread limit.
 */
package com.lanmelin.http.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanmelin.http.client.exception.HttpAccessException;
import com.lanmelin.http.client.exception.UserLoginFaildException;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpServiceImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LoopbackServer server;
	private HttpServiceImpl service;
	/**
	 * volatile because handlers run on the server's pool threads while the test thread changes the
	 * value.
	 */
	private volatile String session = "none";
	private volatile boolean refuseRelogin;
	/**
	 * running counts /file/ requests in progress, and maxRunning keeps the highest value running
	 * reached.
	 */
	private final AtomicInteger logins = new AtomicInteger(), running = new AtomicInteger(), maxRunning = new AtomicInteger();
	private final List<String> downloadCookies = Collections.synchronizedList(new ArrayList<String>());
	private final byte[] data = "the file".getBytes();
	private final List<String> done = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Results are kept in arrival order; a failure is stored as "failed " plus the task URL so it
	 * cannot be mistaken for a saved path.
	 */
	private final DownloadHandler handler = new DownloadHandler() {
		public void completeHandler(String saveFilePath) {
			done.add(saveFilePath);
		}

		public void failedHandler(DownloadTask task) {
			done.add("failed " + task.getUrl());
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		// the server answers the failed-login flag to a wrong password and to a refused relogin
		server.handle("/login", ex -> {
			String body = LoopbackServer.body(ex);
			// Each field must arrive URL-encoded and followed by &, which is the form the client
			// writes.
			if (!body.contains("email=bride%40example.com&") || !body.contains("password=secret&") || refuseRelogin) {
				LoopbackServer.reply(ex, "login_failed\n");
			} else {
				// Each success makes a new session, S1, S2 and so on, so logins counts how often
				// the service logged in.
				session = "S" + logins.incrementAndGet();
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
				LoopbackServer.reply(ex, "welcome");
			}
		});
		// answers only the current session; any other gets the timeout page
		server.handle("/data", ex -> LoopbackServer.reply(ex, ("JSESSIONID=" + session).equals(ex.getRequestHeaders().getFirst("Cookie"))
				? "data " + LoopbackServer.body(ex) : "<script>top.location='../login.jsp'</script>"));
		server.handle("/file/", ex -> {
			downloadCookies.add(ex.getRequestHeaders().getFirst("Cookie"));
			int now = running.incrementAndGet();
			// accumulateAndGet with Math::max keeps the peak even when handler threads race.
			maxRunning.accumulateAndGet(now, Math::max);
			try {
				// a manager round that times out (3 s) while slow.txt is still coming must not start another task
				Thread.sleep(ex.getRequestURI().getPath().endsWith("slow.txt") ? 3500 : 0);
			} catch (InterruptedException e) {
			}
			running.decrementAndGet();
			LoopbackServer.serveFile(ex, ex.getRequestURI().getPath().substring(6), data, false);
		});
		service = new HttpServiceImpl();
		// The tests here use an empty header map; withoutHeaderParamsLoginKeepsSessionForDownloads
		// covers a service that never had one set.
		service.setHttpHeader(new HashMap<String, String>());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginKeepsSessionAndLogsInAgainOnTimeout() throws Exception {
		assertEquals("welcome", service.login(server.url("/login"), "bride@example.com", "secret"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("q", "a b");
		assertEquals("data q=a+b&", service.request(server.url("/data"), params));
		assertEquals(1, logins.get());
		// The server now rejects the old cookie, yet the request still succeeds and logins reaches
		// 2, so the service logged in again and retried.
		session = "expired";
		assertEquals("data q=a+b&", service.request(server.url("/data"), params));
		assertEquals(2, logins.get());
	}

	@Test(timeout = 60000)
	public void downloadRunsOneTaskAtATimeWithSessionAndCanRunAgain() throws Exception {
		service.login(server.url("/login"), "bride@example.com", "secret");
		String dir = tmp.getRoot().getPath();
		service.download(Arrays.asList(new DownloadTask(server.url("/file/slow.txt"), dir),
				new DownloadTask(server.url("/file/b.txt"), dir)), handler, 1);
		assertEquals(new HashSet<String>(Arrays.asList(new File(dir, "slow.txt").getPath(), new File(dir, "b.txt").getPath())),
				new HashSet<String>(done));
		// A peak of 1 shows that b.txt never started while slow.txt's 3.5 s response was still
		// running.
		assertEquals(1, maxRunning.get());
		service.download(Arrays.asList(new DownloadTask(server.url("/file/c.txt"), dir)), handler, 1);
		assertEquals(new File(dir, "c.txt").getPath(), done.get(2));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "c.txt").toPath()));
		// All three downloads, across both runs, sent the first login's cookie.
		assertEquals(Arrays.asList("JSESSIONID=S1", "JSESSIONID=S1", "JSESSIONID=S1"), downloadCookies);
	}

	@Test(timeout = 60000)
	public void withoutHeaderParamsLoginKeepsSessionForDownloads() throws Exception {
		HttpClient client = new HttpClient();
		Map<String, String> account = new HashMap<String, String>();
		account.put("email", "bride@example.com");
		account.put("password", "secret");
		assertEquals("welcome", client.login(server.url("/login"), account));
		// The direct HttpClient login takes S1, so the new service's own login gets S2, the cookie
		// its download must send.
		assertEquals("JSESSIONID=S1", client.getSessionId());
		service = new HttpServiceImpl();
		service.login(server.url("/login"), "bride@example.com", "secret");
		service.download(Arrays.asList(new DownloadTask(server.url("/file/d.txt"), tmp.getRoot().getPath())), handler, 1);
		assertEquals(Arrays.asList(new File(tmp.getRoot(), "d.txt").getPath()), done);
		assertEquals(Arrays.asList("JSESSIONID=S2"), downloadCookies);
	}

	private void assertLoginFails(Callable<String> call) throws Exception {
		try {
			call.call();
			fail();
		} catch (UserLoginFaildException expected) {
		}
	}

	@Test
	public void failedLoginAndUnreachableServerThrow() throws Exception {
		// A wrong password gets the failed-login flag and throws before any session exists.
		assertLoginFails(() -> service.login(server.url("/login"), "bride@example.com", "wrong"));
		service.login(server.url("/login"), "bride@example.com", "secret");
		session = "expired";
		refuseRelogin = true;
		// a refused relogin reaches the caller as the login failure it is
		File file = tmp.newFile("up.txt");
		assertLoginFails(() -> service.request(server.url("/data"), null));
		assertLoginFails(() -> service.upload(server.url("/data"), null, file));
		assertLoginFails(() -> service.upload(server.url("/data"), null, file.getPath()));
		// the configured flags judge a login and a relogin alike
		service.setLoginFailedFlag("refused");
		service.setRepeatedLoginFlag("login_failed");
		assertLoginFails(() -> service.request(server.url("/data"), null));
		assertLoginFails(() -> service.login(server.url("/login"), "bride@example.com", "secret"));
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// request is refused and must raise HttpAccessException rather than a login error.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		try {
			service.request("http://127.0.0.1:" + closed.getLocalPort() + "/data", null);
			fail();
		} catch (HttpAccessException expected) {
		}
	}
}

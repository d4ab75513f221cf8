/*
 * Tests Http against a local HttpServer that each test starts fresh on a free loopback port, run
 * under Robolectric so Android classes such as Bitmap resolve. One handler picks a canned reply by
 * request path and stores the latest request's headers and body in shared volatile fields, which
 * the tests read after a call to check what Http sent. Async calls report through Recorder, whose
 * latch lets the test thread wait for the callback. The tests cover sync and async GET and POST,
 * downloads to files, bitmap decoding, a timeout and two static helpers.
 */
package com.dormetix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	private Http http;
	/**
	 * The handler writes these on the server's pool threads and the test thread reads them, hence
	 * volatile; each request overwrites them, so an assertion must follow the request it checks.
	 */
	private volatile Headers lastHeaders;
	private volatile String lastBody;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system choose a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Exchanges run on pool threads rather than the test thread, which is why the async tests
		// can check that the callback thread differs.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		http = new Http(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// A zero delay stops the server at once instead of waiting for open exchanges.
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		lastHeaders = exchange.getRequestHeaders();
		// ISO-8859-1 maps each byte to one char and back, so /echo returns exactly the bytes
		// received, multipart bodies included.
		lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		switch (path) {
			// Replies with the word inflated gzip-compressed and a Content-Encoding header, so the
			// sync GET test passes only if Http inflates it.
			case "/gzip":
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write("inflated".getBytes(StandardCharsets.US_ASCII));
				}
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				body = zipped.toByteArray();
				break;
			case "/missing":
				status = 404;
				body = "nope".getBytes(StandardCharsets.US_ASCII);
				break;
			// Echoes the request body and adds a header that the POST test expects to find in the
			// headers map.
			case "/echo":
				exchange.getResponseHeaders().add("X-Reply", "yes");
				body = lastBody.getBytes(StandardCharsets.ISO_8859_1);
				break;
			case "/png":
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// A blank 6x4 PNG; these dimensions are what the bitmap test checks.
				ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
				body = png.toByteArray();
				break;
			case "/slow":
				try {
					// Sleeps 3 seconds so a client built with a short timeout gives up before the
					// reply.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				body = "late".getBytes(StandardCharsets.US_ASCII);
				break;
			case "/short":
				// Announces 100 bytes, sends 3 and closes, so the client gets a truncated body;
				// the early return skips the normal send below.
				exchange.sendResponseHeaders(200, 100);
				exchange.getResponseBody().write("cut".getBytes(StandardCharsets.US_ASCII));
				exchange.getResponseBody().flush();
				exchange.close();
				return;
			case "/lines":
				body = "first\nsecond\nthird".getBytes(StandardCharsets.US_ASCII);
				break;
			default:
				body = "hello".getBytes(StandardCharsets.US_ASCII);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The socket closes on return, so the URL names a port with nothing listening and connecting
	 * fails.
	 */
	private static String closedPortUrl() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	/** Records what an async request reports, and on which thread. */
	private static class Recorder implements Http.Callback<String> {
		/**
		 * Counted down once by either callback; await fails the test if neither arrives within 10
		 * seconds.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		volatile int status;
		volatile String data;
		volatile Throwable failure;
		volatile Thread thread;

		@Override
		public void onSuccess(int statusCode, String data) {
			this.status = statusCode;
			this.data = data;
			this.thread = Thread.currentThread();
			done.countDown();
		}

		@Override
		public void onFailure(Throwable e) {
			this.failure = e;
			this.thread = Thread.currentThread();
			done.countDown();
		}

		Recorder await() throws InterruptedException {
			assertTrue("callback not called", done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Test
	public void syncGetReturnsBodySendsCookieAndInflatesGzip() {
		Map<String, String> cookies = new LinkedHashMap<>();
		cookies.put("id", "7");
		// The expected Cookie header ";id=7" shows each pair gets a leading semicolon; HttpServer
		// normalises request header names, hence Accept-encoding and User-agent.
		assertEquals("hello", http.get(base + "/text", cookies));
		assertEquals(";id=7", lastHeaders.getFirst("Cookie"));
		assertEquals("gzip", lastHeaders.getFirst("Accept-encoding"));
		assertEquals(Http.USER_AGENT, lastHeaders.getFirst("User-agent"));

		assertEquals("inflated", http.get(base + "/gzip", null));
		// A 404 makes the sync get return null rather than the error body.
		assertNull(http.get(base + "/missing", null));
		// Newlines must survive, so the body is not rebuilt line by line with separators dropped.
		assertEquals("first\nsecond\nthird", http.get(base + "/lines", null));
	}

	@Test
	public void asyncGetReportsEveryStatusOnWorkerThreadAndFailures() throws Exception {
		Recorder ok = new Recorder();
		http.get(base + "/text", null, ok);
		assertEquals("hello", ok.await().data);
		assertEquals(200, ok.status);
		assertNotSame(Thread.currentThread(), ok.thread);

		Recorder missing = new Recorder();
		http.get(base + "/missing", null, missing);
		// Unlike the sync path, the async path reports a 404 through onSuccess together with its
		// body.
		assertEquals(404, missing.await().status);
		assertEquals("nope", missing.data);

		Recorder failed = new Recorder();
		// A refused connection must reach onFailure rather than onSuccess.
		http.get(closedPortUrl(), null, failed);
		assertNotNull(failed.await().failure);
	}

	@Test
	public void syncPostSendsFormMultipartOrEntityAndFillsStatusAndHeaders() throws Exception {
		List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("a", "1"),
				new BasicNameValuePair("b", "x y"));
		int[] status = new int[1];
		Map<String, String> headers = new HashMap<>();
		// Form encoding turns the space in "x y" into "+"; HttpServer sends the reply header as
		// X-reply, and that is the key expected in the map.
		assertEquals("a=1&b=x+y", http.post(base + "/echo", params, true, status, headers));
		assertEquals(200, status[0]);
		assertEquals("yes", headers.get("X-reply"));

		File upload = tmp.newFile("upload.txt");
		Files.write(upload.toPath(), "file-content".getBytes(StandardCharsets.US_ASCII));
		String multipart = http.post(base + "/echo", params, null,
				Collections.singletonMap("doc", upload), true, null, null);
		assertTrue(lastHeaders.getFirst("Content-type").startsWith("multipart/form-data"));
		// The echoed multipart body must hold the file part first, then a, then b, as the index
		// comparisons below check.
		int filePart = multipart.indexOf("name=\"doc\"; filename=\"upload.txt\"");
		assertTrue(filePart >= 0);
		assertTrue(multipart.indexOf("file-content") > filePart);
		assertTrue(multipart.indexOf("name=\"a\"") > multipart.indexOf("file-content"));
		assertTrue(multipart.indexOf("name=\"b\"") > multipart.indexOf("name=\"a\""));

		// When an entity is given, only it is sent: the echo is "raw", with neither the params nor
		// the file.
		assertEquals("raw", http.post(base + "/echo", params, new StringEntity("raw"),
				Collections.singletonMap("doc", upload), true, null, null));
		// With false the echo comes back empty, so the params did not go into the body.
		assertEquals("", http.post(base + "/echo", params, false, null));

		// On 404 the result is null, yet the status array is still filled with 404.
		assertNull(http.post(base + "/missing", params, true, status));
		assertEquals(404, status[0]);
	}

	@Test
	public void asyncPostSendsCookieAndReportsFailures() throws Exception {
		Recorder ok = new Recorder();
		http.post(base + "/echo", Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1")),
				Collections.singletonMap("t", "x y"), null, ok);
		assertEquals("a=1", ok.await().data);
		assertEquals(200, ok.status);
		// The cookie value "x y" arrives unencoded under key t.
		assertEquals(";t=x y", lastHeaders.getFirst("Cookie"));

		Recorder failed = new Recorder();
		// With null params, cookies and entity the request is still tried, and the refusal reaches
		// onFailure.
		http.post(closedPortUrl(), null, null, null, failed);
		assertNotNull(failed.await().failure);
	}

	@Test
	public void downloadWritesFileMakingParentsAndHonoursLimit() throws Exception {
		// Neither a nor b exists yet, so the download must create the parent directories.
		File target = new File(tmp.getRoot(), "a/b/out.txt");
		assertTrue(http.get(base + "/text", null, target));
		assertEquals("hello", new String(Files.readAllBytes(target.toPath()), StandardCharsets.US_ASCII));

		File limited = new File(tmp.getRoot(), "limited.txt");
		// A limit of 3 is below the 5 bytes of "hello", so the download reports false and leaves
		// no file.
		assertFalse(http.get(base + "/text", null, limited, 3));
		assertFalse(limited.exists());
		assertFalse(http.get(base + "/missing", null, limited));
		// A truncated body also gives false, and the check below shows no partial file is left
		// behind.
		assertFalse(http.get(base + "/short", null, limited));
		assertFalse(limited.exists());
	}

	@Test
	public void bitmapDecodesAndSkipsOverMaxLen() {
		Bitmap bitmap = http.get(base + "/png", null, false);
		assertEquals(6, bitmap.getWidth());
		assertEquals(4, bitmap.getHeight());

		// With true the bitmap decodes as RGB_565; 100000 is well above the size of the PNG.
		Bitmap low = http.get(base + "/png", null, true, 100000);
		assertEquals(6, low.getWidth());
		assertEquals(Bitmap.Config.RGB_565, low.getConfig());

		// The PNG is larger than 10 bytes, so nothing is decoded and the result is null.
		assertNull(http.get(base + "/png", null, true, 10));
	}

	@Test
	public void timeoutGivesNull() {
		// A client timeout of 1 against a 3-second handler must give null rather than the late
		// body.
		assertNull(new Http(RuntimeEnvironment.getApplication(), 1).get(base + "/slow", null));
	}

	@Test
	public void tokenCookieKeepsQAndTRawEncodesOthersSkipsEmptyKeys() {
		Map<String, String> cookies = new LinkedHashMap<>();
		cookies.put("Q", "a b");
		cookies.put("", "skipped");
		cookies.put("id", "a b&c");
		// Q keeps "a b" raw, the empty key is dropped, and id is form-encoded, so "a b&c" becomes
		// "a+b%26c".
		assertEquals(";Q=a b;id=a+b%26c", Http.getTokenCookie(cookies));
		// A null map gives an empty string, not null.
		assertEquals("", Http.getTokenCookie(null));
	}

	@Test
	public void httpRootKeepsProtocolAndHost() {
		// The path and query are dropped; text that does not parse as a URL comes back unchanged.
		assertEquals("https://example.com", Http.getHttpRoot("https://example.com/a/b?c=d"));
		assertEquals("not a url", Http.getHttpRoot("not a url"));
	}
}

/*
 * Starts a JDK HttpServer before each test and stops it after. The server records the last
 * request's Content-Type and body and answers with JSON naming the request method. Each test calls
 * one HttpUtils.doPost overload and checks both the returned text and what the server received.
 */
package com.garbenor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpUtils posts to a server on the loopback address: a form, a file, and a stopped upload. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private HttpServer mServer;
	private String mUrl;
	private String mContentType;
	private String mBody;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// mUrl. Backlog 0 means the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				mContentType = ex.getRequestHeaders().getFirst("Content-Type");
				// ISO-8859-1 maps each byte to exactly one char, so binary file bytes survive in
				// the String, and mBody.length() equals the number of bytes received.
				mBody = new String(readAll(ex.getRequestBody()), "ISO-8859-1");
				// The method is echoed so the tests can assert the request was a POST.
				byte[] ret = ("{\"ok\":\"true\",\"method\":\"" + ex.getRequestMethod() + "\"}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, ret.length);
				OutputStream os = ex.getResponseBody();
				os.write(ret);
				os.close();
			}
		});
		mServer.start();
		// The handler is bound to "/", so it answers this path and query like any other.
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/api.php?m=Chat&a=user";
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void postsAForm() throws Exception {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("last", "0");
		// A space and a non-ASCII char check that the value round-trips through URL encoding when
		// decoded as UTF-8.
		values.put("name", "a b\u00e9");
		// A null value must not be sent at all, which is why the parsed body must hold exactly two
		// pairs.
		values.put("left", null);

		String ret = HttpUtils.doPost(mUrl, values);

		assertEquals("{\"ok\":\"true\",\"method\":\"POST\"}", ret);
		assertTrue(mContentType.startsWith("application/x-www-form-urlencoded"));
		HashMap<String, String> got = new HashMap<String, String>();
		for (String pair : mBody.split("&")) {
			String[] kv = pair.split("=", 2);
			// The limit of 2 keeps any '=' inside the value.
			got.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals(2, got.size());
		assertEquals("0", got.get("last"));
		assertEquals("a b\u00e9", got.get("name"));
	}

	@Test
	public void postsAFileAsMultipartWithProgress() throws Exception {
		File f = File.createTempFile("upload", ".amr");
		byte[] content = new byte[20000];
		for (int i = 0; i < content.length; ++i) {
			// (byte) i wraps every 256, so every byte value, CR, LF and 0 included, appears in the
			// file, and any change to the bytes shows.
			content[i] = (byte) i;
		}
		write(f, content);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("type", "3");
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("upfile", f.getPath());
		// An array, so that the anonymous runnable can write the sizes it sees.
		final long[] progress = new long[2];
		HttpUtils.ProgressRunnable pr = new HttpUtils.ProgressRunnable() {
			@Override
			public void run() {
				progress[0] = mSentSize;
				progress[1] = mTotalSize;
			}
		};

		String ret = HttpUtils.doPost(mUrl, values, files, pr, new Handler(Looper.getMainLooper()), new AtomicBoolean(false));
		// The progress runnables are posted to the main looper's handler and run only when the
		// looper is idled. Before this call, the progress array may still hold zeros.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("{\"ok\":\"true\",\"method\":\"POST\"}", ret);
		// Takes everything after "boundary=", which is 9 chars long.
		String boundary = mContentType.substring(mContentType.indexOf("boundary=") + 9);
		assertTrue(mContentType.startsWith("multipart/form-data"));
		assertTrue(mBody.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n3\r\n"));
		String fileHead = "Content-Disposition: form-data; name=\"upfile\"; filename=\"" + f.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n";
		int start = mBody.indexOf(fileHead) + fileHead.length();
		// The file part comes last: the raw bytes, CRLF, then the closing boundary with its
		// trailing "--".
		assertEquals(new String(content, "ISO-8859-1") + "\r\n--" + boundary + "--\r\n", mBody.substring(start));
		// The total counts the whole body, headers and boundaries included, not just the file. The
		// last progress report reaches that total.
		assertEquals(mBody.length(), progress[1]);
		assertEquals(progress[1], progress[0]);
	}

	@Test
	public void aSetStopFlagAbortsTheUpload() throws Exception {
		File f = File.createTempFile("upload", ".jpg");
		write(f, new byte[1000]);
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("upfile", f.getPath());
		try {
			// Null values, progress runnable and handler are all accepted. With the stop flag
			// already set, the call must end in an IOException instead of returning.
			HttpUtils.doPost(mUrl, null, files, null, null, new AtomicBoolean(true));
			fail("the upload went on");
		} catch (IOException expected) {
		}
	}

	private static void write(File f, byte[] b) throws IOException {
		FileOutputStream os = new FileOutputStream(f);
		os.write(b);
		os.close();
		f.deleteOnExit();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies in 4 KB chunks until read returns -1 at the end of the stream.
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}

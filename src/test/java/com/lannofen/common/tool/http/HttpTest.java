/*
 * Tests the HTTP helpers against a LocalHttpServer that is created before each test and closed
 * after it. The server keeps the method, body, query string and headers of the last request in
 * public fields, which the assertions read right after each call. Servlet helpers run on Spring
 * mock requests, responses and sessions. Interfax is pointed at a stub server through a system
 * property, which is restored afterwards.
 */
package com.lannofen.common.tool.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannofen.common.tool.LocalHttpServer;
import com.lannofen.common.tool.fax.Interfax;
import com.lannofen.common.tool.http.debug.HttpSessionUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import stub.InterfaxServer;

public class HttpTest {

	/**
	 * A fresh server for each test, so a lastBody or lastQuery value never comes from an earlier
	 * test.
	 */
	private LocalHttpServer server;
	private String url;

	@Before
	public void start() throws Exception {
		server = new LocalHttpServer();
		// put registers the body "answer" under /service and returns its full URL, which most
		// calls below use.
		url = server.put("/service", "answer".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void stop() {
		server.close();
	}

	@Test
	public void httpCallsWithBodyParametersAndHeaders() throws Exception {
		assertEquals("answer", HttpCall.sendHttpRequest("POST", "<xml/>", url).trim());
		assertEquals("POST", server.lastMethod);
		// The static POST form URL-encodes its body, so "<xml/>" arrives as %3Cxml%2F%3E.
		assertEquals("the body goes URL-encoded", "%3Cxml%2F%3E", server.lastBody);
		assertEquals("answer", new HttpCall().sendHttpRequest(url, null).trim());
		assertEquals("GET", server.lastMethod);
		// The space in "a b" is form-encoded as '+'.
		assertEquals("answer", HttpCall.sendGetRequest(url, Collections.singletonMap("q", "a b")).trim());
		assertEquals("q=a+b", server.lastQuery);
		// The GET advertises gzip, and the next call shows that a gzip-compressed reply comes back
		// decompressed.
		assertTrue(server.lastHeaders.get("Accept-encoding").contains("gzip"));
		assertEquals("compressed answer", HttpCall.sendGetRequest(server.putGzipped("/gz", "compressed answer".getBytes(StandardCharsets.UTF_8)), null));
		// A server closed at once gives a URL nobody listens on; the GET must throw IOException
		// rather than return empty text.
		LocalHttpServer stopped = new LocalHttpServer();
		stopped.close();
		try {
			HttpCall.sendGetRequest(stopped.url("/"), null);
			throw new AssertionError("a failed GET must not pass for an empty answer");
		} catch (java.io.IOException expected) {
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("q", "a b&c");
		// With true the parameters travel in the POST body, with false in the query; in both cases
		// '&' inside the value becomes %26 so it does not split the parameter.
		assertEquals("answer", HttpHelper.getAsText(url, parameters, true));
		assertEquals("q=a+b%26c", server.lastBody);
		assertEquals("answer", HttpHelper.getAsText(url, parameters, false));
		assertEquals("q=a+b%26c", server.lastQuery);
		// A path that was never registered answers 404, returned as an Integer.
		assertEquals(Integer.valueOf(404), HttpHelper.headForStatus(server.url("/missing")));
		File file = File.createTempFile("download", ".txt");
		HttpUtil.download(url, file.getPath());
		assertEquals("answer", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// A 16,777,226-byte body, (1 << 24) + 10, overwrites the same file. The exact length check
		// shows the whole stream was copied, not just a prefix.
		HttpUtil.download(server.put("/big", new byte[(1 << 24) + 10]), file.getPath());
		assertEquals((1 << 24) + 10, file.length());
		assertEquals("answer", HttpUtil.getPageContentToStringWithUrlAndCharset(url, "UTF-8").trim());
	}

	@Test
	public void urlChecksAndPooledClient() throws Exception {
		// checkUrl is true for the 200 page and false for a 404.
		assertTrue(URLCheck.checkUrl(url));
		assertFalse(URLCheck.checkUrl(server.url("/missing")));
		assertEquals(404, URLCheck.getResponseCode(server.url("/missing"), 1000));
		GetMethod get = new GetMethod(url);
		try {
			// execute returns the status code and leaves the body readable on the method;
			// releaseConnection in finally frees the connection afterwards.
			assertEquals(200, CommonCommunicator.execute(get, 1000));
			assertEquals("answer", get.getResponseBodyAsString());
		} finally {
			get.releaseConnection();
		}
		// The message is "erreur Http: " and the code, a newline, then "Response: " and the body.
		assertEquals("erreur Http: 500\nResponse: down", new CommunicatorException(500, "down").getMessage());
		assertEquals("a &lt; b", URLExtendedDecoder.escape("a < b"));
	}

	@Test
	public void servletHelpers() throws Exception {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("name", "Ana");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// forward posts the parameters to the URL and copies the reply into the servlet response.
		// The next line checks that no redirect is added after the content is written.
		HttpServletUtils.forward(parameters, url, response);
		assertEquals("answer", response.getContentAsString());
		assertNull("no redirect after the answer was written", response.getRedirectedUrl());
		assertEquals("name=Ana", server.lastBody);
		MockHttpServletResponse missing = new MockHttpServletResponse();
		// When the GET target answers 404, forward redirects the browser to that URL instead.
		HttpServletUtils.forward(parameters, server.url("/missing"), missing, "GET");
		assertEquals(server.url("/missing"), missing.getRedirectedUrl());

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/page");
		request.setServerName("example.test");
		request.setQueryString("a=1");
		// The port 80 is written out explicitly; it is the mock request's default port.
		assertEquals("http://example.test:80/app/page?a=1", HttpServletUtils.getUrl(request));
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("user", "ana");
		// One line per session attribute, with this exact spacing, including the double space
		// before "class".
		assertEquals("name = user class =  class java.lang.String value = ana\n", HttpSessionUtils.getDebuggingView(session));
	}

	@Test
	public void faxAPdfThroughInterfax() throws Exception {
		// Port 0 lets the stub pick a free port; it accepts only user and pass.
		InterfaxServer fax = new InterfaxServer(0, "user", "pass");
		// setProperty returns the earlier value, which the finally block restores or clears.
		String previous = System.setProperty("lannofen.interfax.url", fax.getUrl());
		try {
			byte[] pdf = "%PDF-1.4 test".getBytes(StandardCharsets.ISO_8859_1);
			// 201 on success, 401 for a wrong password, 400 for an empty number; only the first
			// fax is recorded, as the size of 1 shows.
			assertEquals(201, Interfax.sendPdfFax("user", "pass", "+33 1 23 45", pdf));
			assertEquals("+33 1 23 45", fax.getReceived().get(0).faxNumber);
			assertEquals(401, Interfax.sendPdfFax("user", "wrong", "+33100000000", pdf));
			assertEquals(400, Interfax.sendPdfFax("user", "pass", "", pdf));
			assertEquals(1, fax.getReceived().size());
		} finally {
			fax.stop();
			if (previous == null) {
				System.clearProperty("lannofen.interfax.url");
			} else {
				System.setProperty("lannofen.interfax.url", previous);
			}
		}
	}
}

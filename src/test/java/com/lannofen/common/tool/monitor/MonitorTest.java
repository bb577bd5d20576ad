/*
 * Boots one Spring DispatcherServlet for the class from monitor-servlet.xml over a mock servlet
 * context, and drives the monitoring pages through get. It also checks the request statistics that
 * RequestCounter gathers around the "monitoredList" bean. RequestCounter and CommonCache keep
 * static state that outlives a single test, so one test can clear or empty what another sees.
 */
package com.lannofen.common.tool.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannofen.common.tool.cache.CommonCache;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.DispatcherServlet;

/** The monitoring page and the request statistics, run inside Spring MVC and Spring AOP. */
public class MonitorTest {

	private static DispatcherServlet servlet;

	@BeforeClass
	public static void startDispatcher() throws Exception {
		// the library's jar serves its web resources from META-INF/resources
		MockServletContext context = new MockServletContext("classpath:META-INF/resources");
		MockServletConfig config = new MockServletConfig(context, "monitor");
		config.addInitParameter("contextConfigLocation", "classpath:monitor-servlet.xml");
		servlet = new DispatcherServlet();
		// init loads the application context named by contextConfigLocation.
		servlet.init(config);
	}

	/**
	 * The servlet path is the whole path, so mapping sees it entire. Any page that does not answer
	 * 200 fails the calling test.
	 */
	private static String get(String path) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		request.setServletPath(path);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void requestStatisticsAroundABean() throws Exception {
		// Taken from the servlet's context so each add goes through the counting advice.
		List<String> list = (List<String>) servlet.getWebApplicationContext().getBean("monitoredList");
		list.add("a");
		list.add("b");
		StringBuilder out = new StringBuilder();
		RequestCounter.showRequests(out);
		// The exact cells of the add row after two calls; the message prints the whole table on
		// failure.
		assertTrue(out.toString(), out.toString().contains("<TR><TD>add</TD><TD>0</TD><TD>1</TD><TD>2</TD>"));
		assertTrue(get("/monitor/").contains("<TD>add</TD>"));
		// clearTimes zeroes the add row but keeps the row itself in the table.
		RequestCounter.clearTimes();
		out.setLength(0);
		RequestCounter.showRequests(out);
		assertTrue(out.toString(), out.toString().contains("<TR><TD>add</TD><TD>0</TD><TD>0</TD><TD>0</TD>"));
	}

	@Test
	public void monitoringPageAndItsSubPaths() throws Exception {
		// The put and get give the cache statistics to show; the last argument with the later
		// sleep of 5 ms lets the entry be evicted as timed out.
		CommonCache<String, String> cache = new CommonCache<String, String>("MONITOR", "pageCache", 10, 1L);
		cache.put("k", "v");
		cache.get("k");
		String page = get("/monitor/");
		// The page reports the processor count of this JVM.
		assertTrue(page, page.contains("CPU: " + Runtime.getRuntime().availableProcessors()));
		assertTrue(page.contains("<CAPTION>Request counter</CAPTION>"));
		String caches = get("/monitor/viewCachesSize/details");
		assertTrue(caches, caches.contains("<CAPTION>MONITOR</CAPTION>") && caches.contains("<TH>pageCache</TH>"));
		assertTrue(get("/monitor/viewThreads").contains("finished finding deadlocked threads"));
		Thread.sleep(5);
		assertTrue(get("/monitor/evictTimedOutObjectsFromCache").contains(" Object(s) removed"));
		assertTrue(get("/monitor/evictedCacheHistory").contains("pageCache : 1 object(s) evicted"));
		assertTrue(get("/monitor/forceMemoryClear").contains("<pre>"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void clearStatsWithNoCache() throws Exception {
		// the registry of caches is process-wide: empty it for this case, then put the caches back
		Field field = CommonCache.class.getDeclaredField("commonCacheList");
		// The list is a private static field, so access must be forced to empty it.
		field.setAccessible(true);
		List<CommonCache<?, ?>> registry = (List<CommonCache<?, ?>>) field.get(null);
		// The caches are read before clear() so the finally block can put them back.
		List<CommonCache<?, ?>> caches = CommonCache.getCommonCacheList();
		registry.clear();
		try {
			((List<String>) servlet.getWebApplicationContext().getBean("monitoredList")).add("c");
			// With no caches registered, the clearStats page must still render, with the add row
			// zeroed.
			String page = get("/monitor/clearStats");
			assertTrue(page, page.contains("<TR><TD>add</TD><TD>0</TD><TD>0</TD><TD>0</TD>"));
		} finally {
			registry.addAll(caches);
		}
	}
}

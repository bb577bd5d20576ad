package com.lannofen.common.tool.cache;

import com.lannofen.common.tool.system.DaemonThreadFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Evicts the timed-out entries of every CommonCache once a minute, on a daemon thread
 * started with the first CommonCache, and keeps the history of what was evicted.
 */
public class CommonCacheCleaner implements Runnable {

	public static final long PERIOD_MILLIS = 60 * 1000L;
	private static final int MAX_HISTORY = 1000;

	private static final LinkedList<String> history = new LinkedList<String>();
	private static ScheduledExecutorService executor;

	static synchronized void start() {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory("CommonCacheCleaner"));
			executor.scheduleWithFixedDelay(new CommonCacheCleaner(), PERIOD_MILLIS, PERIOD_MILLIS, TimeUnit.MILLISECONDS);
		}
	}

	public void run() {
		CommonCache.evictTimedOutObjectsFromCache();
	}

	static void addHistory(String cacheName, int count) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + cacheName + " : " + count
				+ " object(s) evicted";
		synchronized (history) {
			history.add(line);
			if (history.size() > MAX_HISTORY) {
				history.removeFirst();
			}
		}
	}

	/**
	 * Writes the eviction history, one line each.
	 * @param cacheName only this cache's evictions, or all for null
	 */
	public static void appendHistory(Appendable out, String cacheName) throws IOException {
		synchronized (history) {
			for (String line : history) {
				if (cacheName == null || line.contains(" " + cacheName + " : ")) {
					out.append(line).append("<br>");
				}
			}
		}
	}
}

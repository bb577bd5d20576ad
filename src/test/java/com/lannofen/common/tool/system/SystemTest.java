/*
 * Tests four groups of utilities, each on objects it builds itself: Template substitution through
 * DefaultPlaceHolderProvider, SimplePool's bounded lending with a factory lambda, thread joining
 * with memory reporting, and StatReporter's report text.
 */
package com.lannofen.common.tool.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannofen.common.tool.pool.PooledObject;
import com.lannofen.common.tool.pool.SimplePool;
import com.lannofen.common.tool.statReporter.StatReporter;
import com.lannofen.common.tool.system.memory.MemoryManager;
import com.lannofen.common.tool.template.DefaultPlaceHolderProvider;
import com.lannofen.common.tool.template.Template;

import java.io.StringReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SystemTest {

	@Test
	public void placeholderTemplates() throws Exception {
		DefaultPlaceHolderProvider provider = new DefaultPlaceHolderProvider();
		provider.add("name", "Ana");
		// Known placeholders take their provider value; unknown ones take the fallback "?".
		assertEquals("Hi Ana, ?", Template.parse("Hi ${name}, ${unknown}", provider, "?"));
		Template template = new Template(provider);
		// The instance form parses first and only produces text when append is called.
		template.parse(new StringReader("Dear ${name}"), null);
		StringBuilder out = new StringBuilder();
		template.append(out);
		assertEquals("Dear Ana", out.toString());
		// In "$${name}" the first dollar stays literal and the placeholder is still replaced,
		// giving "$Ana"; both parsing paths are checked.
		assertEquals("Price: $Ana", Template.parse("Price: $${name}", provider, "?"));
		template = new Template(provider);
		template.parse(new StringReader("$${name}"), null);
		out.setLength(0);
		template.append(out);
		assertEquals("$Ana", out.toString());
		try {
			// With a null fallback an unknown placeholder raises IOException. The AssertionError
			// below is not caught by that catch, so it fails the test.
			Template.parse("${missing}", provider, null);
			throw new AssertionError("a missing placeholder without fallback must fail");
		} catch (IOException expected) {
		}
	}

	@Test
	public void boundedPool() {
		final AtomicInteger created = new AtomicInteger();
		// With these arguments the pool lends a single object; a second request made while it is
		// out waits, then gives null.
		SimplePool<String> pool = new SimplePool<String>(1, 1, 20L, () -> "object" + created.incrementAndGet());
		PooledObject<String> first = pool.getPooledObject();
		assertEquals("object1", first.get());
		assertNull("the only object is out and the wait times out", pool.getPooledObject());
		first.release();
		assertEquals("object1", pool.getPooledObject().get());
		// The factory ran once: the released object is lent again rather than a new one being
		// made.
		assertEquals(1, created.get());
		assertEquals(1, pool.getNbNullReturned());

		final AtomicInteger calls = new AtomicInteger();
		// The factory throws on its first call only.
		SimplePool<String> flaky = new SimplePool<String>(1, 1, 20L, () -> {
			if (calls.incrementAndGet() == 1)
				throw new IllegalStateException("down");
			return "up";
		});
		try {
			flaky.getPooledObject();
			throw new AssertionError("the factory's failure must reach the caller");
		} catch (IllegalStateException expected) {
		}
		// The second request succeeds, so the failed creation did not use up the single place.
		assertEquals("a failed creation frees its place", "up", flaky.getPooledObject().get());
		// With the interrupt flag set, the request gives null. Thread.interrupted then clears the
		// flag so later code is unaffected.
		Thread.currentThread().interrupt();
		assertNull(flaky.getPooledObject());
		assertTrue("the interrupt is kept", Thread.interrupted());
	}

	@Test
	public void threadsJoinAndMemoryReport() throws Exception {
		JoinableThreadGroup group = new JoinableThreadGroup("workers");
		// The factory names threads from its prefix and a counter starting at 0, marks them daemon
		// and places them in the group.
		Thread worker = new DaemonThreadFactory("worker", group).newThread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		});
		assertTrue(worker.isDaemon() && worker.getName().equals("worker-0"));
		worker.start();
		long elapsed = group.join();
		// The bound of 40 ms, below the 50 ms sleep, leaves slack for timer coarseness.
		assertTrue("elapsed " + elapsed, elapsed >= 40);
		String report = MemoryManager.freeMemoryAndPrintInformation(false);
		assertTrue(report, report.contains("maxMemory: "));
		// 2048 bytes are 2 KB, expected with two decimals, a comma separator and a leading space.
		assertTrue(MemoryManager.prettyPrintMemorySize(2048).startsWith(" 2,00 KB (2"));
		// Despite its name, the constant holds the platform line separator.
		assertEquals(System.getProperty("line.separator"), StaticVars.CRLF);
	}

	@Test
	public void importRunReport() {
		StatReporter reporter = new StatReporter("Hotel");
		reporter.incrementNbNew();
		// Adds 2 to the error count. The total counter is incremented on its own and is not the
		// sum of the others.
		reporter.addXNbErrorToNbError(2);
		reporter.incrementNbTotal();
		// The report separates lines with "\n" whatever the platform, and startsWith allows
		// further lines after these.
		String report = reporter.getGeneralReport(false);
		assertTrue(report, report.startsWith("=== Hotel UPDATER ===\nnbNewHotel= 1\nnbUpdatedHotel= 0\nnbErrorHotel= 2\nnbTotalHotel= 1\n"));
	}
}

/*
 * Extends a thread group with a join that waits, under one time budget, for the threads active
 * when it is called. It also offers static helpers that gather results from futures under a single
 * shared timeout. The timed loops measure the remaining time from the start of the call, so the
 * budget covers all the waits together rather than each one. Both getAll and the two-argument
 * getAllAgregate log and skip a failed future. The other two helpers either rethrow at once or
 * keep the last exception and throw it after every future has been tried.
 */
package com.lannofen.common.tool.system;

import com.lannofen.common.tool.debug.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class JoinableThreadGroup extends ThreadGroup {

	private static final Log log = Log.getLogger(JoinableThreadGroup.class);

	public JoinableThreadGroup(String name) {
		super(name);
	}

	public JoinableThreadGroup(ThreadGroup parent, String name) {
		super(parent, name);
	}

	public long join() throws InterruptedException {
		return join(0);
	}

	/**
	 * Threads are captured once, at the start, so threads started later are not waited for. A
	 * timeout of 0 waits without limit. The method returns the elapsed milliseconds, or the
	 * timeout itself when the budget runs out before all the captured threads have been joined.
	 */
	public long join(long timeout) throws InterruptedException {
		long start = System.currentTimeMillis();
		Thread[] threads = new Thread[this.activeCount()];
		int size = this.enumerate(threads);
		size = size > threads.length ? threads.length : size;
		for (int i = 0; i < size; i++) {
			if (timeout != 0) {
				// For example, with a timeout of 1000 where the first join took 700 ms, the next
				// thread gets 300 ms.
				long remaining = timeout - System.currentTimeMillis() + start;
				if (remaining <= 0) {
					return timeout;
				}
				threads[i].join(remaining);
			}
			else {
				threads[i].join();
			}
		}
		return System.currentTimeMillis() - start;
	}

	public static <T> List<T> getAll(Collection<Future<T>> futures, Long timeout) {
		List<T> res = new ArrayList<T>(futures.size());
		long start = System.currentTimeMillis();
		for (Future<T> f : futures) {
			try {
				if (timeout == null) {
					res.add(f.get());
				}
				else {
					long remaining = timeout - System.currentTimeMillis() + start;
					if (remaining <= 0) {
						// Once the budget is spent, each remaining future still gets a 1 ms wait,
						// so results that are already done are still collected.
						remaining = 1;
					}
					res.add(f.get(remaining, TimeUnit.MILLISECONDS));
				}
			}
			catch (Exception e) {
				// A failed, cancelled or timed-out future is left out, so the list can be shorter
				// than the futures and no longer matches them by index.
				log.error("failed to retreive result", e);
			}
		}
		return res;
	}

	public static <T> List<T> getAllAgregate(Collection<Future<? extends Collection<T>>> futures, Long timeout) {
		List<T> res = new ArrayList<T>(futures.size());
		long start = System.currentTimeMillis();
		for (Future<? extends Collection<T>> f : futures) {
			try {
				if (timeout == null) {
					res.addAll(f.get());
				}
				else {
					long remaining = timeout - System.currentTimeMillis() + start;
					if (remaining <= 0) {
						remaining = 1;
					}
					res.addAll(f.get(remaining, TimeUnit.MILLISECONDS));
				}
			}
			catch (Exception e) {
				log.error("failed to retreive result", e);
			}
		}
		return res;
	}

	/**
	 * With failfast false, every future is still awaited, and the exception from the last failing
	 * one is thrown at the end, discarding the results.
	 */
	public static <T> List<T> getAllWithException(Collection<Future<T>> futures, Long timeout, boolean failfast) throws Exception {
		List<T> res = new ArrayList<T>(futures.size());
		Exception exception = null;
		long start = System.currentTimeMillis();
		for (Future<T> f : futures) {
			try {
				if (timeout == null) {
					res.add(f.get());
				}
				else {
					long remaining = timeout - System.currentTimeMillis() + start;
					if (remaining <= 0) {
						remaining = 1;
					}
					res.add(f.get(remaining, TimeUnit.MILLISECONDS));
				}
			}
			catch (Exception e) {
				if (failfast) {
					// The first failure ends the loop, and later futures are neither awaited nor
					// cancelled here.
					throw e;
				}
				else {
					exception = e;
				}
			}
		}
		if (exception != null) {
			throw exception;
		}
		return res;
	}

	public static <T> List<T> getAllAgregate(Collection<Future<? extends Collection<T>>> futures, Long timeout, boolean failfast) throws Exception {
		List<T> res = new ArrayList<T>(futures.size());
		Exception exception = null;
		long start = System.currentTimeMillis();
		for (Future<? extends Collection<T>> f : futures) {
			try {
				if (timeout == null) {
					res.addAll(f.get());
				}
				else {
					long remaining = timeout - System.currentTimeMillis() + start;
					if (remaining <= 0) {
						remaining = 1;
					}
					res.addAll(f.get(remaining, TimeUnit.MILLISECONDS));
				}
			}
			catch (Exception e) {
				if (failfast) {
					throw e;
				}
				else {
					exception = e;
				}
			}
		}
		if (exception != null) {
			throw exception;
		}
		return res;
	}
}

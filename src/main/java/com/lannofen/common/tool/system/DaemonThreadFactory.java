/*
 * Creates daemon threads, naming each one from a fixed prefix plus a counter kept per factory and
 * placing it in an optional thread group.
 */
package com.lannofen.common.tool.system;

import java.util.concurrent.ThreadFactory;

public class DaemonThreadFactory implements ThreadFactory {
	private String name;
	private int	count	= 0;
	private ThreadGroup group;

	public DaemonThreadFactory() {
		this.name = "DeamonThread";
		this.group = null;
	}

	public DaemonThreadFactory(String name) {
		this.name = name;
		this.group = null;
	}

	public DaemonThreadFactory(String name, ThreadGroup group) {
		this.name = name;
		this.group = group;
	}

	public Thread newThread(Runnable r) {
		// Threads are named prefix-0, prefix-1 and so on in creation order; a null group places
		// the thread in the creating thread's group.
		Thread t = new Thread(group, r, name + "-" + (count++));
		// mark it to daemon
		t.setDaemon(true);
		return t;
	}
}

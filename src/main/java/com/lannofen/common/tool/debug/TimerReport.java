/*
 * Records named timestamps and renders them as a text report of the milliseconds elapsed between
 * them. putTime appends a name with the current time. toString prints a title, then the total from
 * the first entry to the last, then each interval between consecutive entries. Reports created
 * with a family object are also registered in a static map shared by all threads; writeAllReport
 * prints every report of a family and then drops that family from the map. The family constructor
 * and writeAllReport both lock on TimerReport.class, so registering and writing do not interleave.
 */
package com.lannofen.common.tool.debug;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Simply create a report for executing happening.
 * 
 * 
 */
public class TimerReport {

	private boolean logTotal = false;
	/**
	 * Indexes into each name-and-time pair held in nameAndTimes.
	 */
	private static final int NAME = 0, TIME = 1;
	private static final String FULL_WHITE;
	private static final String FULL_BLACK;
	private static final String DEMI_BLACK;
	private String report;

	static {
		// Frames for centered titles: 44 hash marks, the last 22 of them as a half bar, and 44
		// spaces.
		FULL_BLACK = build('#', 44);
		DEMI_BLACK = FULL_BLACK.substring(FULL_BLACK.length() / 2);
		FULL_WHITE = build(' ', 44);
	}

	/**
	 * Reports grouped by family; they stay here until writeAllReport removes the family.
	 */
	private static final Map<Object, LinkedList<TimerReport>> myInstances = new HashMap<Object, LinkedList<TimerReport>>();

	private LinkedList<Object[]> nameAndTimes = new LinkedList<Object[]>();

	/**
	 * Demo: ten threads each record four random pauses in group1 or group2, and once all have
	 * joined, only group1 is written.
	 */
	public static void main(String[] args) {
		LinkedList<Thread> l = new LinkedList<Thread>();
		for (int i = 0; i < 10; i++) {
			final int count = i;
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					String group = "group" + (count < 5 ? 1 : 2);
					TimerReport reportTotal = new TimerReport("report" + count,
							group);
					reportTotal.putTime("start");
					try {
						Thread.sleep((long) (Math.random() * 1000));
						reportTotal.putTime("trt1");
						Thread.sleep((long) (Math.random() * 1000));
						reportTotal.putTime("trt2");
						Thread.sleep((long) (Math.random() * 1000));
						reportTotal.putTime("trt3");
						Thread.sleep((long) (Math.random() * 1000));
						reportTotal.putTime("end");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.out.println(reportTotal);
				}
			});
			l.add(t);
			t.start();
		}
		for (Thread t : l) {
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			writeAllReport(System.out, "group1");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entries keep the order of the calls, and toString measures the intervals between neighbours.
	 */
	public void putTime(String name) {
		long currentTimeMillis = System.currentTimeMillis();
		Object[] nameAndTime = new Object[] { name, currentTimeMillis };
		this.nameAndTimes.add(nameAndTime);
	}

	private static String build(char c, int i) {
		StringBuilder builder = new StringBuilder();
		for (int j = 0; j < i; j++) {
			builder.append(c);
		}
		return builder.toString();
	}

	public TimerReport(String reportName, Object family) {
		this(family);
		this.report = reportName;
		this.setLogTotal(true);
	}

	public TimerReport(String reportName) {
		this();
		this.report = reportName;
		this.setLogTotal(true);
	}

	public TimerReport(Object family) {
		this();
		// reports of a family may be created by several threads at once
		synchronized (TimerReport.class) {
			LinkedList<TimerReport> linkedList = myInstances.get(family);
			if (linkedList == null) {
				linkedList = new LinkedList<TimerReport>();
				myInstances.put(family, linkedList);
			}
			linkedList.add(this);
		}
	}

	public TimerReport() {
		this.setLogTotal(true);
	}

	public void setLogTotal(boolean logTotal) {
		this.logTotal = logTotal;
	}

	public String toString() {
		Object[] t2 = null;
		Object[] t1 = null;
		StringBuilder reportText = new StringBuilder();
		if (this.report != null) {
			reportText.append(titre(this.report));
		}
		if (this.logTotal) {
			// getFirst throws NoSuchElementException when no time has been recorded.
			t1 = this.nameAndTimes.getFirst();
			t2 = this.nameAndTimes.getLast();
			reportText.append(sousTitre("total"));
			reportText.append(getStringTimed(t1, t2));
			reportText.append('\n');
			reportText.append(sousTitre("d\u00e9tails"));
		}
		t2 = null;
		t1 = null;
		for (Object[] o : this.nameAndTimes) {
			if (t2 == null) {
				t2 = o;
			} else {
				if (t1 != null) {
					reportText.append(getStringTimed(t1, t2));
				}
				t1 = t2;
				t2 = o;
			}
		}
		// For entries A, B and C, the loop appends A -> B and leaves t1 = B and t2 = C, which this
		// line adds; the report therefore needs at least two recorded times.
		reportText.append(getStringTimed(t1, t2));
		return reportText.toString();
	}

	private static String putIn(String toPut, String inThis, int from) {
		StringBuilder sb = new StringBuilder(inThis);
		for (int i = 0; i < toPut.length(); i++) {
			// Characters that would fall past the end of inThis are dropped, so the frame never
			// changes length.
			if ((i + from) < inThis.length()) {
				sb.setCharAt(i + from, toPut.charAt(i));
			} else {
				break;
			}
		}

		return sb.toString();
	}

	private static String getStringTimed(Object[] t1, Object[] t2) {
		// Times 1000 and 1250 named start and trt1 give "start -> trt1 : 250ms".
		return t1[NAME] + " -> " + t2[NAME] + " : "
				+ (((Long) t2[TIME] - ((Long) t1[TIME]))) + "ms\n";
	}

	private static String putInMiddle(String toPut, String inThis) {
		// The start index centers toPut: " total " (7 chars) in the 22-char half bar starts at 11
		// - 3 = 8. A toPut longer than inThis gives a negative start, which setCharAt rejects with
		// an exception.
		return putIn(toPut, inThis, inThis.length() / 2 - toPut.length() / 2);
	}

	public static String sousTitre(String title) {

		// Centers the title in the half bar, then centers that bar in the 44 spaces, so the bar
		// covers positions 11 to 32.
		return putInMiddle(putInMiddle(" " + title + " ", DEMI_BLACK),
				FULL_WHITE) + '\n';
	}

	public static String titre(String title) {

		return putInMiddle(" " + title + " ", FULL_BLACK) + '\n';
	}

	public void setReportName(String string) {
		this.report = string;
	}

	public static synchronized void writeAllReport(Appendable out, Object family)
			throws IOException {
		out.append(putInMiddle(" START REPORT ", FULL_BLACK)).append('\n');
		out.append(putInMiddle(family.toString(), FULL_WHITE)).append('\n');
		LinkedList<TimerReport> linkedList = myInstances.get(family);
		for (TimerReport timerReport : linkedList) {
			out.append(timerReport.toString()).append('\n');
		}
		out.append(putInMiddle(" END REPORT ", FULL_BLACK)).append('\n');
		// Once written, the family's reports are no longer held in the registry.
		myInstances.remove(family);
	}
}

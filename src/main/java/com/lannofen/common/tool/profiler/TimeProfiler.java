/*
 * Records wall-clock checkpoints between a start and an end and renders them as text, printing
 * each event as it happens when live logging is on. start resets the state and must come before
 * mark, end or getProfileAsString, since it allocates the checkpoint arrays and sets startTime.
 * Each mark stores a time, a label and optionally the index of an earlier checkpoint to measure
 * from, in three parallel arrays that grow by doubling.
 */
package com.lannofen.common.tool.profiler;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeProfiler {

	// one formatter a profiler: SimpleDateFormat is not thread-safe
	private final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

	private static int initialCheckPointCapacity = 10;

	private boolean liveLog = false;
	private String name = null;
	private Long startTime = null;
	private Long endTime = null;
	private Long duration = null;
	private Long[] checkPointTimes = null;
	private String[] checkPointLabels = null;
	/**
	 * For each checkpoint, the index of the checkpoint its step duration is measured from, or null
	 * when no duration is shown.
	 */
	private Integer[] checkPointCalculateStep = null;

	/**
	 * Index the next mark writes to, which is also the number of recorded checkpoints.
	 */
	private Integer nextCheckPointIndex = null;

	public TimeProfiler(String name) {
		super();
		this.name = name;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	private void init() {
		startTime = null;
		endTime = null;
		duration = null;
		checkPointTimes = new Long[initialCheckPointCapacity];
		checkPointLabels = new String[initialCheckPointCapacity];
		checkPointCalculateStep = new Integer[initialCheckPointCapacity];
		nextCheckPointIndex = 0;
	}

	public TimeProfiler start() {
		return start(false);
	}

	public TimeProfiler start(boolean liveLog) {
		this.liveLog = liveLog;
		init();
		startTime = System.currentTimeMillis();
		if (liveLog) {
			System.out.println(name + " : " + formatTimeMillis(calculateTotalDuration())
					+ (endTime == null ? " en cours" : ""));
			System.out.println("     " + df.format(new Date(startTime)) + "  :  start");
		}

		return this;
	}

	public TimeProfiler end() {
		endTime = System.currentTimeMillis();
		duration = endTime - startTime;
		if (liveLog) {
			System.out.println("     " + df.format(new Date(endTime)) + "  :  end ("
					+ formatTimeMillis(calculateTotalDuration()) + ")");
		}
		return this;
	}

	public int mark(String label) {
		return mark(label, null);
	}

	public int mark(String label, boolean calcStep) {
		// Measures from the previous checkpoint; on the first mark this passes -1, which
		// calculateDuration ignores because step 0 is measured from startTime.
		return mark(label, calcStep ? nextCheckPointIndex - 1 : null);
	}

	public int mark(String label, Integer stepToCalc) {
		checkPointTimes[nextCheckPointIndex] = System.currentTimeMillis();
		checkPointLabels[nextCheckPointIndex] = label;
		checkPointCalculateStep[nextCheckPointIndex] = stepToCalc;

		// Grows the arrays as soon as the last slot is filled, so the next mark always has room:
		// writing index 9 of 10 slots doubles capacity to 20.
		if (nextCheckPointIndex == checkPointTimes.length - 1) {
			increaseCheckPointsCapacity();
		}

		nextCheckPointIndex++;
		if(liveLog) {
			System.out.println("          "+ df.format(new Date(checkPointTimes[nextCheckPointIndex - 1])) + "  :  " + checkPointLabels[nextCheckPointIndex - 1] 
					+ (checkPointCalculateStep[nextCheckPointIndex - 1]!=null ? " (" + formatTimeMillis(calculateDuration(nextCheckPointIndex - 1)) + ")" : ""));	
		}
		// The returned index can be passed as stepToCalc to a later mark to time the span between
		// them.
		return nextCheckPointIndex - 1;
	}

	private void increaseCheckPointsCapacity() {
		checkPointTimes = Arrays.copyOf(checkPointTimes, checkPointTimes.length * 2);
		checkPointLabels = Arrays.copyOf(checkPointLabels, checkPointLabels.length * 2);
		checkPointCalculateStep = Arrays.copyOf(checkPointCalculateStep, checkPointCalculateStep.length * 2);
		// on nettoie la dernière partie
		for (int i = nextCheckPointIndex + 1; i < checkPointTimes.length; i++) {
			checkPointTimes[i] = null;
			checkPointLabels[i] = null;
			checkPointCalculateStep[i] = null;
		}
	}

	private long calculateTotalDuration() {
		// After end the stored duration is used; before it, the time elapsed so far.
		if (duration != null) {
			return duration;
		}
		return System.currentTimeMillis() - startTime;
	}

	private long calculateDuration(int step) {
		long end = checkPointTimes[step];
		// Example: start at 0 and marks at 100 and 250 ms, the second with stepToCalc 0, gives 250
		// - 100 = 150 ms.
		long start = step>0 ? checkPointTimes[checkPointCalculateStep[step]] : startTime;
		return end-start;
	}

	public static String formatTimeMillis(long millis) {
		// Splits the value into units by subtracting each larger part: 3723004 ms gives 1 h, 2 m,
		// 3 s, 4 ms.
		long h = TimeUnit.MILLISECONDS.toHours(millis);
		long m = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(h);
		long s = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.HOURS.toSeconds(h)
				- TimeUnit.MINUTES.toSeconds(m);
		long ms = millis - TimeUnit.HOURS.toMillis(h) - TimeUnit.MINUTES.toMillis(m) - TimeUnit.SECONDS.toMillis(s);
		return String.format("%d h, %d m, %d s, %d ms", h, m, s, ms);
	}

	public String getProfileAsString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name + " : " + formatTimeMillis(calculateTotalDuration()) + (endTime == null ? " en cours" : "") + "\n");
		sb.append("     " + df.format(new Date(startTime)) + "  :  start" + "\n");
		for (int i = 0; i < nextCheckPointIndex; i++) {
			sb.append("          "+ df.format(new Date(checkPointTimes[i])) + "  :  " + checkPointLabels[i] 
					 + (checkPointCalculateStep[i]!=null ? " (" + formatTimeMillis(calculateDuration(i)) + ")" : "") + "\n");
		}
		// Without end the last line shows the current time, and the header above shows elapsed
		// time followed by en cours.
		if (endTime != null) {
			sb.append("     " + df.format(new Date(endTime)) + "  :  end ("
					+ formatTimeMillis(calculateTotalDuration()) + ")");
		} else {
			sb.append("     " + df.format(new Date())+ "  :  waiting next...");
		}
		return sb.toString();
	}

}

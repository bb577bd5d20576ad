/*
 * Keeps statistics for one request type: the current concurrent count and its peak, total
 * completions, the longest duration, and an average over the most recent historicSize durations
 * held in a deque. RequestCounter creates entries through its factory and calls startReq, endReq
 * and clear while holding the entry's monitor. DefaultRequestFormater reads the fields and getters
 * for display.
 */
package com.lannofen.common.tool.monitor;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * Default implementation for {@code StatEntry}.
 * Allow definition of average execution time based on the last n executions.
 *
 * @see RequestCounter#setHistoricSize(int)
 * @see RequestCounter#getHistoricSize()
 *
 */
public class DefaultStatEntry implements RequestCounter.StatEntry  {

    protected String name;
    protected long maxTime;
    protected double avgTime;
    protected int totalCount;
    protected int maxCount;
    protected int currentCount;
    /**
     * The initial capacity is read from historicSize when the entry is built, but endReq compares
     * against the current value on every call.
     */
    protected Deque<Long> lastTime = new ArrayDeque<Long>(RequestCounter.historicSize);

    public DefaultStatEntry(String name) {
        this.name = name;
        this.clear();
    }

    public String getName() {
        return name;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public long getAvgTime() {
        return (long) avgTime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    // thread-safety handled by callers in each 'synchronized(statEntry){}'
    public Collection<Long> getLastTime() {
        // The returned view is read-only but live, so it changes as endReq adds and removes
        // durations.
        return Collections.unmodifiableCollection(lastTime);
    }

    public void startReq(Request req) {
        currentCount++;
        if (currentCount > maxCount) {
            maxCount = currentCount;
        }
    }

    public void endReq(Request req) {
        currentCount--;
        totalCount++;

        // Duration in milliseconds, from the Request's start time to now.
        long time = System.currentTimeMillis() - req.getStartTime();

        if (lastTime.size() >= RequestCounter.historicSize) {
            long last = lastTime.peek();
            // When the window is full, the oldest sample is swapped for the new one and the size
            // stays the same. With 10 samples averaging 100, an oldest of 50 and a new time of
            // 150: (100*10 - 50 + 150) / 10 = 110.
            avgTime = (avgTime * lastTime.size() - last + time) / lastTime.size();
            lastTime.remove();
        } else {
            // While the window is filling, this folds in one more sample. With 2 samples averaging
            // 100 and a new time of 130: (200 + 130) / 3 = 110.
            avgTime = (avgTime * lastTime.size() + time) / (lastTime.size() + 1);
        }
        lastTime.add(time);

        if (time > maxTime) {
            maxTime = time;
        }
    }

    public void clear() {
        // Locks the deque itself, in addition to the entry monitor that RequestCounter.clearTimes
        // holds when it calls this method.
        synchronized(lastTime) {
            lastTime.clear();
        }
        avgTime = 0.0;
        maxTime = 0;
        maxCount = 0;
        totalCount = 0;
    }
}

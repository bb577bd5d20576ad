package com.lannofen.common.tool.monitor;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to monitor application request by type
 */
public class RequestCounter {

    /**
     * Read on every endReq and when an entry is created.
     */
    public static int historicSize = 10;
    
    /**
     * Associate statistic to each request type.
     */
    private static Map<String, StatEntry> mapCounter = Collections.synchronizedMap(new HashMap<String, StatEntry>());

    /**
     * Maps current requests.
     *
     * @see Request
     */
    private static Map<Integer, Request> mapCurrentRequests = Collections.synchronizedMap(new HashMap<Integer, Request>());

    /**
     * Raw type: appendEntry receives whatever the factory created, so a formater and factory must
     * agree on the entry class. The defaults both use DefaultStatEntry.
     */
    private static RequestFormater requestFormater = DefaultRequestFormater.instance;

    private static StatEntryFactory statFactory = new StatEntryFactory() {

        public StatEntry createEntry(String name) {
            return new DefaultStatEntry(name);
        }
    };

    /**
     * Signal that a request has started, increase number of request of corresponding type.
     *
     * @param reqType request type
     * @param requestId request id (set by caller)
     * @param request request dump for details
     */
    public static void beginRequest(String reqType, Integer requestId, String request) {
        // A null type is ignored and the request is not tracked; endRequest ignores null types as
        // well.
        if(reqType != null) {
        	Request req = new Request(requestId, reqType, System.currentTimeMillis(), request);

        	// start request in stat entry
        	StatEntry e;

        	// Lookup and insert share one lock so the first concurrent requests of a type share
        	// one entry.
        	synchronized (mapCounter) {
        		e = mapCounter.get(reqType);
        		if (e == null) {
        			e = statFactory.createEntry(reqType);
        			mapCounter.put(reqType, e);
        		}
        	}

        	// Entry state is guarded by the entry's own monitor; every reader in this class locks
        	// it the same way.
        	synchronized (e) {
        		e.startReq(req);
        	}

        	// add request to current request
        	mapCurrentRequests.put(requestId, req);
        }
    }

    public static void clearTimes() {

        // Lock order is mapCounter, then the entry, the same as in showRequests.
        synchronized (mapCounter) {
            for (StatEntry e : mapCounter.values()) {
                synchronized (e) {
                    e.clear();
                }
            }
        }
    }

    /**
     * Signal that a request has stopped, decrease number of requests of corresponding type.
     *
     * @param reqType request type
     * @param requestId request id (set by caller)
     */
    public static void endRequest(String reqType, Integer requestId) {
        if (requestId != null && reqType !=null) {
            // Precondition: beginRequest ran with the same type and id, because endReq reads the
            // Request's start time.
            synchronized (mapCurrentRequests) {
                Request req = mapCurrentRequests.remove(requestId);

                // end current request in stat entry
                StatEntry statEntry = mapCounter.get(reqType);
                synchronized (statEntry) {
                    statEntry.endReq(req);
                }
            }
        }
    }

    /**
     * Display a list of all known requests with <b>total</b> number of requests by type
     * unordered
     * @param out appendable output
     *
     * @throws IOException
     */
    public static <T> void showRequests(Appendable out) throws IOException {

        requestFormater.appendStartEntries(out);
        synchronized (mapCounter) {
            for (StatEntry e : mapCounter.values()) {
                synchronized (e) {
                    requestFormater.appendEntry(out, e);
                }
            }
        }
        requestFormater.appendEndEntries(out);

        // Iterating a view of a synchronized map requires holding the map's lock.
        synchronized (mapCurrentRequests) {
            Collection<Request> values = mapCurrentRequests.values();
            for (Request rq : values) {
                requestFormater.appendRequest(out, rq);
            }
        }
    }

    /**
     * Sets {@code RequestCounter} Formater.
     *
     * @param requestFormater request formater, or null to use default
     */
    public static void setRequestFormater(RequestFormater<?> requestFormater) {
        RequestCounter.requestFormater = requestFormater == null ? DefaultRequestFormater.instance : requestFormater;
    }

    /**
     * Sets statistic entry factory.
     *
     * @param statEntryFactory {@code StatEntry} factory
     */
    public static void setStatEntryFactory(StatEntryFactory statEntryFactory) {
        // Affects only entries created after this call.
        statFactory = statEntryFactory;
    }

    public static int getHistoricSize() {
        return historicSize;
    }

    public static void setHistoricSize(int size) {
        historicSize = size;
    }

    /**
     * {@code StatEntry} factory.
     */
    public interface StatEntryFactory {

        public StatEntry createEntry(String name);
    }

    /**
     * One entry is responsible to keep statistic for one type of request.
     */
    public interface StatEntry {

        public void startReq(Request req);

        public void endReq(Request req);

        public void clear();
    }

    /**
     * Request formater is responsible of display format
     */
    public interface RequestFormater<T extends StatEntry> {

        public void appendStartEntries(Appendable out) throws IOException;

        public void appendEntry(Appendable out, T e) throws IOException;

        public void appendEndEntries(Appendable out) throws IOException;

        public void appendRequest(Appendable out, Request req) throws IOException;
    }
}

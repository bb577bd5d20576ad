/*
 * Holds one monitored call: a caller-supplied id, a type used as the statistics key, a start time
 * in milliseconds, and an argument dump. RequestCounter creates it in beginRequest, and endReq
 * uses the start time to compute durations.
 */
package com.lannofen.common.tool.monitor;

/**
 * Identifies request.
 */
public class Request {

    protected int reqId;
    protected String reqType = null;
    protected long startTime;
    protected String request = null;

    public Request(int reqId, String reqType, long startTime, String request) {
        this.reqId = reqId;
        this.reqType = reqType;
        this.startTime = startTime;
        this.request = request;
    }

    public int getId() {
        return reqId;
    }

    public String getReqType() {
        return reqType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getRequest() {
        return request;
    }
}

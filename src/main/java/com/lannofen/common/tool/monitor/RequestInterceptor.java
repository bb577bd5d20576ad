/*
 * AOP interceptor that wraps each invocation with RequestCounter.beginRequest and endRequest,
 * keyed by method name. Each invocation gets a process-wide id from an atomic counter and a text
 * dump of its arguments. Exceptions are logged and rethrown. endRequest runs in finally, so
 * concurrent counts are decremented even when the call fails.
 */
package com.lannofen.common.tool.monitor;

import com.lannofen.common.tool.debug.Log;

import java.util.concurrent.atomic.AtomicInteger;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

/**
 * Counts intercepted method calls by method name.
 */
public class RequestInterceptor implements MethodInterceptor {

    private static final Logger logger = Logger.getLogger(RequestInterceptor.class);
    /**
     * Static, so ids are shared across all interceptor instances; getAndIncrement hands each call
     * a distinct value.
     */
    private static AtomicInteger requestID = new AtomicInteger(0);


    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        Integer currentRequestID = null;
        try {
            if (methodInvocation.getMethod() != null) {
                String parameters = "";
                Object[] arg = methodInvocation.getArguments();
                if (arg != null && arg.length > 0) {
                    for (int i = 0; i < arg.length; i++) {
                        // Two arguments "x" and 5 produce "arg0: x\narg1: 5\n".
                        parameters += "arg" + i + ": " + arg[i] + "\n";
                    }
                }

                currentRequestID = requestID.getAndIncrement();
                RequestCounter.beginRequest(methodInvocation.getMethod().getName(), currentRequestID, parameters);
            }

            return methodInvocation.proceed();
        } catch (Exception e) {
            Log.error(logger, "failed to execute '" + methodInvocation.getMethod() + "'", e);
            throw e;
        } finally {
        	// endRequest runs only if beginRequest ran, which happens only when the invocation had
        	// a method.
        	if(currentRequestID!=null){
        		RequestCounter.endRequest(methodInvocation.getMethod().getName(), currentRequestID);
        	}
        }
    }
}

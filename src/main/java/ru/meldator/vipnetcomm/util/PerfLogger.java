/*
 * Times a block used in try-with-resources. Creation logs a debug start line and records
 * wall-clock milliseconds. close logs the milliseconds elapsed since creation.
 */
package ru.meldator.vipnetcomm.util;

import org.slf4j.Logger;

public class PerfLogger implements AutoCloseable {

    private Logger logger;
    private String methodName;
    private long startTime;

    public static PerfLogger start(Logger logger, String methodName) {
        return new PerfLogger(logger, methodName);
    }

    private PerfLogger(Logger logger, String methodName) {
        this.logger = logger;
        this.methodName = methodName;
        this.startTime = System.currentTimeMillis();
        this.logger.debug("{} start", methodName);
    }

    @Override
    public void close() {
        logger.debug("{} finished in {} millis", methodName, System.currentTimeMillis() - startTime);
    }
}

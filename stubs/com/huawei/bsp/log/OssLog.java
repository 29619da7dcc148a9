/*
 * Stand-in for the outside logging library's OssLog, which no registry serves. It holds only the
 * member that this project calls and hands each message on to slf4j.
 */
package com.huawei.bsp.log;

import org.slf4j.Logger;

/**
 * Log of one class.
 */
public class OssLog {
    private final Logger logger;

    OssLog(Logger logger) {
        this.logger = logger;
    }

    /**
     * Logs at error level; a trailing Throwable among the arguments is logged as the exception.
     *
     * @param format message with {} placeholders
     * @param args placeholder values
     */
    public void error(String format, Object... args) {
        logger.error(format, args);
    }
}

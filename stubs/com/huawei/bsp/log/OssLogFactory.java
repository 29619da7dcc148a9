/*
 * Stand-in for the outside logging library's OssLogFactory, which no registry serves. It holds
 * only the member that this project calls and hands on to slf4j.
 */
package com.huawei.bsp.log;

import org.slf4j.LoggerFactory;

/**
 * Gives the log of a class.
 */
public final class OssLogFactory {
    private OssLogFactory() {
    }

    /**
     * @param clazz class that logs
     * @return its log
     */
    public static OssLog getLog(Class<?> clazz) {
        return new OssLog(LoggerFactory.getLogger(clazz));
    }
}

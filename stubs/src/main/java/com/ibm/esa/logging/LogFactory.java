/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls. Logging is handed on to java.util.logging.
 */
package com.ibm.esa.logging;

import java.util.logging.Logger;

/**
 * Hands out the log of a class.
 */
public class LogFactory {

    private LogFactory() {
    }

    /**
     * The log named after the class, backed by the java.util.logging logger of that name.
     */
    public static Log getLog(Class clazz) {
        return new Log(Logger.getLogger(clazz.getName()));
    }
}

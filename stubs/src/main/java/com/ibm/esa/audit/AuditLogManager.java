/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls. Audit entries go to the java.util.logging logger "com.ibm.esa.audit".
 */
package com.ibm.esa.audit;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Records audit entries.
 */
public class AuditLogManager {

    private static final Logger audit = Logger.getLogger("com.ibm.esa.audit");

    private AuditLogManager() {
    }

    /**
     * Records the entry with the message key and its arguments.
     */
    public static void log(String key, Object[] args) {
        audit.info(key + " " + Arrays.toString(args));
    }
}

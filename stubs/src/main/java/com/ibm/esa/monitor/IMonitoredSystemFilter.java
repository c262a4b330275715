/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls.
 */
package com.ibm.esa.monitor;

import java.util.Dictionary;

/**
 * A service that fills in the properties of a monitored system before the host registers it.
 */
public interface IMonitoredSystemFilter {

    /**
     * Answers the system's properties, filled in where the filter knows more.
     */
    Dictionary filterSystem(Dictionary properties, boolean isPreexisting);
}

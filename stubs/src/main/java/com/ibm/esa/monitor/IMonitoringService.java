/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls.
 */
package com.ibm.esa.monitor;

/**
 * A monitoring service of the host, such as the hardware inventory.
 */
public interface IMonitoringService {

    /**
     * The service's id, e.g. com.ibm.esa.HardwareInventory.
     */
    String getServiceId();
}

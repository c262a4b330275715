/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: the type under which the
 * host registers each monitored system, with its properties (system.id, system.serial, ...).
 */
package com.ibm.esa.monitor;

/**
 * A monitored system, registered as a service.
 */
public interface IMonitoredSystem {
}

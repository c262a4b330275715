/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls.
 */
package com.ibm.esa.monitor.provider;

import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.monitor.IMonitoringService;

import java.util.Map;

import org.osgi.framework.ServiceReference;

/**
 * A service that collects the inventory of a monitored system.
 */
public interface IInventoryProvider {

    void startService(ServiceReference system, IMonitoringService service, Map parameters) throws Exception;

    void stopService(ServiceReference system, IMonitoringService service, Map parameters) throws Exception;

    Inventory collectInventory(ServiceReference system, IMonitoringService service, Map parameters) throws Exception;

    Object getLastCollected();
}

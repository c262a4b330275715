/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls.
 */
package com.ibm.esa.monitor.utils;

import com.ibm.esa.monitor.IMonitoredSystem;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Finds the monitored systems that the host registered as IMonitoredSystem services.
 */
public class MonitoredSystemTracker {

    /** The system.id of the primary system, the machine the host runs on. */
    public static final String PRIMARY_SYSTEM_ID = "PrimarySystem";

    private final BundleContext context;

    public MonitoredSystemTracker(BundleContext context) {
        this.context = context;
    }

    public ServiceReference getPrimarySystemReference() throws InvalidSyntaxException {
        return getSystemReferenceBySystemId(PRIMARY_SYSTEM_ID);
    }

    /**
     * The monitored system registered with that system.id, or null.
     */
    public ServiceReference getSystemReferenceBySystemId(String systemId) throws InvalidSyntaxException {
        ServiceReference[] refs = context.getServiceReferences(IMonitoredSystem.class.getName(),
            "(system.id=" + systemId + ")");
        return refs == null ? null : refs[0];
    }
}

/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls.
 */
package com.ibm.esa.eed;

import java.util.Map;

/**
 * A service that collects extended error data for a monitored system.
 */
public interface IExtendedErrorDataProvider {

    ExtendedErrorData collectExtendedErrorData(String systemId, Map parameters) throws Exception;
}

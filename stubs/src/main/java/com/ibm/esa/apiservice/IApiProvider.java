/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls.
 */
package com.ibm.esa.apiservice;

import java.util.Dictionary;

/**
 * A service that runs named commands for the host.
 */
public interface IApiProvider {

    /**
     * Runs the command and answers a dictionary of results.
     */
    Dictionary executeCommand(String commandName, Dictionary arguments, String language) throws Exception;
}

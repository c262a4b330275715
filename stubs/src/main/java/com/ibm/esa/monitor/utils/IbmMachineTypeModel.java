/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls.
 */
package com.ibm.esa.monitor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The IBM machine type and model that a product name holds between "-[" and "]-", as in
 * "Server -[7979AC1]-": type 7979, model AC1.
 */
public class IbmMachineTypeModel {

    private static final Pattern MTM = Pattern.compile("-\\[\\s*([0-9A-Za-z]{4})([0-9A-Za-z]+)\\s*\\]-");

    private final String machineType;
    private final String machineModel;

    /**
     * @throws IllegalArgumentException when the product name holds no type and model
     */
    public IbmMachineTypeModel(String product) {
        Matcher m = MTM.matcher(product);
        if (!m.find())
            throw new IllegalArgumentException("No machine type and model in " + product);
        machineType = m.group(1);
        machineModel = m.group(2);
    }

    /** The type and model as one string, e.g. 7979AC1. */
    public String getProductName() {
        return machineType + machineModel;
    }

    public String getMachineType() {
        return machineType;
    }

    public String getMachineModel() {
        return machineModel;
    }
}

/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls, and getters for the host stand-in.
 */
package com.ibm.esa.inventory;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * The inventory data a provider collected for one system.
 */
public class Inventory {

    private final String systemId;
    private final String providerId;
    private Date collectionDate;
    private File[] data;
    private String type;

    public Inventory(String systemId, String providerId) {
        this.systemId = systemId;
        this.providerId = providerId;
    }

    public void setCollectionDate(Date collectionDate) {
        this.collectionDate = collectionDate;
    }

    public void setData(File[] data, String type) {
        this.data = data;
        this.type = type;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getProviderId() {
        return providerId;
    }

    public Date getCollectionDate() {
        return collectionDate;
    }

    public File[] getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public String toString() {
        return "Inventory[system=" + systemId + ", provider=" + providerId + ", date=" + collectionDate
            + ", type=" + type + ", files=" + Arrays.toString(data) + "]";
    }
}

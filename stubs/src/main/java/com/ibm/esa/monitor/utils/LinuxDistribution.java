/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls. The distribution is read from the os-release file: /etc/os-release, or the
 * file that the system property esa.os.release names.
 */
package com.ibm.esa.monitor.utils;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * A Linux distribution: its family, the name it prints and its version numbers.
 */
public class LinuxDistribution {

    public static final LinuxDistribution REDHAT = new LinuxDistribution("redhat", "Red Hat", null);
    public static final LinuxDistribution SUSE = new LinuxDistribution("suse", "SUSE", null);

    private final String family;
    private final String printName;
    private final int[] version;

    private LinuxDistribution(String family, String printName, int[] version) {
        this.family = family;
        this.printName = printName;
        this.version = version;
    }

    /**
     * The distribution this machine runs. Red Hat and SUSE are known by the ID and ID_LIKE
     * entries (rhel; sles, suse, opensuse...); any other keeps its ID as its family.
     */
    public static LinuxDistribution currentDistribution() {
        Properties release = new Properties();
        try (Reader in = new FileReader(System.getProperty("esa.os.release", "/etc/os-release"))) {
            release.load(in);
        } catch (IOException e) {
            // an unreadable release file leaves an unknown distribution
        }
        String id = value(release, "ID", "unknown");
        String family = id;
        for (String like : (id + " " + value(release, "ID_LIKE", "")).split(" ")) {
            if (like.equals("rhel"))
                family = REDHAT.family;
            else if (like.startsWith("sles") || like.contains("suse"))
                family = SUSE.family;
        }
        String versionId = value(release, "VERSION_ID", "");
        int[] version = null;
        if (versionId.matches("\\d+(\\.\\d+)*")) {
            String[] parts = versionId.split("\\.");
            version = new int[parts.length];
            for (int i = 0; i < parts.length; i++)
                version[i] = Integer.parseInt(parts[i]);
        }
        return new LinuxDistribution(family, value(release, "PRETTY_NAME", value(release, "NAME", id)), version);
    }

    /** An os-release value without its quotes. */
    private static String value(Properties release, String key, String absent) {
        String v = release.getProperty(key);
        return v == null ? absent : v.replaceAll("^[\"']|[\"']$", "");
    }

    public int[] getVersion() {
        return version;
    }

    public String getPrintName() {
        return printName;
    }

    /** Distributions of the same family are equal, whatever their version. */
    public boolean equals(Object o) {
        return o instanceof LinuxDistribution && family.equals(((LinuxDistribution) o).family);
    }

    public int hashCode() {
        return family.hashCode();
    }

    public String toString() {
        return printName + " (" + family + ")";
    }
}

/*
 * Holds this package's user-facing message texts as public static fields, which Eclipse NLS fills
 * from the messages properties bundle when the class is first loaded. Each field gets the text of
 * the bundle key with the same name. Callers either use a field directly, as with dsa_polled, or
 * fill its placeholders with NLS.bind.
 */
package com.ibm.esa.impl.dsa;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * This is the base name of the properties resource, and NLS picks locale-specific variants of
     * it on its own.
     */
    private static final String BUNDLE_NAME = "com.ibm.esa.impl.dsa.messages"; //$NON-NLS-1$

    private static final String COPYRIGHT =
        "(C) Copyright IBM Corp. 2006."; //$NON-NLS-1$

    static {
        // Because this runs in the static initializer, every field is filled before any other code
        // can read it.
        reloadMessages();
    }

// -----------------------------------------------------------------------------

    public static String plugin_start;
    public static String plugin_stop;
    public static String plugin_dsa_path;

    /**
     * Both templates are bound with the monitoring service id as their only argument.
     */
    public static String service_start;
    public static String service_stop;

    public static String platform_service_description;
    public static String platform_collecting_info_error;

    /**
     * dsa_collection_error is bound with the system id and the exception, and dsa_output_file is
     * bound with the output file.
     */
    public static String dsa_service_description;
    public static String dsa_polled;
    public static String dsa_collecting_platform_info;
    public static String dsa_collection_error;
    /**
     * This text is the message of the NullPointerException thrown when collection returns no file.
     */
    public static String dsa_data_null;
    public static String dsa_workspace_location_error;

    public static String dsa_not_initialized;

    public static String dsa_chmod;
    public static String dsa_exec;
    public static String dsa_exec_is_null;
    public static String dsa_workspace;
    public static String dsa_no_environment;
    public static String dsa_using_workspace;
    public static String dsa_using_default;

    public static String dsa_collect_exit;
    public static String dsa_collect_error;
    public static String dsa_collect_output;
    public static String dsa_output_file;
    public static String dsa_output_file_not_exist;

    public static String dsa_parse_complete;
    public static String dsa_missing_manufacturer;
    public static String dsa_missing_serial;
    public static String dsa_missing_product;
    public static String dsa_ill_formed_mtms;
    public static String dsa_parsed_data;
    
    public static String dsa_linux_distro;
    public static String dsa_unsupported_linux;
    public static String dsa_unsupported_os;
    public static String dsa_not_using_cisa;
    public static String dsa_using_cisa;
    
    public static String eed_service_description;
    public static String eed_collect_eed;
    public static String eed_collection_error;
    public static String eed_data_null;
    public static String eed_no_system_match;
    
// -----------------------------------------------------------------------------

    /**
     * Loads the message strings from the bundle into the fields of this class.
     */
    public static void reloadMessages() {
        // initializeMessages matches the public static fields of Messages to keys by name, so
        // renaming a field without renaming its key breaks the link; calling this method again
        // reloads all of the values.
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

    static final long serialVersionUID = 10000L;
}

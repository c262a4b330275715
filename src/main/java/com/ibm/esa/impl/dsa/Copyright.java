/*
 * Holds two constant notice strings, a full multi-line form and a one-line short form, which
 * Activator and Console each copy into their own static constant.
 */
package com.ibm.esa.impl.dsa;

/**
 * IBM copyright.
 */
public class Copyright {

    /**
     * Constructor.
     */
    public Copyright() {
        // Only chains to the Object constructor, since the class keeps no instance state.
        super();
    }

    /**
     * Copyright - full
     */
    public static final String IBM_COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" 
        +"(C) Copyright IBM Corp. 2006. All Rights Reserved.\n\n"
        +"US Government Users Restricted Rights - Use, duplication or\n"
        +"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Copyright - short
     */
    public static final String IBM_COPYRIGHT_SHORT = "(C) Copyright IBM Corp. 2006.";
}

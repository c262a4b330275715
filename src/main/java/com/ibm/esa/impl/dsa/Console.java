package com.ibm.esa.impl.dsa;

import java.io.File;
import java.util.Hashtable;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

public class Console implements CommandProvider {

    //
	// Static
    //
    static final String COPYRIGHT = Copyright.IBM_COPYRIGHT;

    /** The new line. */
    private static final String NL = "\r\n";

    //
    // Members
    //

    /** The registration. */
    private ServiceRegistration registration;

    /**
     * Registers as a command provider right away; close must be called to remove it from the
     * service registry.
     */
    Console(BundleContext context) {

        // register with framework
        Hashtable p = new Hashtable();
        p.put(Constants.SERVICE_VENDOR, "IBM");
        p.put(Constants.SERVICE_DESCRIPTION, "ESA DSA Command Provider Service 1.0 - IBM Implementation");
        registration = context.registerService(CommandProvider.class.getName(), this, p);
    }

    /**
     * Adds the caption.
     * 
     * @param s
     *            the s
     * @param header
     *            the header
     */
    private static void addCaption(StringBuffer s, String header) {

        s.append("---"); //$NON-NLS-1$
        s.append(header);
        s.append("---"); //$NON-NLS-1$
        s.append(NL);
    }

    /**
     * Adds the command.
     * 
     * @param s
     *            the s
     * @param command
     *            the command
     * @param description
     *            the description
     */
    private static void addCommand(StringBuffer s, String command, String description) {

        s.append("\t"); //$NON-NLS-1$
        s.append(command);
        s.append(" - "); //$NON-NLS-1$
        s.append(description);
        s.append(NL);
    }

    /**
     * Close.
     */
    public synchronized void close() {

        // Synchronized and nulled, so concurrent or repeated calls unregister at most once.
        if (registration != null) {
            registration.unregister();
            registration = null;
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.osgi.framework.console.CommandProvider#getHelp()
     */
    public String getHelp() {

        // Output for the single command is "\r\n---ESA DSA Commands---\r\n\tdsacollect - perform
        // DSA collection\r\n".
        StringBuffer s = new StringBuffer(1024);

        s.append(NL);
        addCaption(s, "ESA DSA Commands");
        addCommand(s, "dsacollect", "perform DSA collection");

        return s.toString();
    }

    /**
     * This method is invoked upon execution of the dsacollect command.
     * 
     * @param ci
     *            the ci
     * 
     * @throws Exception
     *             the exception
     */
    public void _dsacollect(CommandInterpreter ci) throws Exception {
    	
    	// The console maps the leading underscore to the command name "dsacollect"; a null result
    	// means the collection produced no file.
    	File output = Dsa.collect(true, false);
        if (output != null) {
            // Results go to System.out rather than through ci.
            System.out.println("Output written to "+output.getAbsolutePath());
        } else {
            System.out.println("DSA collection failed!");
        }        	
    }
}

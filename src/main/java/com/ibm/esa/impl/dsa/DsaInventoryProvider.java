/*
 * Publishes this object as an OSGi inventory-provider service as soon as it is constructed,
 * advertising a target-system filter and the one service type it supports, and withdraws that
 * service in close(). When polled, collectInventory calls Dsa.collect, then wraps the returned
 * file in an Inventory stamped with the system id, this provider's PID and the current time.
 * Collection failures are logged and rethrown, and a null file becomes a NullPointerException.
 * startService and stopService only write debug log entries.
 */
package com.ibm.esa.impl.dsa;

import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.monitor.IMonitoringService;
import com.ibm.esa.monitor.provider.IInventoryProvider;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class DsaInventoryProvider implements IInventoryProvider {

    private static final String COPYRIGHT =
        "(C) Copyright IBM Corp. 2006."; //$NON-NLS-1$

// -----------------------------------------------------------------------------

    public static final String PID =
        "com.ibm.esa.dsa.Inventory"; //$NON-NLS-1$

// -----------------------------------------------------------------------------

    private BundleContext context;



    private ServiceRegistration registration;

// -----------------------------------------------------------------------------

    public DsaInventoryProvider(BundleContext context, Filter targetFilter) {
        this.context=context;

        // register the service
        Hashtable properties = new Hashtable();
        // The description and vendor are informational; the PID property matches the id that
        // collectInventory later stamps on every Inventory it builds.
        properties.put(Constants.SERVICE_DESCRIPTION,
            Messages.dsa_service_description);
        properties.put(Constants.SERVICE_VENDOR,
            "IBM"); //$NON-NLS-1$
        properties.put(Constants.SERVICE_PID, PID);

        // this is the service(s) that we are interested in
        String[] scope = new String[] {"com.ibm.esa.HardwareInventory"}; //$NON-NLS-1$
        // The caller's filter is stored as-is, and the scope array names the single service type
        // this provider answers for.
        properties.put("provider.target.system.filter", targetFilter); //$NON-NLS-1$
        properties.put("provider.supported.service.types", scope); //$NON-NLS-1$
        // The registration is kept so close() can unregister exactly the service registered here.
        registration = context.registerService(
            IInventoryProvider.class.getName(), this, properties);
    }

// -----------------------------------------------------------------------------

    public void close() {
        // Clearing the field after unregistering makes a second close() do nothing, since OSGi
        // throws IllegalStateException when unregister is called on a registration that is already
        // gone.
        if (registration!=null) {
            registration.unregister();
            registration=null;
        }
    }

// -----------------------------------------------------------------------------

    public void startService(ServiceReference system,
        IMonitoringService service, Map parameters) throws Exception {
        // The isDebugEnabled guard skips the NLS.bind formatting whenever debug output is off.
        if (logger.isDebugEnabled())
            logger.debug(
                NLS.bind(Messages.service_start, service.getServiceId()));
    }

// -----------------------------------------------------------------------------

    public void stopService(ServiceReference system,
        IMonitoringService service, Map parameters) throws Exception {
        if (logger.isDebugEnabled())
            logger.debug(
                NLS.bind(Messages.service_stop, service.getServiceId()));
    }

// -----------------------------------------------------------------------------

    public Inventory collectInventory(ServiceReference system,
        IMonitoringService service, Map parameters) throws Exception {
        if (logger.isDebugEnabled()) logger.debug(Messages.dsa_polled);
        // The system id comes from the "system.id" property of the reference being polled and
        // becomes the id of the returned Inventory.
        String systemId = (String) system.getProperty("system.id"); //$NON-NLS-1$

        File data = null;
        try {
            // kick off collection for 1 system
            data = Dsa.collect(true, false);
        } catch(Exception e) {
            // The warning carries both the system id and the exception, and rethrowing passes the
            // original failure to the caller, so no Inventory is built.
            logger.warn(NLS.bind(Messages.dsa_collection_error, systemId, e), e);
            throw e;
        }

        if (logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.dsa_output_file, data));
        // This check covers a collect call that returns null without throwing.
        if (data==null) throw new NullPointerException(Messages.dsa_data_null);
        Inventory inv = new Inventory(systemId,
            DsaInventoryProvider.PID);
        // The date is taken after collection finishes, so it records when the result was packaged
        // rather than when collection began.
        inv.setCollectionDate(new Date());
        // The single output file is attached under the fixed data path given as the second
        // argument.
        inv.setData(new File[] {data},
            "data/ibm.director.xseries.inventory.hardware_full"); //$NON-NLS-1$
        return inv;
    }

    /**
     * This method always throws, so callers cannot fetch a previous result from this provider and
     * must call collectInventory.
     */
    public Object getLastCollected() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

// -----------------------------------------------------------------------------

    private static Log logger = LogFactory.getLog(DsaInventoryProvider.class);

    static final long serialVersionUID = 10000L;
}

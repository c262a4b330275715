package com.ibm.esa.impl.dsa;

import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.eed.IExtendedErrorDataProvider;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.monitor.utils.MonitoredSystemTracker;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * This class implements extended error data collection service (EED) as a service trigger on DSA.
 * This service is registered as an IExtendedErrorDataprovider service.
 */

public class DsaEEDProvider implements IExtendedErrorDataProvider {

    /**
     * Copyright statement
     */
    private static final String COPYRIGHT = "(C) Copyright IBM Corp. 2006."; //$NON-NLS-1$

    /**
     * Used both as the registered service.pid and as the provider id on each ExtendedErrorData.
     */
    public static final String PID 	    = "com.ibm.esa.dsa.EED"; //$NON-NLS-1$

    /**
     * A file name starting with "Unknown_" lacks type and model; one containing "_Unknown_" lacks
     * the serial.
     */
    private static final String XML_GZ = ".xml.gz"; //$NON-NLS-1$
    private static final String UNKNOWN_ = "Unknown_"; //$NON-NLS-1$
    private static final String _UNKNOWN_ = "_Unknown_"; //$NON-NLS-1$

    /** Plugin context */
    private final BundleContext context;

    /** <code>true</code> if alive */
    private boolean alive;

    /** EED service registration */
    private ServiceRegistration registration;
    
    /**
     * Registration is the last step, so context is set before the service can be looked up.
     */
    protected DsaEEDProvider(BundleContext context, Filter targetFilter) {
        
        this.context = context;
        alive = true;

        // Setup service properties and register service
        Hashtable p = new Hashtable(4);
        p.put("service.vendor", "IBM"); //$NON-NLS-1$ //$NON-NLS-2$
        p.put("service.description", Messages.eed_service_description); //$NON-NLS-1$
        p.put("service.pid", PID); //$NON-NLS-1$
        p.put("provider.target.system.filter", targetFilter); //$NON-NLS-1$
        registration = context.registerService(IExtendedErrorDataProvider.class.getName(), this, p);
    }

    /**
     * Unregisters the EED service.
     */
    public synchronized void close() {
        alive = false;

        // Clearing the registration makes repeated close() calls harmless.
        if (registration != null) {
            registration.unregister();
            registration = null;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.esa.eed.IExtendedErrorDataProvider#collectExtendedErrorData(java.lang.String, java.util.Map)
     */
    public ExtendedErrorData collectExtendedErrorData(String systemId, Map parameters) throws Exception {
        
        if(logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.eed_collect_eed,systemId));
        
        File data = null;
        
        // Invoke DSA utility to collect platform inventory information
        long collectionStart = System.currentTimeMillis();
        try {
            // Full collection, gzip output and all sections. Because Dsa.collect is synchronized,
            // this waits for any other DSA run to finish.
            data = Dsa.collect(true,false);
        }
        catch (Exception e) {
            logger.warn(NLS.bind(Messages.eed_collection_error,systemId,e),e);
            throw e;
        }
  
        // Null means DSA exited non-zero or printed no output file name.
        if (data == null) {
        	throw new NullPointerException(NLS.bind(Messages.eed_data_null,systemId));
        }
        
        // data is replaced only when a name differing beyond letter case was built.
        if(isBadDsaFileName(data)) {
            File newData = fixDsaFileName(systemId,data);
            if(newData!=null
                    && !newData.getName().equalsIgnoreCase(data.getName())
            ) {
	            data.renameTo(newData);
	            data=newData;
            }
        }
        if(logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.dsa_output_file,data));

        // Returns no earlier than five minutes after collection started. If collection took two
        // minutes, this sleeps about three more.
        ensureMinCollectionTime( collectionStart, 5 );
        
        eed = new ExtendedErrorData(systemId,PID);
        eed.setCollectionDate(new Date());
        eed.setData(data,"data/ibm.xseries.hwproblem");
        
        return eed;
    }
    
    private void ensureMinCollectionTime( long startTime, int minCollectionTimeInMinutes ) {
        
        // The product is computed in int: 5 minutes gives 300000 ms. Values above 35791 minutes
        // would overflow.
        long thresholdTime = startTime + minCollectionTimeInMinutes * 60 * 1000;
        
        // Polls in 5 s steps, so the wait can exceed the threshold by up to 5 s. Interrupts are
        // ignored and the loop continues.
        while( System.currentTimeMillis() < thresholdTime ){
            try{ Thread.sleep( 5000 ); }
            catch( Exception ignore ){}
        }
    }

    /**
     * This work-around method builds a new name for a data file whose name is in the
     * correct format but contains the word "Unknown" where the machine type, model or
     * serial number values are expected. The missing values are taken from the monitored
     * system's service reference. If the system reference or any part of the name cannot
     * be determined, <code>null</code> is returned. Otherwise, a new file with the
     * corrected name in the original file's parent directory is returned.
     * @param systemId
     * @param badlyNamedDsaFile
     */
    private File fixDsaFileName(String systemId, File badlyNamedDsaFile) {
    	try {
    		File parentDir = badlyNamedDsaFile.getParentFile();
    		String fileName = badlyNamedDsaFile.getName();
    		String typeAndModel=null;
    		String serial=null;
    		String dateTimeEtc=null;
    		MonitoredSystemTracker tracker = new MonitoredSystemTracker(context);
    		ServiceReference sr=null;
    		// The id "PrimarySystem" selects the primary system; any other id is looked up
    		// directly.
    		if("PrimarySystem".equals(systemId)) {
    			sr = tracker.getPrimarySystemReference();
    		} else {
                sr = tracker.getSystemReferenceBySystemId(systemId);
    		}
    		if(sr==null) {
    			return null;
    		}
    		// "Unknown_SER123_rest.xml.gz" with type "1234" and model "ABC" becomes
    		// "1234ABC_SER123_rest.xml.gz".
    		if(fileName.startsWith(UNKNOWN_)) {
    			String type = (String)sr.getProperty("system.ibm.machine.type");
    			String model = (String)sr.getProperty("system.ibm.machine.model");
    			if(type!=null && model!=null)
    				typeAndModel = type + model;
        	} else {
        		int ind1 = fileName.indexOf("_");
        		if(ind1!=-1)
        			typeAndModel=fileName.substring(0,ind1);
        	}
        	// "1234ABC_Unknown_rest.xml.gz" keeps "1234ABC" and takes the serial from the
        	// system.serial property.
        	if(fileName.indexOf(_UNKNOWN_)!=-1) {
        		serial = (String)sr.getProperty("system.serial");
        	} else {
        		int ind1 = fileName.indexOf("_");
        		if(ind1!=-1){
        			int ind2 = fileName.lastIndexOf("_");
        			if(ind2!=-1 && ind2>ind1){
        				serial=fileName.substring(ind1+1,ind2);
        			}
        		}
        	}
        	// Everything after the last underscore, extension included, is carried over unchanged.
        	int dateTimeStartPos=fileName.lastIndexOf("_");
        	if(dateTimeStartPos!=-1 && fileName.length()>(dateTimeStartPos+1)){
        		dateTimeEtc=fileName.substring(dateTimeStartPos+1);
        	}
        	if(typeAndModel==null || serial==null || dateTimeEtc==null) {
    			return null;
    		}
        	return new File( parentDir, typeAndModel + "_" + serial + "_" + dateTimeEtc);
    	}catch(Exception e) {
    		return null;
    	}
    }
    
    /**
     * true if the file name ends with ".xml.gz" and contains "Unknown_".
     * 
     * @param file data file to check
     * @return <code>true</code> if the file name needs fixing
     */
    public static final boolean isBadDsaFileName(File file) {
    	String fileName = file.getName();
    	// Both conditions must hold: the name ends with ".xml.gz" and contains "Unknown_".
    	return fileName!=null ? fileName.endsWith(XML_GZ) && fileName.indexOf(UNKNOWN_)!=-1 : false; 
    }
    private static Log logger = LogFactory.getLog(DsaEEDProvider.class);
    private static ExtendedErrorData eed = null;

	static final long serialVersionUID = 10000L;

}

package com.ibm.esa.impl.dsa;

import com.ibm.esa.apiservice.IApiProvider;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.monitor.IMonitoredSystemFilter;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements IApiProvider, BundleActivator, IMonitoredSystemFilter {

    //
    // Constants
    //

    /** The IBM copyright. */
    private static final String COPYRIGHT = Copyright.IBM_COPYRIGHT_SHORT;

    //
    // Members
    //

    /** The console. */
    private Console console;
    
    /** The service. */
    private static ServiceRegistration service;

    //
    // Methods
    //

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
    	
        // Both statics must be set before executeCommand runs, because it and
        // registerPlatformService read them instead of instance state.
        plugin = this;
        Activator.context = context;

        Bundle bundle = context.getBundle();
        if (logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.plugin_start, bundle.getSymbolicName()));
        
        Dictionary result =null;
        
        //check if DSA can initialize and register as API provides or simply log an error and do nth
        
        try {
        	// A failure here is only logged as a warning, so the bundle still starts and the
        	// console commands are still registered.
        	result = executeCommand("dsa.register.cmd", null, null);
        }catch (Exception t){
        	logger.warn(NLS.bind(Messages.dsa_not_initialized, bundle.getSymbolicName()));
		}
        
        if(result != null && result.get("dsa.register.cmd")!=null
                && Boolean.parseBoolean(result.get("dsa.register.cmd").toString())){
        	
        	// register DSA as API provider for ESA monitoring
            Hashtable p = new Hashtable();
            p.put(Constants.SERVICE_VENDOR, "IBM");
            p.put(Constants.SERVICE_DESCRIPTION, "ESA DSA Service");
            p.put("api.supported.commands","dsa.register.cmd");
            // Kept so stop can unregister it; it stays null when the condition above does not
            // hold.
            apiProviderReg = context.registerService(IApiProvider.class.getName(), this, p);
            
            
            if(logger.isDebugEnabled()){
            	logger.debug("Register DSA service");
            }
        }
        // add some commands
        console = new Console(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {

        // Each registration is closed and then nulled, so a second stop finds nothing left to
        // release.
        Bundle bundle = context.getBundle();
        if (logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.plugin_stop, bundle.getSymbolicName()));

        // removing commands
        if (console != null) {
            console.close();
            console = null;
        }
        
        if (dsa != null) {
        	dsa.close();
            dsa = null;
        }

        if (eed != null) {
            eed.close();
            eed = null;
        }
        
        if (service != null) {
            service.unregister();
            service = null;            
        }
        // unregister API provider service
        if (apiProviderReg != null) {
            apiProviderReg.unregister();
            apiProviderReg = null;
        }
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.esa.apiservice.IApiProvider#executeCommand(java.lang.String, java.util.Dictionary,
     * java.lang.String)
     */
    public Dictionary executeCommand(String commandName, Dictionary arguments, String language) throws Exception {

        Hashtable result = new Hashtable();
        // A null or unknown command name takes the else branch and never touches Dsa.
        if (commandName != null && commandName.equals("dsa.register.cmd")) {
            
          	logger.debug("registerService() - called");
          	
            //check possible DSA initialization issues and return
            if(!Dsa.init(context.getBundle())){
            	logger.error(NLS.bind(Messages.dsa_not_initialized, context.getBundle().getSymbolicName()));
            	result.put(commandName, Boolean.valueOf(false));
            	return result;
            }
            
            // the services registered by an earlier call stay, so none is registered twice
            if (service != null) {
            	result.put(commandName, Boolean.valueOf(true));
            	return result;
            }
            
            // filterSystem matches against this static filter, so it must be assigned before the
            // platform service below is registered.
            filter = context.createFilter(Activator.TARGET_SYSTEM_FILTER);

            //don't gather any information if CISA bundle is available, let it do the job
            if(!isCisaAvailable()){
                
                if(logger.isDebugEnabled()){
                	logger.debug(NLS.bind(Messages.dsa_not_using_cisa, context.getBundle().getSymbolicName()));
                }
                
                //Create the DSA inventory provider
            	plugin.dsa = new DsaInventoryProvider(context,filter);
            
            }else{
            	
            	if(logger.isDebugEnabled()){
            		logger.debug(NLS.bind(Messages.dsa_using_cisa, context.getBundle().getSymbolicName()));
            	}

            }
            //create the DSA event provider
            plugin.eed = new DsaEEDProvider(context,filter);
            // Registered last, after filter and the providers exist, so filterSystem never runs
            // with a null filter from this path.
            service = Activator.registerPlatformService(context);
            
            logger.debug("registerService() - registered platform service");
           
            result.put(commandName, Boolean.valueOf(true));
        } else {
            // The result never holds the requested command name here, so callers reading that key
            // get null.
            result.put("illeagle command", Boolean.valueOf(false));
        }
        return result;
    }

	private static boolean isCisaAvailable() {

		// Only the lookup result counts, so any bundle the platform returns under this symbolic
		// name stops DSA from collecting.
		Bundle cisa = Platform.getBundle("com.ibm.esa.cisa");
		if(cisa != null){
			return true;
		}
		
		return false;
	}
	

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.esa.monitor.IMonitoredSystemFilter#filterSystem(java.util.Dictionary, boolean)
     */
    public Dictionary filterSystem(Dictionary properties, boolean isPreexisting) {

        // Systems outside TARGET_SYSTEM_FILTER are passed through untouched; the same dictionary
        // is returned on every path.
        if (!filter.match(properties)) {
            return properties;
        }

        // don't process platform information if CISA is installed
        if (!isCisaAvailable()) {
            try {
                Dsa.collectPlatformInfo(properties);
                if (logger.isDebugEnabled())
                    logger.debug("filterSystem() - " + properties.toString());
            } catch (Exception ex) {
                // A collection error is logged and audited but not rethrown, so the system is
                // still returned to the caller.
                logger.warn(NLS.bind(Messages.platform_collecting_info_error, properties.get("system.id"), ex));
                AuditLogManager.log("da_platform_collecting_info_error", new Object[] {properties.get("system.id"), ex});
            }

        }
        return properties;
    }

    /**
     * Register the IMonitoredSystemFilter service
     * 
     * @param context
     *            The bundle context.
     * 
     * @return a <code>ServiceRegistration</code> object for the registered service.
     */
    protected static ServiceRegistration registerPlatformService(BundleContext context) {

        // register the service with the bundle context
        // set the service properties
        Hashtable properties = new Hashtable(7);
        properties.put(Constants.SERVICE_VENDOR, "IBM");
        properties.put(Constants.SERVICE_DESCRIPTION, Messages.platform_service_description);

        // The service object is the static plugin instance assigned in start, not a new Activator.
        return context.registerService(IMonitoredSystemFilter.class.getName(), Activator.plugin, properties);
    }
   

    //
    // Attributes
    //
    private static BundleContext context;

    /** The plug-in instance. */
    private static Activator plugin;
   
    /** The API provider registration. */
    private ServiceRegistration apiProviderReg = null;

    /** The DSA inventory provider. */
    private DsaInventoryProvider dsa;

    /** The DSA EED provider. */
    private DsaEEDProvider eed;

    /** The target-system filter. */
    private static String TARGET_SYSTEM_FILTER = "(&(system.id=PrimarySystem)(|(system.os=linux)(system.os=win32)))";
    
    /** The filter. */
    private static Filter filter;
    
    /** The logger. */
    private static Log logger = LogFactory.getLog(Activator.class);
    
    /** The Constant serialVersionUID. */
    static final long serialVersionUID = 10000L;
}

/*
 * Runs a platform-specific DSA executable to gather hardware and operating-system inventory, then
 * turns its compressed CIM-XML output into a few system properties. init picks the executable name
 * from the OS and Linux distribution, resolves it to a file and stores it in the static exec
 * field. collect needs that field and throws FileNotFoundException if it is unset or missing.
 * collect builds the command line and environment, runs the tool and reads the output file name
 * from its console output. collectPlatformInfo calls collect, parses the file through
 * SystemInfoHandler, deletes it, and copies serial, manufacturer, model, name and OS fields into
 * the caller's dictionary.
 */
package com.ibm.esa.impl.dsa;

import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.monitor.utils.IbmMachineTypeModel;
import com.ibm.esa.monitor.utils.LinuxDistribution;
import com.ibm.esa.utils.ExecCommand;
import com.ibm.esa.utils.ExecResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Invoke ESA DSA Linux/Windows utility for system information collection.
 * The Dsa.init() method must be invoked before collect() is invoked.
 */

public class Dsa {

    /**
     * Copyright statement
     */
    private static final String COPYRIGHT = "(C) Copyright IBM Corp. 2006."; //$NON-NLS-1$

    /**
     * Every member is static, so instances are never needed.
     */
    private Dsa() {
    }

    /**
     * Initialize DSA utility
     * @param bundle bundle containing the DSA executables
     * @return <code>true</code> DSA initialization succeeded
     */
    public static boolean init(Bundle bundle) {
        // Only "win32" and "linux" are handled; any other value leaves path null, and init then
        // returns false.
        String os = Platform.getOS();
        String path = null;

        if ("win32".equals(os)) { //$NON-NLS-1$
            path = WIN32_EXEC;
        }
        else if ("linux".equals(os)) { //$NON-NLS-1$
            LinuxDistribution distro = LinuxDistribution.currentDistribution();
            if(logger.isDebugEnabled()) {
                logger.debug(NLS.bind(Messages.dsa_linux_distro,distro));
            }

            //Check if this bundle can run on a supported Linux disto
            
            String version = null;
            int[] ver = distro.getVersion();

            // Only the major version is kept: a version array {4, 5} gives version "4", while a
            // null or empty array leaves version null.
            if (ver != null && ver.length > 0)
                version = String.valueOf(ver[0]);
                
            if (logger.isDebugEnabled())
                logger.debug(distro.getPrintName() + " " + version); //$NON-NLS-1$
            // On REDHAT, a major version whose text contains "3" selects REDHAT3_LINUX_EXEC and
            // anything else, including null, selects REDHAT4_LINUX_EXEC. On SUSE, "9" selects
            // SLES9 and anything else selects SLES10. Any other distribution ends init with false.
            if (LinuxDistribution.REDHAT.equals(distro)) {
                if (version != null) {
                    if (version.contains("3")) //$NON-NLS-1$
                        path = REDHAT3_LINUX_EXEC;
                    else
                        path = REDHAT4_LINUX_EXEC;
                }
                else
                    path = REDHAT4_LINUX_EXEC;
            } else if (LinuxDistribution.SUSE.equals(distro)) {
                if (version != null) {
                    if (version.contains("9"))
                        path = SLES9_LINUX_EXEC;
                    else
                        path = SLES10_LINUX_EXEC;
                }
                else
                    path = SLES10_LINUX_EXEC;
            }
            else {
                logger.warn(NLS.bind(Messages.dsa_unsupported_linux, distro));                
                return false;
            }
        }

        if(logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.plugin_dsa_path,path));    

        // Path is null here only when the OS is neither win32 nor linux.
        if (path == null) {
            logger.warn(NLS.bind(Messages.dsa_unsupported_os,os));
            return false;
        }

        // Determine location of DSA executable
        exec = find();
        // Lookup order is the DEFAULT_DSA entry from dsa.properties, then path under the instance
        // location's dsa directory, then path inside the bundle. Both find() and find(String) also
        // assign exec as a side effect. The bundle lookup's result is only checked for null below,
        // not for existence.
        if(exec==null || !exec.exists()) {
            exec = find(path);
        	if(exec==null || !exec.exists()) {
        		exec = find(bundle,path);
    		}
        	if(logger.isDebugEnabled())
        		logger.debug(NLS.bind(Messages.dsa_exec,exec));
        }

        if (exec == null) {
        	logger.warn(Messages.dsa_exec_is_null);
        	return false;
        }
        
        // Change to execution mode
        if ("linux".equals(os)) { //$NON-NLS-1$
            // Sets mode 755 so the binary can be run. The exit value is only logged, so a failed
            // chmod does not make init return false.
            String[] cmds = new String[] { "chmod", "755", exec.toString() }; //$NON-NLS-1$ //$NON-NLS-2$
            ExecResult result = ExecCommand.runCommand(cmds);
            if(logger.isDebugEnabled())
                logger.debug(NLS.bind(Messages.dsa_chmod,exec,new Integer(result.getExitValue())));
        }

        return true;
    }
    
    /**
     * Method for collecting platform inventory information.
     * @param properties  hashtable containing inventory properties
     * @throws IOException
     */
    public static void collectPlatformInfo(Dictionary properties) throws IOException {

        if(logger.isDebugEnabled())
            logger.debug(Messages.dsa_collecting_platform_info);
        
        // The same flag goes to collect and to parser.load, so the parser reads the file in the
        // format DSA was asked to write.
        boolean gzip = true;
        
    	// Collect information using DSA
    	File file = collect(gzip, true);
        if(logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.dsa_output_file,file));

        // Check output file
        if (file != null) {
            
            if (file.exists()) {

                // Parse output file
                SystemInfoHandler handler = new SystemInfoHandler();
                try {
                    CimXmlParser parser = new CimXmlParser(file);
                    parser.setHandler(handler);
                    parser.load(gzip);
                }
                catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    return;
                }
                finally {
                    // The output file is removed whether parsing succeeded or threw, so a parse
                    // failure leaves neither a file nor any properties.
                    file.delete();
                }
                
                if(logger.isDebugEnabled())
                    logger.debug(Messages.dsa_parse_complete);

                handler.showAll();

                // Need serial number and manufacturer or product to proceed
                String manufacturer = handler.getValue(MANUFACTURER);
                String serial = handler.getValue(SERIAL_NUMBER);
                String product = handler.getValue(PRODUCT_NAME);

                // Checked in this order; the first missing value is logged and the method returns
                // without putting anything into properties.
                if (manufacturer == null) {
                    logger.warn(Messages.dsa_missing_manufacturer);
                    return;
                }
                else if (serial == null) {
                    logger.warn(Messages.dsa_missing_serial);
                    return;
                }
                else if (product == null) {
                    logger.warn(Messages.dsa_missing_product);
                    return;
                }

                // Save MTMS in properties
                if ( "IBM".equalsIgnoreCase(manufacturer) || "LENOVO".equalsIgnoreCase(manufacturer))  { //$NON-NLS-1$ //$NON-NLS-2$
                    try {
                        // For the two manufacturer names above, the product string is parsed as a
                        // machine type and model. If IbmMachineTypeModel throws, the method
                        // returns before any property, including serial and manufacturer, is
                        // stored.
                        IbmMachineTypeModel mtm = new IbmMachineTypeModel(product);
                        properties.put("system.model", mtm.getProductName()); //$NON-NLS-1$
                        
                        // If the mtm scanned is a 4 digit one, only store the machine type and model.
                        String productName = mtm.getProductName();
                        // A product name of at least 7 characters has its type taken from its
                        // first four characters, so "ABCDEFG" gives type "ABCD"; the model still
                        // comes from getMachineModel.
                        if( productName != null && productName.length()>=7){
                            String machineType = productName.substring(0,4);
                            properties.put("system.ibm.machine.type", machineType);
                            properties.put("system.ibm.machine.model", mtm.getMachineModel());
                        }else{
                            properties.put("system.ibm.machine.type", mtm.getMachineType());
                            properties.put("system.ibm.machine.model", mtm.getMachineModel());
                        }
                    }
                    catch (Exception e) {
                        logger.warn(NLS.bind(Messages.dsa_ill_formed_mtms, product),e);
                        return;
                    }
                } 
                else {
                    // Other manufacturers keep the raw product string as the model and get no
                    // machine type or model keys.
                    properties.put("system.model", product); //$NON-NLS-1$
                }
                
                properties.put("system.serial", serial); //$NON-NLS-1$
                properties.put("system.manufacturer", manufacturer); //$NON-NLS-1$
                
                // Save computer name in properties if it exists
                String computerName = handler.getValue(COMPUTER_NAME);
                if (computerName != null)
                    properties.put("system.name", computerName); //$NON-NLS-1$

                String osType = handler.getValue(OS_TYPE);
                if (osType != null)
                    properties.put("system.os.name", osType); //$NON-NLS-1$

                // On win32 the version comes from the Version entry and elsewhere from
                // KernelRelease. Version is saved from both instance classes, so it holds
                // whichever instance the parser handed over last.
                String os = Platform.getOS();
                String osVersion=null;
                if ("win32".equals(os)) { //$NON-NLS-1$
                	osVersion = handler.getValue(OS_VERSION);
                } else {
                	osVersion = handler.getValue(KERNEL_RELEASE);
                }
                if (osVersion != null)
                    properties.put("system.os.version", osVersion); //$NON-NLS-1$
            }
            else {
                logger.warn(NLS.bind(Messages.dsa_output_file_not_exist,file));
            }
        }
    }

    /**
     * Collect hardware information and return output file.
     * @param gzip <code>true</code> for gzipped output
     * @param sysinfoOnly <code>true</code> only the system information section is retrieved
     * @return output file containing hardware information 
     * @exception IOException
     */
    public static synchronized File collect(boolean gzip, boolean sysinfoOnly) throws IOException {
        // Rejects calls made before a successful init, or after the executable file has
        // disappeared.
        if (exec == null || !exec.exists()) {
            throw new FileNotFoundException("DSA executable " + exec + " not found."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        if(logger.isDebugEnabled())
            logger.debug(Messages.dsa_collecting_platform_info);

        String ws = getWorkspace();
        String os = Platform.getOS();
        // Platform.getLocation gives a forward-slash path; it is switched to backslashes for the
        // Windows executable.
        if ("win32".equals(os)) //$NON-NLS-1$
            ws = ws.replace('/', '\\');

        if(logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.dsa_workspace,ws));

        // Set any environment variables
        List<String> envl = getEnv();
        // A null list means the environment listing command exited non-zero; that is reported as
        // an IOException with no message.
        if (envl == null) {
            if(logger.isDebugEnabled())
                logger.debug(Messages.dsa_no_environment);
            throw new IOException();
        }
        // The added DSA_INCLUDE entry limits collection to the system and installed-applications
        // sections, which have different names on each platform.
        if (sysinfoOnly) {
            if ("win32".equals(os)) //$NON-NLS-1$
            	envl.add("DSA_INCLUDE=system,installedapps"); //$NON-NLS-1$
            else
            	envl.add("DSA_INCLUDE=libsystem,libinstalledapps"); //$NON-NLS-1$
        }

        // Build DSA command
        List<String> cmdl = new ArrayList<String>();
        cmdl.add(exec.toString());
        cmdl.add("-b"); //$NON-NLS-1$
        if (!gzip) cmdl.add("-x"); //$NON-NLS-1$
        // A workspace containing a space, such as "C:\My Work", is not passed: the -c, -d and
        // directory arguments are all omitted and the default location is used.
        if (ws.indexOf(' ') == -1) {
            cmdl.add("-c"); //$NON-NLS-1$
            cmdl.add("-d"); //$NON-NLS-1$
            cmdl.add(ws);
            if(logger.isDebugEnabled())
                logger.debug(NLS.bind(Messages.dsa_using_workspace,ws));
        }
        else {
            if(logger.isDebugEnabled())
                logger.debug(Messages.dsa_using_default);
        }

        String[] cmds = cmdl.toArray(new String[cmdl.size()]);

        // Invoke platform specific DSA command to collect information
        if(logger.isDebugEnabled())
            logger.debug("Executing "+getCmd(cmdl)+" ; env vars="+getCmd(envl)); //$NON-NLS-1$ //$NON-NLS-2$
        ExecResult result = ExecCommand.runCommand(cmds, envl.toArray(new String[envl.size()]));
        if(logger.isDebugEnabled()) {
	        logger.debug(NLS.bind(Messages.dsa_collect_exit,new Integer(result.getExitValue())));
	        logger.debug(NLS.bind(Messages.dsa_collect_error,result.getError()));
	        logger.debug(NLS.bind(Messages.dsa_collect_output,result.getOutput()));
        }
        
        File file = null;
        // A non-zero exit returns null without inspecting the output; collectPlatformInfo then
        // does nothing, while DsaEEDProvider throws.
        if (result.getExitValue() == 0) {
            file = getOutputFile(result.getOutput());
        }
        if(logger.isDebugEnabled())
            logger.debug(NLS.bind(Messages.dsa_output_file,file));
        
        return file;
    }
    
	/**
	 * Joins the entries with a leading space each for debug logging: ["a", "-b"] becomes " a -b".
	 */
	private static String getCmd(List<String> cmdl) {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<cmdl.size();i++) {
			sb.append(" "+cmdl.get(i)); //$NON-NLS-1$
		}
		return sb.toString();
	}


    /**
     * Retrieve output filename from log message.
     * @param o   output message
     * @return output filename
     */
     private static File getOutputFile(String o) {
         if(o==null) return null;
    	 // The name starts right after FILENAME_START and ends at the first ".xml.gz" after it.
    	 // For output "Writing XML data to file /tmp/s.xml.gz done" the result is /tmp/s.xml.gz. A
    	 // missing prefix or extension yields null.
    	 int p = o.indexOf(FILENAME_START);
         if (p == -1) return null;
         p += FILENAME_START.length();
         int q = o.indexOf(GZXML, p);
         if (q == -1) return null;
         return new File(o.substring(p, q+GZXML.length()));
     }

     /**
      * Retrieve workspace location.
      * @return workspace location
      */
      private static String getWorkspace() {
     	IPath ws = null;
     	// Any exception from Platform.getLocation is logged and turns into a null return.
     	try {
             ws = Platform.getLocation();
     	} catch(Exception e) {
     		logger.warn(Messages.dsa_workspace_location_error,e);
     		return null;
     	}
         return ws.toString();
     }

     /**
      * Retrieve environment variables.
      * @return environment variables
      */
      private static List<String> getEnv() {

         String[] cmds = null;
         String os = Platform.getOS();
         // The current environment is captured by running "cmd.exe /C set" or "env", so it can be
         // handed to DSA together with the DSA_INCLUDE entry.
         if ("win32".equals(os)) //$NON-NLS-1$
             cmds = new String[] { "cmd.exe", "/C", "set" }; //$NON-NLS-1$ //$NON-NLS-2$
         else
             cmds = new String[] { "env" }; //$NON-NLS-1$

         ExecResult result = ExecCommand.runCommand(cmds);
         if (result.getExitValue() != 0) return null;

         List<String> l = new ArrayList<String>();
         // Splitting on both CR and LF handles either line ending; StringTokenizer drops the empty
         // tokens between them, so no blank entries are added.
         StringTokenizer st = new StringTokenizer(result.getOutput(),"\r\n"); //$NON-NLS-1$
         while (st.hasMoreTokens()) {
             l.add(st.nextToken());
         }
         return l;
     }
     
 	/**
 	 * Locate DSA executable in bundle
 	 * @param bundle bundle containing the DSA executables
 	 * @param path relative path of the executable
 	 * @return executable file
 	 */
 	private static File find(Bundle bundle, String path) {
 		File exec = null;
 		// FileLocator.toFileURL gives a file URL whose path can be executed. An IOException is
 		// swallowed and leaves the result null.
 		URL url = FileLocator.find(bundle, new Path(path), null);
 		if (url != null) {
 			try {
 				url = FileLocator.toFileURL(url);
 				if (url != null)
 					exec = new File(url.getPath());
 			} catch (IOException e) {
 			}
 		}
 		return exec;
 	}
 	
 	/**
 	 * Locate DSA executable in installed location
 	 * @param path relative path of the executable
 	 * @return executable file 
 	 */
 	private static File find(String path) {
    	// Resolves path under a "dsa" directory of the instance location without checking that it
    	// exists, and stores the result in the static exec as well as returning it.
    	File workspace = new File(Platform.getInstanceLocation().getURL().getFile());
    	File dsaDir = new File(workspace, "dsa"); //$NON-NLS-1$
    	exec = new File(dsaDir, path);
        return exec;
 	}
 	
 	/**
 	 * Locate the default DSA executable named in the dsa.properties file.
 	 * @return executable file, or <code>null</code> if it cannot be determined
 	 */
 	public static File find() {
    	File workspace = new File(Platform.getInstanceLocation().getURL().getFile());
    	File dsaDir = new File(workspace,"dsa"); //$NON-NLS-1$
    	File propsFile = new File(dsaDir,DSA_PROP_FILE);
    	FileInputStream in = null;
    	try {
    		in = new FileInputStream(propsFile);
    		Properties props = new Properties();
    		props.load(in);
    		// DEFAULT_DSA holds a path relative to the same dsa directory, which find(String)
    		// resolves.
    		String fileName = props.getProperty(DEFAULT_DSA);
    		logger.debug("find() - default dsa:" + fileName); //$NON-NLS-1$
    		return find(fileName);
    	} catch (FileNotFoundException e) {
    		// A missing properties file is logged as a warning and yields null, so init falls back
    		// to the distribution-specific path.
    		logger.warn("no dsa.properties file found"); //$NON-NLS-1$
    		return null;
    	} catch (IOException e) {
    		logger.error(e.getMessage(), e);
    		return null;
    	} finally {
    		// The stream is closed on every path out of the try, including the returns; close
    		// failures are ignored.
    		if (in != null) {
    			try {
    				in.close();
    			} catch (IOException e) {
    			}
    		}
    	}
     }

     /**
      * XML element handler for processing parsed information.
      */
     private static class SystemInfoHandler implements CimXmlParser.ElementHandler {

         /**
          * Logs every saved entry at debug level, with OS type codes already translated by
          * getValue.
          */
         public void showAll() {
             Iterator i = infoMap.keySet().iterator();
             while (i.hasNext()) {
                 String name = (String)i.next();
                 String value = getValue(name);
                 if(logger.isDebugEnabled())
                     logger.debug(NLS.bind(Messages.dsa_parsed_data,name,value));
             }
         }
         
         /**
          * Translation happens here, at read time, rather than when values are saved. If osTypeMap
          * maps "x" to "y", a stored "x" returns "y". A code absent from the map returns null, and
          * a map that was never built returns the code unchanged.
          */
         public String getValue(String name) {
             String v = (String)infoMap.get(name);
             if (OS_TYPE.equals(name))
                 v = getValue(v, osTypeMap);
             else if (OS_SUBTYPE.equals(name))
                 v = getValue(v, osSubTypeMap);
             return v;
         }

         @Override
         public void handleClass(CimXmlParser.ClassElement clazz) {
             String name = clazz.getName();

             // The operating-system class definition carries ValueMap and Values qualifiers
             // listing the codes and their names, and CimXmlParser.createMap pairs them. Because
             // lookups translate lazily, the class element may arrive before or after the
             // instances.
             if (IBMSG_OPERATING_SYSTEM.equals(name)) {
                 CimXmlParser.PropertyElement otp = clazz.getProperty(OS_TYPE);
                 if (otp != null) {
                     CimXmlParser.QualifierElement valueMap = otp.getQualifier(VALUE_MAP);
                     CimXmlParser.QualifierElement values = otp.getQualifier(VALUES);
                     osTypeMap = CimXmlParser.createMap(valueMap, values);
                 }
                 CimXmlParser.PropertyElement ostp = clazz.getProperty(OS_SUBTYPE);
                 if (ostp != null) {
                     CimXmlParser.QualifierElement valueMap = ostp.getQualifier(VALUE_MAP);
                     CimXmlParser.QualifierElement values =  ostp.getQualifier(VALUES);
                     osSubTypeMap = CimXmlParser.createMap(valueMap, values);
                 }
             }
         }

         @Override
         public void handleInstance(CimXmlParser.InstanceElement instance) {

             String className = instance.getClassname();

             // Only these two instance classes are read; properties of every other class are
             // ignored.
             if (IBMSG_COMPUTER_SYSTEM.equals(className)) {
                 saveValue(instance, SERIAL_NUMBER, infoMap);
                 saveValue(instance, MANUFACTURER, infoMap);
                 saveValue(instance, VERSION, infoMap);
                 saveValue(instance, PRODUCT_NAME, infoMap);
             }
             else if (IBMSG_OPERATING_SYSTEM.equals(className)) {
                 saveValue(instance, COMPUTER_NAME, infoMap);
                 saveValue(instance, OS_VENDOR, infoMap);
                 saveValue(instance, OS_TYPE, infoMap);
                 saveValue(instance, OS_SUBTYPE, infoMap);
                 saveValue(instance, VERSION, infoMap);
                 saveValue(instance, BUILD_ID, infoMap);
                 saveValue(instance, KERNEL_NAME, infoMap);
                 saveValue(instance, KERNEL_RELEASE, infoMap);
             }
         }

         @SuppressWarnings("unchecked")
		private void saveValue(CimXmlParser.InstanceElement instance, String name, Map map) {
             // Absent properties and null values are skipped, so getValue returns null for them. A
             // later instance with the same property name overwrites an earlier value.
             CimXmlParser.PropertyElement pe = instance.getProperty(name);
             if(pe != null) {
                 String v = pe.getValue();
                 if (v != null) {
                     map.put(name,v);
                 }
             }
         }

         @SuppressWarnings("unchecked")
		private String getValue(String value, Map map) {
             // A null map means the class definition was never seen.
             if (map == null || value == null) return value;
             return (String)map.get(value);
         }

         /**
          * infoMap maps property names to raw string values. Both type maps stay null until
          * handleClass processes the operating-system class.
          */
         private Map infoMap = new HashMap();
         private Map osTypeMap;
         private Map osSubTypeMap;
     }

    private static Log logger = LogFactory.getLog(Dsa.class);

    static final long serialVersionUID = 10000L;

    /* Linux DSA file names */
    private static final String SLES9_LINUX_EXEC  = "linux/ibm_utl_dsa_212p_sles9_i386.bin"; //$NON-NLS-1$
    private static final String SLES10_LINUX_EXEC = "linux/ibm_utl_dsa_212p_sles10_i386.bin"; //$NON-NLS-1$
    private static final String REDHAT4_LINUX_EXEC   = "linux/ibm_utl_dsa_212p_rhel4_i386.bin"; //$NON-NLS-1$
    private static final String REDHAT3_LINUX_EXEC   = "linux/ibm_utl_dsa_212p_rhel3_i386.bin"; //$NON-NLS-1$
    
    /* Windows DSA file name */
    private static final String WIN32_EXEC   = "windows/ibm_utl_dsa_212p_windows_i386.exe"; //$NON-NLS-1$
    
    /* DSA messages */
    private static final String FILENAME_START = "Writing XML data to file ";  //$NON-NLS-1$

    /* XML strings */
    private static final String SERIAL_NUMBER = "SerialNumber"; //$NON-NLS-1$
    /**
     * Property and class names matched against the CIM-XML elements.
     */
    private static final String MANUFACTURER = "Manufacturer";  //$NON-NLS-1$
    private static final String VERSION = "Version"; //$NON-NLS-1$
    private static final String PRODUCT_NAME = "ProductName";  //$NON-NLS-1$
    private static final String COMPUTER_NAME = "Name";  //$NON-NLS-1$
    private static final String OS_VENDOR = "ProductVendor"; //$NON-NLS-1$
    private static final String OS_TYPE = "OSType"; //$NON-NLS-1$
    private static final String OS_SUBTYPE = "OSSubType"; //$NON-NLS-1$
    /**
     * Same string as VERSION, so it reads the shared Version entry in infoMap.
     */
    private static final String OS_VERSION = "Version"; //$NON-NLS-1$
    private static final String BUILD_ID = "BuildID"; //$NON-NLS-1$
    private static final String KERNEL_NAME = "KernelName"; //$NON-NLS-1$
    private static final String KERNEL_RELEASE = "KernelRelease"; //$NON-NLS-1$
    private static final String IBMSG_COMPUTER_SYSTEM = "IBMSG_ComputerSystem"; //$NON-NLS-1$
    private static final String IBMSG_OPERATING_SYSTEM = "IBMSG_OperatingSystem"; //$NON-NLS-1$
    private static final String VALUE_MAP = "ValueMap"; //$NON-NLS-1$
    private static final String VALUES = "Values"; //$NON-NLS-1$
    
    /**
     * Key in dsa.properties naming the default executable relative to the dsa directory.
     */
    private static final String DEFAULT_DSA = "DEFAULT_DSA"; //$NON-NLS-1$
    private static final String DSA_PROP_FILE = "dsa.properties"; //$NON-NLS-1$
    
    /* Valid extensions */
    private static final String GZXML = ".xml.gz"; //$NON-NLS-1$
    /**
     * Written by init and both find methods and read by collect. Because it is static, every
     * caller shares the executable chosen by the last assignment.
     */
    private static File exec = null;
}

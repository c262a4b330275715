/*
 * Stand-in for the host program that loads ESA plug-ins, which cannot be had. It does the
 * host's part and no more: it starts Equinox embedded on a workspace, exports the com.ibm.esa.*
 * stand-in packages from its own class path, installs and starts the OSGi bundles on its class
 * path (org.eclipse.core.runtime with its dependencies; the console's only with the word
 * console) and the bundles it is given, registers the primary system through the
 * IMonitoredSystemFilter services, and calls the plug-in's services as the host would.
 *
 * Usage: Host WORKSPACE BUNDLE.jar... [console] [api NAME] [inventory] [eed]
 */
package com.ibm.esa.host;

import com.ibm.esa.apiservice.IApiProvider;
import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.eed.IExtendedErrorDataProvider;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.monitor.IMonitoredSystem;
import com.ibm.esa.monitor.IMonitoredSystemFilter;
import com.ibm.esa.monitor.IMonitoringService;
import com.ibm.esa.monitor.provider.IInventoryProvider;
import com.ibm.esa.monitor.utils.MonitoredSystemTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Host {

    /** The stand-in packages of the host's API. */
    private static final String API_PACKAGES = "com.ibm.esa.apiservice,com.ibm.esa.audit,com.ibm.esa.eed,"
        + "com.ibm.esa.inventory,com.ibm.esa.logging,com.ibm.esa.monitor,com.ibm.esa.monitor.provider,"
        + "com.ibm.esa.monitor.utils,com.ibm.esa.utils";

    /** The monitoring service the inventory providers collect for. */
    private static final IMonitoringService HARDWARE_INVENTORY = () -> "com.ibm.esa.HardwareInventory";

    public static void main(String[] args) throws Exception {
        List<File> bundles = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].endsWith(".jar"))
                bundles.add(new File(args[i]));
            else
                words.add(args[i]);
        }
        boolean console = words.contains("console");
        Framework framework = start(new File(args[0]), console, bundles.toArray(new File[0]));
        BundleContext context = framework.getBundleContext();
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).equals("api"))
                api(context, words.get(++i)).forEach(System.out::println);
            else if (words.get(i).equals("inventory"))
                inventory(context).forEach(System.out::println);
            else if (words.get(i).equals("eed"))
                eed(context).forEach(System.out::println);
        }
        if (!console)
            framework.stop();
        framework.waitForStop(0);
        System.exit(0); // the console's threads outlive the framework
    }

    /**
     * Starts Equinox on the workspace with the bundles, and registers the primary system.
     */
    public static Framework start(File workspace, boolean console, File... bundles) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString());
        config.put(Constants.FRAMEWORK_STORAGE, new File(workspace, ".osgi").getAbsolutePath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, API_PACKAGES);
        if (console)
            config.put("osgi.console", "");
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();

        List<String> locations = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.endsWith(".jar"))
                continue;
            Manifest manifest;
            try (JarFile jar = new JarFile(entry)) {
                manifest = jar.getManifest();
            }
            String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
            if (name == null || name.startsWith("org.eclipse.osgi;"))
                continue;
            if (console || !(name.startsWith("org.apache.felix.gogo") || name.startsWith("org.eclipse.equinox.console")))
                locations.add(entry);
        }
        for (File bundle : bundles)
            locations.add(bundle.getPath());
        List<Bundle> installed = new ArrayList<>();
        for (String location : locations)
            installed.add(context.installBundle(new File(location).toURI().toString()));
        for (Bundle bundle : installed)
            bundle.start();

        Dictionary system = new Hashtable();
        system.put("system.id", MonitoredSystemTracker.PRIMARY_SYSTEM_ID);
        system.put("system.os", context.getProperty("osgi.os"));
        for (IMonitoredSystemFilter filter : services(context, IMonitoredSystemFilter.class))
            system = filter.filterSystem(system, false);
        System.out.println("Primary system: " + system);
        context.registerService(IMonitoredSystem.class.getName(), new IMonitoredSystem() {}, system);
        return framework;
    }

    /** Runs the command on each IApiProvider and answers their results. */
    public static List<Dictionary> api(BundleContext context, String command) throws Exception {
        List<Dictionary> results = new ArrayList<>();
        for (IApiProvider provider : services(context, IApiProvider.class))
            results.add(provider.executeCommand(command, new Hashtable(), null));
        return results;
    }

    /** Collects the primary system's hardware inventory from each IInventoryProvider. */
    public static List<Inventory> inventory(BundleContext context) throws Exception {
        ServiceReference system = new MonitoredSystemTracker(context).getPrimarySystemReference();
        List<Inventory> results = new ArrayList<>();
        for (IInventoryProvider provider : services(context, IInventoryProvider.class)) {
            Map parameters = new HashMap();
            provider.startService(system, HARDWARE_INVENTORY, parameters);
            try {
                results.add(provider.collectInventory(system, HARDWARE_INVENTORY, parameters));
            } finally {
                provider.stopService(system, HARDWARE_INVENTORY, parameters);
            }
        }
        return results;
    }

    /** Collects the primary system's extended error data from each IExtendedErrorDataProvider. */
    public static List<ExtendedErrorData> eed(BundleContext context) throws Exception {
        List<ExtendedErrorData> results = new ArrayList<>();
        for (IExtendedErrorDataProvider provider : services(context, IExtendedErrorDataProvider.class))
            results.add(provider.collectExtendedErrorData(MonitoredSystemTracker.PRIMARY_SYSTEM_ID, new HashMap()));
        return results;
    }

    /** The services registered under the type. */
    public static <T> List<T> services(BundleContext context, Class<T> type) throws Exception {
        List<T> services = new ArrayList<>();
        for (ServiceReference<T> reference : context.getServiceReferences(type, null))
            services.add(context.getService(reference));
        return services;
    }
}

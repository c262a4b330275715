/*
 * Runs the bundle from the jar named by bundle.jar inside an embedded Equinox started through
 * Host.start, and checks what it registers and what its services, console command and filter do.
 * Each test writes shell scripts under dsa/ in a fresh workspace, dmi files giving vendor, product
 * name and serial, and an os-release file named through the esa.os.release system property. Every
 * script run appends its name and DSA_INCLUDE to ran.log, so tests read that file to tell whether,
 * which and how the collector ran. start() comes after collector() and release(), since the bundle
 * acts on them when it starts, and tearDown stops the framework after each test.
 */
package com.ibm.esa.impl.dsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.esa.apiservice.IApiProvider;
import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.host.Host;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.monitor.IMonitoredSystemFilter;
import com.ibm.esa.monitor.utils.MonitoredSystemTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.GZIPInputStream;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Runs the bundle as the host stand-in does: real Equinox, the bundle jar, the collector
 * stand-in in a temporary workspace, DMI facts from a folder the test writes.
 */
public class DsaBundleTest {

    /**
     * Path of the jar under test. When the property is unset, new File(null) in start() throws
     * NullPointerException.
     */
    private static final String BUNDLE = System.getProperty("bundle.jar");
    /**
     * These are the simple names of all services registered after a full start, in alphabetical
     * order because registered() sorts them.
     */
    private static final String PROVIDERS =
        "[CommandProvider, IApiProvider, IExtendedErrorDataProvider, IInventoryProvider, IMonitoredSystemFilter]";
    /**
     * Collector path for rhel 4, used where a second executable must sit beside DEFAULT.
     */
    private static final String RHEL4 = "linux/ibm_utl_dsa_212p_rhel4_i386.bin";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File workspace;
    private File dmi;
    private Framework framework;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own workspace and dmi folder. The default facts are the vendor,
        // product name and serial that later assertions derive model and serial from.
        workspace = folder.newFolder("workspace");
        dmi = folder.newFolder("dmi");
        dmi("sys_vendor", "IBM");
        dmi("product_name", "Server -[7979AC1]-");
        dmi("product_serial", "KQ1234X");
        // release also sets the JVM-wide property esa.os.release, so a test needing another
        // distribution calls release again.
        release("rhel", "4.8");
    }

    @After
    public void tearDown() throws Exception {
        // framework is null when a test failed before starting one. waitForStop(0) waits with no
        // time limit, so the bundle has fully stopped before the next start or the folder cleanup.
        if (framework != null) {
            framework.stop();
            framework.waitForStop(0);
        }
    }

    // --- start, stop, the API command and the console command

    @Test
    public void startRegistersTheServicesAndStopRemovesThem() throws Exception {
        collector("DEFAULT", null);
        BundleContext context = start();
        assertEquals(PROVIDERS, registered(context));

        // the bundle releases each of its services itself, in the order of Activator.stop
        List<String> unregistered = new ArrayList<>();
        Bundle bundle = dsaBundle(context);
        // The listener keeps only events for this bundle's own references that arrive while it is
        // STOPPING, in arrival order. That is why the expected list below is unsorted, unlike
        // registered().
        context.addServiceListener(event -> {
            if (event.getType() == ServiceEvent.UNREGISTERING && event.getServiceReference().getBundle() == bundle
                && bundle.getState() == Bundle.STOPPING)
                unregistered.add(type(event.getServiceReference()));
        });
        bundle.stop();
        // After stop the bundle has no registered services, and the null check in registered()
        // turns that into "[]".
        assertEquals("[]", registered(context));
        assertEquals("[CommandProvider, IInventoryProvider, IExtendedErrorDataProvider, IMonitoredSystemFilter, IApiProvider]",
            unregistered.toString());
    }

    @Test
    public void startedCollectorOffersTheApiCommand() throws Exception {
        collector("DEFAULT", null);
        BundleContext context = start();
        ServiceReference<IApiProvider> api = context.getServiceReferences(IApiProvider.class, null).iterator().next();
        // Host.api calls the command with an empty argument table and a null language.
        assertEquals("dsa.register.cmd", api.getProperty("api.supported.commands"));
        assertEquals("[{dsa.register.cmd=true}]", Host.api(context, "dsa.register.cmd").toString());
        assertEquals(PROVIDERS, registered(context));
        // Any other command answers one entry keyed "illeagle command" with value false, spelled
        // exactly as the bundle returns it.
        assertEquals("[{illeagle command=false}]", Host.api(context, "dsa.unknown.cmd").toString());
        // Switching the release file to debian 12 after start flips the answer to false, so the
        // answer follows the distribution at call time, not at start.
        release("debian", "12");
        assertEquals("[{dsa.register.cmd=false}]", Host.api(context, "dsa.register.cmd").toString());
    }

    @Test
    public void initPicksTheExecutableForTheDistribution() throws Exception {
        String refused = "[CommandProvider]";
        // Each row gives a distribution id, a version, a collector path and the expected services.
        // In the last two rows only an executable for another release exists, and the bundle then
        // registers just CommandProvider and never runs a collector.
        String[][] cases = {
            {"rhel", "3", "linux/ibm_utl_dsa_212p_rhel3_i386.bin", PROVIDERS},
            {"rhel", "4", "linux/ibm_utl_dsa_212p_rhel4_i386.bin", PROVIDERS},
            {"sles", "9", "linux/ibm_utl_dsa_212p_sles9_i386.bin", PROVIDERS},
            {"sles", "10", "linux/ibm_utl_dsa_212p_sles10_i386.bin", PROVIDERS},
            {"rhel", "4", "linux/ibm_utl_dsa_212p_rhel3_i386.bin", refused},
            {"sles", "10", "linux/ibm_utl_dsa_212p_sles9_i386.bin", refused},
        };
        for (String[] c : cases) {
            // tearDown stops the previous framework. A new workspace keeps earlier rows' scripts
            // and ran.log out of this one.
            tearDown();
            workspace = folder.newFolder();
            release(c[0], c[1]);
            collector(c[2], null);
            BundleContext context = start();
            // c[3] == PROVIDERS compares references, which works because every row uses these same
            // constant objects. ran.log exists exactly when a collector ran at start.
            assertEquals(String.join(" ", c), c[3], registered(context));
            assertEquals(c[3] == PROVIDERS, ranLog().exists());
        }

        // DEFAULT_DSA wins over the workspace path
        tearDown();
        workspace = folder.newFolder();
        // Both scripts exist here: the rhel4 one would exit 3, while dsa.properties names DEFAULT.
        // The log starting with "DEFAULT " shows which one ran.
        collector(RHEL4, "exit 3");
        collector("DEFAULT", null);
        start();
        assertTrue(Files.readString(ranLog().toPath()).startsWith("DEFAULT "));
    }

    @Test
    public void noInventoryProviderAndNoCollectionBesideCisa() throws Exception {
        collector("DEFAULT", null);
        // An empty jar whose manifest carries the symbolic name com.ibm.esa.cisa is enough to
        // install and start as a bundle.
        File cisa = folder.newFile("cisa.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "com.ibm.esa.cisa");
        new JarOutputStream(new FileOutputStream(cisa), manifest).close();
        // Host.start installs all jars, then starts them in list order, so cisa is already active
        // when the bundle under test starts.
        framework = Host.start(workspace, false, cisa, new File(BUNDLE));
        BundleContext context = framework.getBundleContext();

        assertEquals("[CommandProvider, IApiProvider, IExtendedErrorDataProvider, IMonitoredSystemFilter]", registered(context));
        assertNull(primarySystem(context).getProperty("system.serial"));
        assertFalse(ranLog().exists());
    }

    @Test
    public void dsacollectWritesTheOutputFile() throws Exception {
        collector("DEFAULT", null);
        BundleContext context = start();
        // The console provider is picked by its service.vendor property among any CommandProviders
        // in the framework.
        CommandProvider console = context.getService(
            context.getServiceReferences(CommandProvider.class, "(service.vendor=IBM)").iterator().next());
        assertTrue(console.getHelp().contains("\tdsacollect - perform DSA collection"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped only for the call and restored in finally, so a failing command
        // cannot leave later output going into the buffer.
        System.setOut(new PrintStream(out, true));
        try {
            // The command is reached by reflection with a null interpreter, which shows it runs
            // without using its argument.
            console.getClass().getMethod("_dsacollect", CommandInterpreter.class)
                .invoke(console, (Object) null);
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString().trim();
        // The printed path is the workspace plus model, serial and a suffix, with the model taken
        // from between "-[" and "]-" in product_name.
        assertTrue(printed, printed.startsWith("Output written to " + workspace.getAbsolutePath() + "/7979AC1_KQ1234X_"));
        assertTrue(new File(printed.substring("Output written to ".length())).isFile());
    }

    // --- collection jobs

    @Test
    public void primarySystemGetsThePlatformInfo() throws Exception {
        collector("DEFAULT", null);
        BundleContext context = start();
        // For product_name "Server -[7979AC1]-", the model is "7979AC1". Its first four characters
        // "7979" give the machine type and the rest, "AC1", the machine model.
        ServiceReference system = primarySystem(context);
        assertEquals("7979AC1", system.getProperty("system.model"));
        assertEquals("7979", system.getProperty("system.ibm.machine.type"));
        assertEquals("AC1", system.getProperty("system.ibm.machine.model"));
        assertEquals("KQ1234X", system.getProperty("system.serial"));
        assertEquals("IBM", system.getProperty("system.manufacturer"));
        assertNotNull(system.getProperty("system.name"));
        assertEquals("LINUX", system.getProperty("system.os.name"));
        assertEquals(System.getProperty("os.version"), system.getProperty("system.os.version"));
        // Platform info comes from one run with DSA_INCLUDE set to libsystem,libinstalledapps, and
        // that run leaves no .xml.gz file in the workspace.
        assertEquals(0, workspace.list((dir, name) -> name.endsWith(".xml.gz")).length);
        assertEquals("DEFAULT libsystem,libinstalledapps", Files.readString(ranLog().toPath()).trim());
    }

    @Test
    public void filterRules() throws Exception {
        collector("DEFAULT", null);
        IMonitoredSystemFilter filter = Host.services(start(), IMonitoredSystemFilter.class).get(0);

        // With another vendor, the filter copies product_name as the model and still adds the
        // serial, but sets no machine type.
        dmi("sys_vendor", "Example Corp");
        dmi("product_name", "Rack Server 9");
        Dictionary other = filter.filterSystem(primary(), false);
        assertEquals("Rack Server 9", other.get("system.model"));
        assertNull(other.get("system.ibm.machine.type"));
        assertEquals("KQ1234X", other.get("system.serial"));

        dmi("sys_vendor", "IBM");
        // A product name without the "-[...]-" brackets comes back equal to the input, with
        // nothing added.
        dmi("product_name", "Server 7979AC1");
        assertEquals(primary(), filter.filterSystem(primary(), false));
        dmi("product_name", "Server -[7979AC1]-");
        // Each fact in turn is renamed away and then restored. With any one of them missing, the
        // filter answers the input unchanged.
        for (String fact : new String[] {"product_serial", "sys_vendor", "product_name"}) {
            File file = new File(dmi, fact);
            File kept = new File(dmi, fact + ".kept");
            assertTrue(file.renameTo(kept));
            assertEquals(fact, primary(), filter.filterSystem(primary(), false));
            assertTrue(kept.renameTo(file));
        }

        // Deleting ran.log first lets the check below show that filtering a system other than
        // PrimarySystem runs no collector and leaves only the two given properties.
        assertTrue(ranLog().delete());
        Dictionary another = primary();
        another.put("system.id", "OtherSystem");
        assertEquals("{system.os=linux, system.id=OtherSystem}", filter.filterSystem(another, false).toString());
        assertFalse(ranLog().exists());
    }

    @Test
    public void inventoryHoldsTheFullCollection() throws Exception {
        collector("DEFAULT", null);
        // Host.inventory starts, collects from and stops each provider for the primary system. The
        // single gzipped file holds an IBMSG_TimeZone instance, which the platform-only run does
        // not write.
        List<Inventory> inventories = Host.inventory(start());
        assertEquals(1, inventories.size());
        Inventory inventory = inventories.get(0);
        assertEquals("PrimarySystem", inventory.getSystemId());
        assertEquals("com.ibm.esa.dsa.Inventory", inventory.getProviderId());
        assertEquals("data/ibm.director.xseries.inventory.hardware_full", inventory.getType());
        assertNotNull(inventory.getCollectionDate());
        assertEquals(1, inventory.getData().length);
        assertTrue(gunzip(inventory.getData()[0]).contains("<INSTANCE CLASSNAME=\"IBMSG_TimeZone\">"));
    }

    @Test
    public void extendedErrorDataTakesTheSerialFromThePrimarySystem() throws Exception {
        collector("DEFAULT", null);
        BundleContext context = start();
        assertEquals("KQ1234X", primarySystem(context).getProperty("system.serial"));
        // The serial is removed after start, so the file name below must take the serial from the
        // registered primary system, not from dmi.
        assertTrue(new File(dmi, "product_serial").delete());

        long start = System.currentTimeMillis();
        List<ExtendedErrorData> data = Host.eed(context);
        // The call is expected to take at least 5 * 60 * 1000 ms, five minutes, so this test runs
        // for at least that long.
        assertTrue(System.currentTimeMillis() - start >= 5 * 60 * 1000);
        assertEquals(1, data.size());
        ExtendedErrorData eed = data.get(0);
        assertEquals("PrimarySystem", eed.getSystemId());
        assertEquals("com.ibm.esa.dsa.EED", eed.getProviderId());
        assertEquals("data/ibm.xseries.hwproblem", eed.getType());
        // The expected name is model, serial, an 8-digit group and a 6-digit group, then .xml.gz.
        assertTrue(eed.getData().getName(), eed.getData().getName().matches("7979AC1_KQ1234X_\\d{8}-\\d{6}\\.xml\\.gz"));
        assertTrue(eed.getData().isFile());
        assertEquals(0, workspace.list((dir, name) -> name.contains("Unknown")).length);
    }

    @Test
    public void collectionFailures() throws Exception {
        // A collector that exits 3 writes nothing. Both calls then fail with NullPointerException,
        // and the eed message names the system id.
        collector("DEFAULT", "exit 3");
        BundleContext context = start();
        assertEquals("DSA collection returned no data",
            assertThrows(NullPointerException.class, () -> Host.inventory(context)).getMessage());
        assertEquals("DSA collection returned no extended error data for system PrimarySystem",
            assertThrows(NullPointerException.class, () -> Host.eed(context)).getMessage());

        // Deleting the DEFAULT script while dsa.properties still names it turns both failures into
        // FileNotFoundException.
        assertTrue(new File(workspace, "dsa/DEFAULT").delete());
        assertThrows(FileNotFoundException.class, () -> Host.inventory(context));
        assertThrows(FileNotFoundException.class, () -> Host.eed(context));
    }

    // --- helpers

    private BundleContext start() throws Exception {
        // false leaves out the console bundles. framework is kept so tearDown can stop it.
        framework = Host.start(workspace, false, new File(BUNDLE));
        return framework.getBundleContext();
    }

    /**
     * Answers null when no bundle has that symbolic name.
     */
    private static Bundle dsaBundle(BundleContext context) {
        for (Bundle bundle : context.getBundles()) {
            if ("com.ibm.esa.dsa".equals(bundle.getSymbolicName()))
                return bundle;
        }
        return null;
    }

    /** The types of the services the bundle registered, in order. */
    private static String registered(BundleContext context) {
        List<String> names = new ArrayList<>();
        // getRegisteredServices answers null when nothing is registered, which the loop condition
        // allows for.
        ServiceReference[] references = dsaBundle(context).getRegisteredServices();
        for (int i = 0; references != null && i < references.length; i++)
            names.add(type(references[i]));
        // Sorting makes the result independent of registration order, so it can be compared with
        // PROVIDERS as a string.
        Collections.sort(names);
        return names.toString();
    }

    private static String type(ServiceReference reference) {
        // objectClass holds the names a service was registered under. Only the first is used, cut
        // to its simple name, e.g. com.ibm.esa.apiservice.IApiProvider gives IApiProvider.
        String type = ((String[]) reference.getProperty("objectClass"))[0];
        return type.substring(type.lastIndexOf('.') + 1);
    }

    private static ServiceReference primarySystem(BundleContext context) throws Exception {
        // Answers the IMonitoredSystem that Host.start registered with the properties the filters
        // produced.
        return new MonitoredSystemTracker(context).getPrimarySystemReference();
    }

    private static Dictionary primary() {
        // These are the two properties Host.start passes to the filters, with system.os fixed to
        // linux. Hashtable equality compares contents, which the filter assertions rely on.
        Hashtable system = new Hashtable();
        system.put("system.id", "PrimarySystem");
        system.put("system.os", "linux");
        return system;
    }

    /**
     * Puts a collector into the workspace, under DEFAULT_DSA ("DEFAULT") or the path: the
     * collector stand-in run on the test's DMI folder, or the body given. Each run is logged
     * with the collector's name and DSA_INCLUDE.
     */
    private void collector(String path, String body) throws Exception {
        // Scripts go under workspace/dsa. Paths such as linux/... get their parent folders
        // created, and only "DEFAULT" also gets a dsa.properties naming it as DEFAULT_DSA.
        File dsa = new File(workspace, "dsa");
        File exec = new File(dsa, path);
        exec.getParentFile().mkdirs();
        if (path.equals("DEFAULT"))
            Files.writeString(new File(dsa, "dsa.properties").toPath(), "DEFAULT_DSA=DEFAULT\n");
        // With no body, the script execs stubs/dsa-collector.sh, resolved against the working
        // directory, with DSA_DMI_DIR set to the dmi folder and its own arguments passed on.
        String run = body != null ? body
            : "DSA_DMI_DIR=" + dmi + " exec " + new File("stubs/dsa-collector.sh").getAbsolutePath() + " \"$@\"";
        // The echo appends the path and DSA_INCLUDE to ran.log before the run, e.g. "DEFAULT
        // libsystem,libinstalledapps". ${DSA_INCLUDE-} writes nothing when the variable is unset.
        Files.writeString(exec.toPath(),
            "#!/bin/bash\necho \"" + path + " ${DSA_INCLUDE-}\" >> " + ranLog() + "\n" + run + "\n");
    }

    private File ranLog() {
        return new File(workspace, "ran.log");
    }

    private void dmi(String fact, String value) throws Exception {
        // Each fact is a file named after it, holding the value and a newline. Rewriting one
        // mid-test changes what the next filter call sees.
        Files.writeString(new File(dmi, fact).toPath(), value + "\n");
    }

    private void release(String id, String version) throws Exception {
        File release = new File(folder.getRoot(), "os-release");
        // Writes lines such as ID=rhel and VERSION_ID="4.8". The file sits in the folder root, so
        // each call overwrites the previous one.
        Files.writeString(release.toPath(), "ID=" + id + "\nVERSION_ID=\"" + version + "\"\n");
        System.setProperty("esa.os.release", release.getPath());
    }

    private static String gunzip(File file) throws Exception {
        // Reads the whole decompressed file into memory as one string, used only for a substring
        // search.
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
            return new String(in.readAllBytes());
        }
    }
}

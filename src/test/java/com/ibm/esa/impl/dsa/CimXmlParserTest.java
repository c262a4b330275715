/*
 * Checks the CIM XML parser against one small document. The document holds a class with
 * qualifiers, a property and a method, and an instance with two string properties. Each test
 * writes the document to a temporary file, gives the parser a Recorder and calls load, after which
 * the Recorder's lists hold every class and instance the parser passed on. The first test runs one
 * set of assertions over a plain copy and a gzipped copy. The second test drops one Values entry
 * to see how createMap pairs arrays of unequal length.
 */
package com.ibm.esa.impl.dsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CimXmlParserTest {

    /**
     * OSType carries the ValueMap array {1, 36} and the Values array {Other, LINUX}, which
     * createMap pairs by position. ProductName holds an escaped ampersand that must come back
     * unescaped.
     */
    private static final String DOCUMENT = "<?xml version=\"1.0\"?>\n"
        + "<CIM CIMVERSION=\"2.0\"><DECLARATION><DECLGROUP><VALUE.OBJECT>"
        + "<CLASS NAME=\"IBMSG_OperatingSystem\"><QUALIFIER NAME=\"Description\"><VALUE>OS</VALUE></QUALIFIER>"
        + "<PROPERTY NAME=\"OSType\" TYPE=\"uint16\">"
        + "<QUALIFIER NAME=\"ValueMap\"><VALUE.ARRAY><VALUE>1</VALUE><VALUE>36</VALUE></VALUE.ARRAY></QUALIFIER>"
        + "<QUALIFIER NAME=\"Values\"><VALUE.ARRAY><VALUE>Other</VALUE><VALUE>LINUX</VALUE></VALUE.ARRAY></QUALIFIER>"
        + "</PROPERTY><METHOD NAME=\"Reboot\"><QUALIFIER NAME=\"Description\"><VALUE>Reboots</VALUE></QUALIFIER>"
        + "<PARAMETER NAME=\"Delay\"><QUALIFIER NAME=\"Units\"><VALUE>Seconds</VALUE></QUALIFIER></PARAMETER>"
        + "</METHOD></CLASS></VALUE.OBJECT><VALUE.OBJECT>"
        + "<INSTANCE CLASSNAME=\"IBMSG_ComputerSystem\">"
        + "<PROPERTY NAME=\"SerialNumber\" TYPE=\"string\"><VALUE>KQ1234X</VALUE></PROPERTY>"
        + "<PROPERTY NAME=\"ProductName\" TYPE=\"string\"><VALUE>Server -[7979AC1]- &amp; more</VALUE></PROPERTY>"
        + "</INSTANCE></VALUE.OBJECT></DECLGROUP></DECLARATION></CIM>\n";

    /**
     * TemporaryFolder makes a fresh folder before each test and deletes it afterwards, so the
     * written files never outlive a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what the parser hands over. */
    private static class Recorder implements CimXmlParser.ElementHandler {
        /**
         * Callbacks append in arrival order, so index 0 is the first class or instance reported.
         * The size-1 assertions also show that nothing is reported twice.
         */
        final List<CimXmlParser.ClassElement> classes = new ArrayList<>();
        final List<CimXmlParser.InstanceElement> instances = new ArrayList<>();

        public void handleClass(CimXmlParser.ClassElement clazz) {
            classes.add(clazz);
        }

        public void handleInstance(CimXmlParser.InstanceElement instance) {
            instances.add(instance);
        }
    }

    @Test
    public void parsesClassesAndInstancesPlainAndGzipped() throws Exception {
        File plain = folder.newFile("plain.xml");
        File gzipped = folder.newFile("gzipped.xml.gz");
        // write closes each stream. For the gzip stream, closing writes the trailer, and without
        // it the gzipped copy could not be read back in full.
        write(new FileOutputStream(plain));
        write(new GZIPOutputStream(new FileOutputStream(gzipped)));

        // Each pass uses a new Recorder, so results from the plain pass cannot leak into the
        // gzipped one.
        for (boolean gzip : new boolean[] {false, true}) {
            Recorder recorder = new Recorder();
            CimXmlParser parser = new CimXmlParser(gzip ? gzipped : plain);
            parser.setHandler(recorder);
            // The gzipped file goes through load(true) and the plain one through the no-argument
            // load, so both entry points are exercised.
            if (gzip)
                parser.load(true);
            else
                parser.load();

            assertEquals(1, recorder.classes.size());
            CimXmlParser.ClassElement clazz = recorder.classes.get(0);
            assertEquals("IBMSG_OperatingSystem", clazz.getName());
            // The class has only its own Description qualifier; the qualifiers on OSType, on
            // Reboot and on its Delay parameter must not be counted here.
            assertEquals(1, clazz.getQualifiers().length);
            assertEquals("OS", clazz.getQualifier("Description").getValue());
            CimXmlParser.PropertyElement osType = clazz.getProperty("OSType");
            // Pairing by position gives element 0 as "1" -> "Other" and element 1 as "36" ->
            // "LINUX".
            Map map = CimXmlParser.createMap(osType.getQualifier("ValueMap"), osType.getQualifier("Values"));
            assertEquals(2, map.size());
            assertEquals("Other", map.get("1"));
            assertEquals("LINUX", map.get("36"));

            assertEquals(1, recorder.instances.size());
            CimXmlParser.InstanceElement instance = recorder.instances.get(0);
            assertEquals("IBMSG_ComputerSystem", instance.getClassname());
            assertEquals("KQ1234X", instance.getProperty("SerialNumber").getValue());
            // The file holds "&amp;" where this expects "&", so the parser must hand back decoded
            // character data.
            assertEquals("Server -[7979AC1]- & more", instance.getProperty("ProductName").getValue());
            // A property the instance lacks answers null rather than throwing.
            assertNull(instance.getProperty("Manufacturer"));
        }
    }

    @Test
    public void createMapPairsUpToTheShorterArray() throws Exception {
        Recorder recorder = new Recorder();
        File file = folder.newFile("short.xml");
        try (OutputStream out = new FileOutputStream(file)) {
            // Removing the LINUX entry leaves ValueMap {1, 36} against Values {Other}. The map
            // then holds only "1" -> "Other", the length of the shorter array.
            out.write(DOCUMENT.replace("<VALUE>LINUX</VALUE>", "").getBytes(StandardCharsets.UTF_8));
        }
        CimXmlParser parser = new CimXmlParser(file);
        parser.setHandler(recorder);
        parser.load();
        CimXmlParser.PropertyElement osType = recorder.classes.get(0).getProperty("OSType");
        Map map = CimXmlParser.createMap(osType.getQualifier("ValueMap"), osType.getQualifier("Values"));
        assertEquals(1, map.size());
        // With a null ValueMap, createMap answers an empty map instead of failing.
        assertEquals(0, CimXmlParser.createMap(null, osType.getQualifier("Values")).size());
    }

    /**
     * Takes ownership of the stream and closes it, so callers can pass a freshly built stream
     * inline.
     */
    private static void write(OutputStream out) throws Exception {
        try (out) {
            out.write(DOCUMENT.getBytes(StandardCharsets.UTF_8));
        }
    }
}

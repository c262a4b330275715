/*
 * Parses a CIM-XML file with SAX, optionally gunzipping it first, and reports every closed CLASS
 * and INSTANCE element to a caller-supplied ElementHandler. Parsing runs through a chain of nested
 * handlers that all share one XMLReader: when an element opens, the current handler may build a
 * child handler for it and install that child as the reader's content handler. When the child sees
 * its own closing tag it hands control back to its parent and passes itself to the parent's
 * endChild, which is how values, qualifiers and properties are collected upward. The handlers are
 * inner classes and read this parser's callback field when a CLASS or INSTANCE closes, so
 * setHandler has to be called before load for events to be delivered. The finished handler objects
 * themselves serve as the ClassElement, InstanceElement, PropertyElement and QualifierElement
 * views passed to the caller.
 */
package com.ibm.esa.impl.dsa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** This class is a helper class for SAX-parsing
 *  of CIM-XML files.
 */
public class CimXmlParser {
    private static final String COPYRIGHT = "(C) Copyright Example Vendor 2006.";
    
    // Member variables
    private File file;
    /**
     * Receiver of finished CLASS and INSTANCE elements; it is read inside the handlers' done()
     * during parsing, and when it is null elements are still parsed but nothing is reported.
     */
    private ElementHandler callback;

    // ============= PUBLIC API ================
    
    /** Constructor.
     */
    public CimXmlParser(File file) { 
        this.file = file;
    }
    
    /** Set the callback object to be notified
     *  about specific parser events.
     */
    public void setHandler(ElementHandler handler) {
        this.callback = handler;
    }
    
    /** Parse the XML file. Call back to the
     *  handler object to notify about important events
     */
    public void load() throws Exception {
        // Reads the file as plain, uncompressed XML.
        load(false);
    }
    
    /** Parse the XML file. Call back to the
     *  handler object to notify about important events
     */
    public void load(boolean gzipped) throws Exception {
        // Both streams are declared outside the try so the finally block can close whichever were
        // actually opened; if the gzip header check throws, gzis stays null and only fis is
        // closed.
        FileInputStream fis = null;
        GZIPInputStream gzis = null;
        try {
            // Note: explicitly set system id so that
            // relative path entity resolution works.
            fis = new FileInputStream(file);
            InputSource source = null;
            if (gzipped) {
                // The gzip stream wraps the file stream, so the parser sees decompressed bytes
                // while fis still owns the file handle.
                gzis = new GZIPInputStream(fis);
                source = new InputSource(gzis);
            }
            else {
                source = new InputSource(fis);
            }
            source.setSystemId(getSystemId(file));
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // DTD validation is off, so the document is only checked for well-formedness and the
            // DocumentHandler chain receives whatever element structure the file contains.
            factory.setValidating(false);
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // The root handler has no parent; it only waits for the top-level CIM element and
            // delegates everything beneath it.
            DocumentHandler root = new DocumentHandler(reader,null);
            reader.setContentHandler(root);
            // Parsing is synchronous: every handleClass and handleInstance callback happens inside
            // this call, and a SAXException from malformed input propagates out of load after the
            // finally block runs.
            reader.parse(source);
        }
        finally {
            // Close failures are swallowed so that an exception from parsing, if any, is the one
            // that reaches the caller.
            if (gzis != null) {
                try { gzis.close(); } catch (IOException ioe) {}
            }
            if (fis != null) {
                try { fis.close(); } catch (IOException ioe) {}
            }
        }
    }
    
    // ========== PUBLIC API (interfaces) ==========================
    
    /** This interface is used to report
     *  parsing events to the caller.
     */ 
    public interface ElementHandler {
        /** Called to handle a parsed class definition.
         */
        public void handleClass(ClassElement clazz);
        /** Called to handle a parsed instance.
         */
        public void handleInstance(InstanceElement instance);
    }
    
    /** Interface to access a CIM qualifier.
     */
    public interface QualifierElement {
        /** Name of the qualifier.
         */
        public String getName();
        /** Type of the qualifier.
         */
        public String getType();
        /** Simple (single) string value of the qualifier.
         */
        public String getValue();
        /** Set of string values for qualifier.
         */
        public String[] getValues();        
    }
    
    /** Interface to access a CIM qualified element.
     */
    public interface QualifiedElement {
        /** Get a qualifier by name.
         */
        public QualifierElement getQualifier(String name);
        /** Get an array of all qualifiers.
         */
        public QualifierElement[] getQualifiers();
    }
    
    /** Interface to access a CIM property.
     */
    public interface PropertyElement extends QualifiedElement {
        /** Name of the property.
         */
        public String getName();
        /** Type of the property.
         */
        public String getType();
        /** Simple (single) string value of the property.
         */
        public String getValue();
        /** Set of string values for property.
         */
        public String[] getValues();          
    }
    
    /** Interface to access a CIM class definition.
     */
    public interface ClassElement extends QualifiedElement {
        /** Name of the class.
         */
        public String getName();
        /** Super class of this class.
         */
        public String getSuperClass();
        /** Get a property definition by name.
         */
        public PropertyElement getProperty(String name);
        /** Get an array of all property definitions.
         */
        public PropertyElement[] getProperties();
    }
    
    /** Interface to access a CIM instance.
     */
    public interface InstanceElement extends QualifiedElement {
        /** Name of the instance class.
         */
        public String getClassname();
        /** Get a property by name.
         */
        public PropertyElement getProperty(String name);
        /** Get an array of all properties.
         */
        public PropertyElement[] getProperties();
    }
    
    /** Helper method for CIM qualifier elements.
     *  This can be used by the caller to deal with qualifiers
     *  of type ValueMap and Values.
     */
    public static Map createMap(QualifierElement keys, QualifierElement values) {
        // Always returns a fresh map, never null; it stays empty when either qualifier is missing
        // or has no values.
        Map m = new HashMap();
        if (keys != null && values != null) {
            String[] keyar = keys.getValues();
            String[] valar = values.getValues();
            // getValues of the handlers in this file returns an empty array rather than null, but
            // the check keeps other QualifierElement implementations from causing a
            // NullPointerException.
            if (keyar == null || valar == null) {
                return m;
            }
            // Keys and values are paired by position and the longer array is cut off; e.g. keys
            // {"0","1","2"} with values {"A","B"} gives {0=A, 1=B}. A repeated key keeps the value
            // from its last position.
            int sz = Math.min(keyar.length, valar.length);
            for (int i=0;i<sz;i++) {
                m.put(keyar[i], valar[i]);
            }
        }
        return m;
    }

    // ===================== PRIVATE HELPER METHODS ===========================
    
    /** Build a file: URI from the absolute path of the
     *  XML file and escape all anchors (#) in it, so that
     *  they are not taken as fragment separators.
     */
    private static String getSystemId(File file) {
        // Backslashes are turned into slashes so a Windows path forms a usable file: URI, e.g.
        // C:\a#b\x.xml becomes file:C:/a#b/x.xml before the escaping below.
        String uri = "file:" + file.getAbsolutePath().replace('\\','/');
        int index = uri.indexOf('#');
        // Each pass replaces the first remaining '#' with %23, so the loop ends once none is left;
        // the example above ends as file:C:/a%23b/x.xml.
        while (index != -1) {
            uri = uri.substring(0,index)+"%23"+uri.substring(index+1);
            index = uri.indexOf('#');
        }
        return uri;
    }
   
    // Main method to test the parser...
    public static void main(String[] args) {
        // Runs the parser over three fixed test files with a printing Callback; an exception for
        // one file is printed and the loop continues with the next.
        File[] f = new File[3]; 
        f[0] = new File("C:\\IBM_Support\\SuSE X300\\test.xml");
        f[1] = new File("C:\\IBM_Support\\Win32 T42\\test.xml");
        f[2] = new File("C:\\IBM_Support\\Win32 Vaio\\test.xml");
        for (int i=0;i<f.length;i++) {        
            System.out.println("\n---------------------------- "+f[i]+" --------------------------");
            CimXmlParser helper = new CimXmlParser(f[i]);
            helper.setHandler(new Callback());
            try {
                helper.load();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the property's first value, translated through the display map when one is given; a
     * value with no entry in the map comes back as null rather than as the raw value.
     */
    private static String getValue(PropertyElement property, Map display) {
        if (property == null) return null;
        String value = property.getValue();
        if (display != null && value != null) {
            return (String)display.get(value);
        }
        return value;
    }
    
    /**
     * Demonstration handler: it builds value-to-text maps from a class definition and uses them to
     * print readable values for matching instances.
     */
    private static class Callback implements ElementHandler {
        /**
         * These maps start empty, so if the matching class definition has not been handled before
         * an instance arrives, the translated OSType and OSSubType print as null.
         */
        private Map osTypeMap = new HashMap();
        private Map osSubTypeMap = new HashMap();
        public void handleClass(ClassElement clazz) {
            String name = clazz.getName();
            // The ValueMap and Values qualifiers of a property hold parallel arrays; createMap
            // turns them into a lookup from raw value to display text.
            if ("IBMSG_OperatingSystem".equals(name)) {
                PropertyElement p = clazz.getProperty("OSType");
                if (p != null) {
                    QualifierElement valueMap = p.getQualifier("ValueMap");
                    QualifierElement values = p.getQualifier("Values");
                    // A property without one of the two qualifiers yields an empty map, replacing
                    // any map built earlier.
                    osTypeMap = CimXmlParser.createMap(valueMap, values);
                }   
                p = clazz.getProperty("OSSubType");
                if (p != null) {
                    QualifierElement valueMap = p.getQualifier("ValueMap");
                    QualifierElement values = p.getQualifier("Values");
                    osSubTypeMap = CimXmlParser.createMap(valueMap, values);
                }
            }
        }
        public void handleInstance(InstanceElement instance) {
            String className = instance.getClassname();
            // Properties are printed through PropertyHandler.toString, so the output shows name,
            // type, values and qualifiers, or null when the instance lacks that property.
            if ("IBMSG_ComputerSystem".equals(className)) {
                System.out.println("SerialNumber ===>"+instance.getProperty("SerialNumber")+"<");
                System.out.println("Manufacturer ===>"+instance.getProperty("Manufacturer")+"<");
                System.out.println("Version ===>"+instance.getProperty("Version")+"<");
                System.out.println("ProductName ===>"+instance.getProperty("ProductName")+"<");
            }
            else if ("IBMSG_OperatingSystem".equals(className)) {
                System.out.println("ComputerName ===>"+instance.getProperty("Name")+"<");
                System.out.println("OS Vendor ===>"+instance.getProperty("ProductVendor")+"<");
                System.out.println("OSType ===>"+getValue(instance.getProperty("OSType"), osTypeMap)+"<");
                System.out.println("OSSubType ===>"+getValue(instance.getProperty("OSSubType"), osSubTypeMap)+"<");
                System.out.println("OS Version ===>"+instance.getProperty("Version")+"<");
                System.out.println("Build ID ===>"+instance.getProperty("BuildID")+"<");
                System.out.println("Kernel Name ===>"+instance.getProperty("KernelName")+"<");
                System.out.println("Kernel Release ===>"+instance.getProperty("KernelRelease")+"<");
            }
            else if ("IBMSG_TimeZone".equals(className)) {
                // Prints the whole instance through InstanceHandler.toString.
                System.out.println(instance);
            }
        }
    }

    /**
     * Base of the handler chain. Each instance is responsible for exactly one element: it is
     * created and installed when that element opens, and it counts any nested elements it keeps
     * for itself in handleCnt so it can tell its own closing tag from theirs.
     */
    private abstract class BaseHandler extends DefaultHandler {
        /** Times startElement is called w/o being able to call done().
         */
        protected int handleCnt = 0;
        /** The XML reader from the SAX parser.
         */
        protected XMLReader reader;
        /** The locator object from the SAX reader.
         */
        protected Locator locator;
        /** This handler's parent.
         */
        protected BaseHandler parent;
        
        /** Constructor for the root element.
         */
        protected BaseHandler(XMLReader reader, Locator locator) {
            // Used only for the root; parent stays null, so the root must never see more closing
            // tags than opening ones.
            this.reader = reader;
            this.locator = locator;
        }
        
        /** Constructor with parent.
         */
        protected BaseHandler(BaseHandler parent) {
            // Every child shares its parent's reader and locator, so the whole chain drives the
            // same XMLReader.
            this.parent = parent;
            reader = parent.reader;
            locator = parent.locator;
        }
        
        /** Handle the startElement event. This method needs to be overridden
         *  to handle XML element nesting. It calls beginChild to dispatch
         *  nested elements to another handler implementation.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The child handler does not receive a startElement for its own opening tag; it got
            // the attributes through init() inside beginChild instead.
            BaseHandler handler = beginChild(uri, localName, qName, attributes);
            // Returning this means the element is handled (or skipped) here, so the depth counter
            // rises to match its later closing tag.
            if (handler == this) {
                handleCnt++;
            }
            else if (handler != null) {
                // From now on all SAX events, including the child's own closing tag, go to the
                // child until it hands control back in endElement.
                reader.setContentHandler(handler);
            }
        }
        
        /** This method is called right after instantiation of a child handler.
         *  It is intended to pass the element's attributes for initialization.
         */
        protected void init(String uri, String localName, String qName, Attributes attributes) {
            // do nothing
        }
        
        /** This method is called when a specific sub-handler is done, i.e.
         *  the corresponding element in the DOM is closed.
         */
        protected void done(String uri, String localName, String qName) {
            // do nothing
        }
        
        /** The is called when a nested element is encountered by
         *  the SAX parser. Prepare to hand over the handling for
         *  the element. Base sub-handler classes have to parse
         *  attributes and and call init(). If a sub-handler is
         *  returned then the SAX parser will be setup to call
         *  this sub-handler until its done() callback is invoked.
         */
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) {
            // By default every nested element is kept by this handler and only counted, which
            // skips its whole subtree.
            return this;
        }
        
        /** Called when a child handler is processing an end element.
         *  You may use the same signature as the original SAX method
         *  endElement, but the handler instance is extra.
         */
        protected void endChild(BaseHandler handler, String uri, String localName, String qName) {
            // do nothing
        }
        
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Example: a PROPERTY handler starts at 0; an unknown nested tag raises it to 1 and
            // its close drops it back to 0, then the PROPERTY close drops it to -1 and ends this
            // handler.
            handleCnt--;
            if (handleCnt < 0) {
                // all done for this element.
                done(uri, localName, qName);
                // Control goes back to the parent before endChild so that the parent is the active
                // handler for the next event; the parent stores this handler as a finished result.
                reader.setContentHandler(parent);
                parent.endChild(this, uri, localName, qName);
            }
            else {
                // A nested element this handler kept for itself has closed; passing null tells
                // endChild that no child handler produced a result, and the subclasses ignore it
                // because of their instanceof checks.
                endChild(null,uri,localName,qName);
            }
        }
    }
    
    /** CIM document handler. No attributes, no textual content,
     *  just a parent for the CIM element.
     */
    private class DocumentHandler extends BaseHandler {
        /**
         * The locator is passed as null here and handed down unchanged to every child.
         */
        public DocumentHandler(XMLReader reader, Locator locator) {
            super(reader, locator);
        }
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) {
            // Elements other than CIM at this level are only counted, so anything outside a CIM
            // root is ignored.
            if (CIM.equals(qName)) {
                CimHandler cm = new CimHandler(this);
                cm.init(uri, localName, qName, attributes);
                return cm;
            }
            return this;
        }
    }
    
    /** CIM XML handler. No attributes, not textual contents,
     *  just a parent for other elements such as CLASS
     *  and INSTANCE.
     */
    private class CimHandler extends BaseHandler {
        public CimHandler(BaseHandler parent) {
            super(parent);
        }
        /**
         * CLASS and INSTANCE anywhere directly under CIM each get their own handler; other
         * elements, such as a DECLARATION wrapper, are counted and their contents skipped.
         */
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) { 
            if (INSTANCE.equals(qName)) {
                InstanceHandler ih = new InstanceHandler(this);
                ih.init(uri, localName, qName, attributes);
                return ih;
            }
            else if (CLASS.equals(qName)) {
                ClassHandler ch = new ClassHandler(this);
                ch.init(uri, localName, qName, attributes);
                return ch;
            }
            return this;
        }
    }
    
    /** QualifiedElement handler.
     */
    private abstract class QualifiedElementHandler extends BaseHandler implements QualifiedElement {
        /** Map of qualifier elements.
         */
        protected Map qualifiers = new HashMap();
        /**
         * Shared base for CLASS, INSTANCE and property handlers, which all collect QUALIFIER
         * children into one name-keyed map.
         */
        public QualifiedElementHandler(BaseHandler parent) {
            super(parent);
        }
        /**
         * Returns null when no qualifier of that name was seen.
         */
        public QualifierElement getQualifier(String name) {
            return (QualifierElement)qualifiers.get(name);
        }
        public QualifierElement[] getQualifiers() {
            Collection c = qualifiers.values();
            // The array order follows the HashMap and is not the document order.
            return (QualifierElement[])c.toArray(new QualifierElement[c.size()]);
        }
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) { 
            // Only direct children are this element's qualifiers; those nested in
            // other elements (METHOD, PARAMETER, PROPERTY.REFERENCE) are skipped.
            if (QUALIFIER.equals(qName) && handleCnt == 0) {
                QualifierHandler qh = new QualifierHandler(this);
                qh.init(uri, localName, qName, attributes);
                return qh;
            }
            return this;
        }
        /**
         * Qualifiers are keyed by their NAME attribute, so a repeated name keeps the last
         * qualifier; non-qualifier results fall through and are ignored.
         */
        protected void endChild(BaseHandler handler, String uri, String localName, String qName) {
            if (handler instanceof QualifierHandler) {
                QualifierHandler qh = (QualifierHandler)handler;
                qualifiers.put(qh.getName(), qh);
            }
        }
    }
 
    /** CLASS xml handler.
     */
    private class ClassHandler extends QualifiedElementHandler implements ClassElement{
        /** The name of this class.
         */
        private String name;
        /** The name of this class's super class.
         */
        private String superClass;
        /** Description of this class's properties. 
         */
        private Map properties = new HashMap();
        /** Constructor.
         */
        public ClassHandler(BaseHandler parent) {
            // name and superClass stay null until init() reads the attributes of the CLASS tag.
            super(parent);
        }
        public String getName() {
            return name;
        }
        public String getSuperClass() {
            return superClass;
        }
        public PropertyElement[] getProperties() {
            Collection c = properties.values();
            return (PropertyElement[])c.toArray(new PropertyElement[c.size()]);
        }
        public PropertyElement getProperty(String name) {
            return (PropertyElement)properties.get(name);
        }
        /**
         * Reports the class when its closing tag arrives, so all properties and qualifiers are
         * already collected; the handler object itself is handed out.
         */
        protected void done(String uri, String localName, String qName) {
            if (callback != null) {
                callback.handleClass(this);
            }
        }
        protected void init(String uri, String localName, String qName, Attributes attributes) {
            if (attributes != null) { 
               // Missing attributes leave the fields null, as Attributes.getValue returns null for
               // an absent name.
               name = attributes.getValue("NAME");
               superClass = attributes.getValue("SUPERCLASS");
            }
        }
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) {
            // Scalar and array properties share one handler; the value shape is decided by the
            // VALUE or VALUE.ARRAY child it finds.
            if (PROPERTY.equals(qName) || PROPERTY_ARRAY.equals(qName)) {
                PropertyHandler ph = new PropertyHandler(this);
                ph.init(uri, localName, qName, attributes);
                return ph;
            }
            else if (PROPERTY_REFERENCE.equals(qName)) {
                // Note: REFERENCE properties need special treatment ?
            }
            // Reference properties fall through here and, not being QUALIFIER, are only counted,
            // so their contents, including their qualifiers, are skipped.
            return super.beginChild(uri, localName, qName, attributes);
        }
        protected void endChild(BaseHandler handler, String uri, String localName, String qName) {
            if (handler instanceof PropertyHandler) {
                PropertyHandler ph = (PropertyHandler)handler;
                // Properties are keyed by NAME; a repeated name replaces the earlier property and
                // a missing name is stored under the null key.
                properties.put(ph.getName(), ph);
            }
            else {
                super.endChild(handler,uri,localName,qName);
            }
       }
       public String toString() {
           return "[CLASS: name="+name+" superClass="+superClass+" properties="+properties+" qualifiers="+qualifiers+"]";
       }
    }
    
    /**
     * Same collection scheme as ClassHandler, but the CLASSNAME attribute is read and finished
     * elements go to handleInstance.
     */
    private class InstanceHandler extends QualifiedElementHandler implements InstanceElement {
        private String className;
        private Map properties = new HashMap();
        public InstanceHandler(BaseHandler parent) {
            super(parent);
        }
        public String getClassname() {
            return className;
        }
        public PropertyElement[] getProperties() {
            Collection c = properties.values(); 
            return (PropertyElement[])c.toArray(new PropertyElement[c.size()]);
        }
        public PropertyElement getProperty(String name) {
            return (PropertyElement)properties.get(name); 
        }
        /**
         * Fires on the INSTANCE closing tag, once all properties and qualifiers are in place.
         */
        protected void done(String uri, String localName, String qName) {
            if (callback != null) {
                callback.handleInstance(this);
            }
        }        
        protected void init(String uri, String localName, String qName, Attributes attributes) {
            if (attributes != null) { 
               className = attributes.getValue("CLASSNAME");
            }
        }
        /**
         * PROPERTY.REFERENCE children are skipped through the superclass exactly as in
         * ClassHandler.
         */
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) {
            if (PROPERTY.equals(qName) || PROPERTY_ARRAY.equals(qName)) {
                PropertyHandler pah = new PropertyHandler(this);
                pah.init(uri, localName, qName, attributes);
                return pah;
            }
            else if (PROPERTY_REFERENCE.equals(qName)) {
                // Note: REFERENCE properties need special treatment ?
            }
            return super.beginChild(uri, localName, qName, attributes);
        }
        protected void endChild(BaseHandler handler, String uri, String localName, String qName) {
            if (handler instanceof PropertyHandler) {
                PropertyHandler ph = (PropertyHandler)handler;
                // Duplicate property names keep the last one seen.
                properties.put(ph.getName(), ph);
            }
            else {
                super.endChild(handler,uri,localName,qName);
            }
       }
       public String toString() {
           return "[INSTANCE: className="+className+" properties="+properties+" qualifiers="+qualifiers+"]";
       }
    }
    
    /**
     * Property handler that also carries the property's own qualifiers through its superclass.
     */
    private class PropertyHandler extends QualifiedElementHandler implements PropertyElement {
        /**
         * Tag name of the element (PROPERTY or PROPERTY.ARRAY), kept only for toString.
         */
        private String qName;
        private String name;
        private String type;
        /**
         * Stays null when the property has no VALUE or VALUE.ARRAY child.
         */
        private List values;
        public PropertyHandler(BaseHandler parent) {
            super(parent);
        }
        public String getName() {
            return name;
        }
        public String getType() {
            return type;
        }
        /**
         * Returns only the first value; for an array property the rest are only available through
         * getValues.
         */
        public String getValue() {
            if (values != null && !values.isEmpty()) {
                return (String)values.get(0);
            }
            return null;
        }
        /**
         * An empty array, not null, stands for a property without values.
         */
        public String[] getValues() {
            if (values != null) {
                return (String[])values.toArray(new String[values.size()]);
            }
            return new String[0];
        }
        protected void init(String uri, String localName, String qName, Attributes attributes) {
            // The tag name is stored before the attribute check so toString shows it even when
            // attributes is null.
            this.qName = qName;
            if (attributes != null) { 
               name = attributes.getValue("NAME");
               type = attributes.getValue("TYPE");
            }
        }
        /**
         * A VALUE.ARRAY child goes to its own handler, which collects all VALUE children into one
         * list.
         */
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) {
            if (VALUE.equals(qName)) {
                ValueHandler vh = new ValueHandler(this);
                vh.init(uri, localName, qName, attributes);
                return vh;
            }
            else if (VALUE_ARRAY.equals(qName)) {
                ValueArrayHandler vah = new ValueArrayHandler(this);
                vah.init(uri, localName, qName, attributes);
                return vah;
            }
            // Everything else, including QUALIFIER, is passed to the superclass so qualifiers
            // still land in the qualifier map.
            return super.beginChild(uri, localName, qName, attributes);
        }
        protected void endChild(BaseHandler handler, String uri, String localName, String qName) {
            if (handler instanceof ValueHandler) {
                if (values == null) {
                    values = new ArrayList();
                }
                // Each direct VALUE adds one entry, so several VALUE children accumulate in
                // document order; an empty VALUE adds a null entry.
                values.add(((ValueHandler)handler).getText());
            }
            else if (handler instanceof ValueArrayHandler) {
                // A VALUE.ARRAY replaces the whole list, discarding any single values read before
                // it; an empty array leaves values null.
                values = ((ValueArrayHandler)handler).getValues();
            }   
            else {
                // Qualifier results reach the map in QualifiedElementHandler through this call.
                super.endChild(handler,uri,localName,qName);
            }       
        }
       public String toString() {
           return "["+qName+": name="+name+" type="+type+" values="+values+" qualifiers="+qualifiers+"]";
       }
    }
    
    /**
     * Qualifiers are not QualifiedElements themselves, so this handler extends BaseHandler
     * directly and has no qualifier map.
     */
    private class QualifierHandler extends BaseHandler implements QualifierElement {
        private String name;
        private String type;
        private List values;
        public QualifierHandler(BaseHandler parent) {
            super(parent);
        }
        public String getName() {
            return name;
        }
        public String getType() {
            return type;
        }
        public String getValue() {
            if (values != null && !values.isEmpty()) {
                return (String)values.get(0);
            }
            return null;
        }
        public String[] getValues() {
            if (values != null) {
                return (String[])values.toArray(new String[values.size()]);
            }
            return new String[0];
        }
        protected void init(String uri, String localName, String qName, Attributes attributes) {
            if (attributes != null) { 
               name = attributes.getValue("NAME");
               type = attributes.getValue("TYPE");
            }
        }
        /**
         * Value handling mirrors PropertyHandler: one VALUE gives a single entry and VALUE.ARRAY
         * gives a list.
         */
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) {
            if (VALUE.equals(qName)) {
                ValueHandler vh = new ValueHandler(this);
                vh.init(uri, localName, qName, attributes);
                return vh;
            }
            else if (VALUE_ARRAY.equals(qName)) {
                ValueArrayHandler vah = new ValueArrayHandler(this);
                vah.init(uri, localName, qName, attributes);
                return vah;
            }
            // Any other nested element is counted and its subtree skipped.
            return this;
        }
        /**
         * Without a superclass step here, results other than values are dropped.
         */
        protected void endChild(BaseHandler handler, String uri, String localName, String qName) {
            if (handler instanceof ValueHandler) {
                if (values == null) {
                    values = new ArrayList();
                }
                values.add(((ValueHandler)handler).getText());
            }
            else if (handler instanceof ValueArrayHandler) {
                // As with properties, a VALUE.ARRAY replaces values collected earlier.
                values = ((ValueArrayHandler)handler).getValues();
            }
       }
       public String toString() {
           return "[QUALIFIER: name="+name+" type="+type+" values="+values+"]";
       }
    }
    
    /**
     * Collects the text of each VALUE child into a list that the owning property or qualifier
     * takes over when this handler ends.
     */
    private class ValueArrayHandler extends BaseHandler {
        private List values;
        public ValueArrayHandler(BaseHandler parent) {
            super(parent);
        }
        /**
         * Returns the live list, not a copy; it is null when the array held no VALUE elements.
         */
        public List getValues() {
            return values;
        }
        protected BaseHandler beginChild(String uri, String localName, String qName, Attributes attributes) {
            // VALUE.REFERENCE or any other child is counted and skipped, so only plain VALUE text
            // is kept.
            if (VALUE.equals(qName)) {
                ValueHandler vh = new ValueHandler(this);
                vh.init(uri, localName, qName, attributes);
                return vh;
            }
            return this;
        }
        protected void endChild(BaseHandler handler, String uri, String localName, String qName) {
            if (handler instanceof ValueHandler) {
                if (values == null) {
                    values = new ArrayList();
                }
                // Order of the list follows document order of the VALUE elements.
                values.add(((ValueHandler)handler).getText());
            }
        }
        public String toString() {
            return "[VALUE.ARRAY: value="+values+"]";
        }
    }
    
    /**
     * Leaf handler that gathers the character data of one VALUE element; its end is reported to
     * the parent through BaseHandler.endElement.
     */
    private class ValueHandler extends BaseHandler {
        /**
         * Stays null when the element has no text at all, so an empty VALUE yields null rather
         * than an empty string.
         */
        protected StringBuffer value;
        public ValueHandler(BaseHandler parent) {
            super(parent);
        }
        public String getText() {
            if (value != null) {
                return value.toString();
            }
            return null;
        }
        /**
         * SAX may split one text node into several characters() calls, so the pieces are appended
         * rather than replaced.
         */
        public void characters(char ch[], int start, int length) 
        throws SAXException {
            if (value == null) {
                value = new StringBuffer();
            }
            value.append(ch,start,length);
        }
    }
    
    // Logging and tracing...
    
    private static Logger logger = Logger.getLogger("DsaDataHelper");
    
    /**
     * Dump a string representation of the xml document
     * values and attributes for one node (tag).
     */
    public static String asString(String uri, String localName, String qName, Attributes atts) {
        // Builds a one-line description of an element for tracing, e.g. a PROPERTY tag with NAME
        // and TYPE gives " [qname=PROPERTY,localname=...,nsuri=...,attrs={NAME=..,TYPE=..}]".
        StringBuffer s = new StringBuffer();
        s.append(" [qname="+qName);
        s.append(",localname="+localName);
        s.append(",nsuri="+uri);
        s.append(",attrs={");
        // A null attribute list prints as an empty attrs={} block.
        if (atts != null) {
            int sz = atts.getLength();
            for (int i=0; i<sz; i++) {
                // Commas are placed only between entries, so there is no trailing separator.
                if (i > 0) {
                    s.append(",");
                }
                s.append(atts.getQName(i));
                s.append("=");
                s.append(atts.getValue(i));
            }
        }
        s.append("}");
        return s.toString();
    }
    
    // static variables and constants...
    
    static final long serialVersionUID = 10000;
    
    // ============= CONSTANTS ====================
    
    // Pre-defined constants for tag names

     private static final String CIM = "CIM"; 
     /**
      * Tag names are compared against the qualified element name (qName) in the beginChild
      * methods, so they must match the document's tags exactly, including the dots.
      */
     private static final String CLASS = "CLASS"; 
     private static final String CLASSNAME = "CLASSNAME"; 
     private static final String CLASSPATH = "CLASSPATH"; 
     private static final String DECLARATION = "DECLARATION"; 
     private static final String ERROR = "ERROR"; 
     private static final String EXPPARAMVALUE = "EXPPARAMVALUE"; 
     private static final String HOST = "HOST"; 
     private static final String IMETHODCALL = "IMETHODCALL"; 
     private static final String IMETHODRESPONSE = "IMETHODRESPONSE";  
     private static final String INSTANCE = "INSTANCE";
     private static final String INSTANCENAME = "INSTANCENAME"; 
     private static final String INSTANCEPATH = "INSTANCEPATH"; 
     private static final String IPARAMVALUE = "IPARAMVALUE"; 
     private static final String IRETURNVALUE = "IRETURNVALUE"; 
     private static final String KEYBINDING = "KEYBINDING"; 
     private static final String KEYVALUE = "KEYVALUE";  
     private static final String LOCALCLASSPATH = "LOCALCLASSPATH"; 
     private static final String LOCALINSTANCEPATH = "LOCALINSTANCEPATH"; 
     private static final String LOCALNAMESPACEPATH = "LOCALNAMESPACEPATH"; 
     private static final String MESSAGE = "MESSAGE"; 
     private static final String METHOD = "METHOD"; 
     private static final String METHODCALL = "METHODCALL"; 
     private static final String METHODRESPONSE = "METHODRESPONSE"; 
     private static final String MULTIREQ = "MULTIREQ"; 
     private static final String MULTIRSP = "MULTIRSP"; 
     private static final String NAMESPACE = "NAMESPACE"; 
     private static final String NAMESPACEPATH = "NAMESPACEPATH"; 
     private static final String OBJECTPATH = "OBJECTPATH"; 
     private static final String PARAMETER = "PARAMETER"; 
     private static final String PARAMETER_ARRAY = "PARAMETER.ARRAY"; 
     private static final String PARAMETER_REFARRAY = "PARAMETER.REFARRAY"; 
     private static final String PARAMETER_REFERENCE = "PARAMETER.REFERENCE";
     private static final String PARAMVALUE = "PARAMVALUE"; 
     private static final String PARAMTYPE = "PARAMTYPE"; 
     private static final String PROPERTY = "PROPERTY"; 
     private static final String PROPERTY_ARRAY = "PROPERTY.ARRAY"; 
     private static final String PROPERTY_REFERENCE = "PROPERTY.REFERENCE"; 
     private static final String QUALIFIER = "QUALIFIER";
     private static final String QUALIFIER_DECLARATION = "QUALIFIER.DECLARATION"; 
     private static final String RETURNVALUE = "RETURNVALUE"; 
     private static final String SCOPE = "SCOPE"; 
     private static final String SIMPLEREQ = "SIMPLEREQ"; 
     private static final String SIMPLERSP = "SIMPLERSP"; 
     private static final String VALUE = "VALUE"; 
     private static final String VALUE_ARRAY = "VALUE.ARRAY"; 
     private static final String VALUE_NAMEDINSTANCE = "VALUE.NAMEDINSTANCE"; 
     private static final String VALUE_NAMEDOBJECT = "VALUE.NAMEDOBJECT"; 
     private static final String VALUE_OBJECT = "VALUE.OBJECT";
     private static final String VALUE_OBJECTWITHLOCALPATH = "VALUE.OBJECTWITHLOCALPATH"; 
     private static final String VALUE_OBJECTWITHPATH = "VALUE.OBJECTWITHPATH"; 
     private static final String VALUE_REFARRAY = "VALUE.REFARRAY"; 
     private static final String VALUE_REFERENCE = "VALUE.REFERENCE";
     private static final String SIMPLEEXPREQ = "SIMPLEEXPREQ"; 
     private static final String SIMPLEEXPRSP = "SIMPLEEXPRSP";
     private static final String MULTIEXPREQ = "MULTIEXPREQ"; 
     private static final String MULTIEXPRSP = "MULTIEXPRSP";
     private static final String EXPMETHODCALL = "EXPMETHODCALL";
}

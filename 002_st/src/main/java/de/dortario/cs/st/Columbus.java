/*
 * Reads an XML configuration file, validated against a DTD loaded from the classpath, and starts
 * the components it names. It registers each listed bundle with a new Container, picks the
 * components to bind by uid and optional version, installs the class loader configurator named in
 * the file, resolves the chosen components and then calls the main method of those marked to run.
 * Configuration and lookup failures are logged and rethrown, which ends the program, but a bundle
 * that fails to register is only logged and skipped.
 */
package de.dortario.cs.st;

import de.dortario.cs.st.columbus.Component;
import de.dortario.cs.st.columbus.Container;
import de.dortario.cs.st.columbus.IClassLoaderConfigurator;
import de.dortario.cs.st.columbus.Version;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Main program.
 */
public class Columbus {

    /**
     * Maps the DTD's public identifier to the resource "Columbus-0.1.dtd", looked up relative to
     * this class, so validation reads the DTD from the classpath rather than from its system
     * identifier.
     */
    private static final class ColumbusDTDResolver implements EntityResolver {

        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException {

            if ("de.dortario.cs.st.columubs-0.1".equals(publicId)) {
                InputStream is = this.getClass().getResourceAsStream("Columbus-0.1.dtd");
                return new InputSource(is);
            }

            // Returning null for any other identifier lets the parser fall back to its default
            // resolution.
            return null;
        }

    }

    private static final Log LOG = LogFactory.getLog("de.dortario.cs.st");

    /**
     * @param args[0] The configuration file.
     */
    public static void main(String[] args) throws ConfigurationException, IOException,
            de.dortario.cs.st.columbus.ConfigurationException  {

        String configurationFile;
        if (args.length > 0) {
            configurationFile = args[0];
        } else {
            // Without an argument the file is taken from the working directory, e.g. user.dir
            // "/opt/app" gives "/opt/app/config.xml".
            configurationFile = System.getProperty("user.dir") + "/config.xml";
        }

        // Both lists are used only for their sizes, which bound the index loops below; each value
        // is read again through an indexed key.
        List<?> bundles = null;
        List<?> designatorsOfCsToBeBound = null;

        Container container;
        XMLConfiguration config;
        try {
            config = new XMLConfiguration();

            // configure to use the non-deprecated DOM-Builder
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // the parser has to be able read the XML file and validate it
            // and needs to know how to resolve the "external" DTD
            factory.setValidating(true);
            DocumentBuilder docBuilder = null;
            try {
                docBuilder = factory.newDocumentBuilder();
                // custom errorhandler to get the  exception thrown if the XML file is invalid
                // (by default an invalid file does not cause an error...!)
                docBuilder.setErrorHandler(new DefaultHandler() {

                    @Override
                    public void error(SAXParseException ex) throws SAXException {
                        // Rethrowing turns validation errors, which the default handler ignores,
                        // into a failed load.
                        throw ex;
                    }
                });

                docBuilder.setEntityResolver(new ColumbusDTDResolver());
            } catch (ParserConfigurationException pce) { // TODO Fix exception handling brrrrr.
                pce.printStackTrace();
            }

            config.setDocumentBuilder(docBuilder);
            // A parse or validation failure reaches the catch below as a ConfigurationException
            // whose cause is the SAXParseException.
            config.load(configurationFile);

            bundles = config.getList("bundles.bundle.path");
            designatorsOfCsToBeBound = config.getList("bind.component.uid");

            container = new Container();

        } catch(ConfigurationException ce) {
            // The cause's class is compared exactly, so only a SAXParseException itself, not a
            // subclass, is reported as a DTD violation.
            if (ce.getCause() != null && ce.getCause().getClass().equals(SAXParseException.class)) {
                LOG.error("XML file does not conform to the Columbus DTD.",ce);
            } else {
                LOG.error("The given configuration file is not readable.", ce);
            }
            throw ce;
        } catch(IOException ioe) {
            LOG.error("Container initialization failed.", ioe);
            throw ioe;
        }

        registrationOfBundlesAndComponents: {
            String bundlePath;
            // determining the complete absolute path of the bundle
            for (int i = 0; i < bundles.size(); i++) {
                bundlePath = config.getString("bundles.bundle(" + i + ").path");
                // The attribute decides whether the path is used as given or made relative to the
                // parent of the working directory.
                boolean isPathAbsolute = config.getBoolean("bundles.bundle(" + i + ").path[@absolutePath]");

                try {
                    if (!isPathAbsolute) {
                        bundlePath = "file://" + System.getProperty("user.dir") + "/../" + bundlePath;
                    }
                    // A failure here is caught per bundle, so the remaining bundles are still
                    // registered.
                    container.registerBundle(bundlePath);
                } catch(de.dortario.cs.st.columbus.ConfigurationException ce) {
                    // TODO Tell me precisely what is going wrong... 
                    LOG.warn("The configuration of bundle \""+bundlePath+"\" is not valid", ce);
                } catch(IOException ioe) {
                    // TODO Tell me precisely what is going wrong... 
                    LOG.warn("Registration of bundle \""+bundlePath+"\" failed.", ioe);
                }
            }
        }

        // The list keeps configuration order for starting, while the set collects each component
        // to bind once.
        List<Component> cToBeStarted = new ArrayList<Component>();
        Set<Component> csToBeBound = new HashSet<Component>();
        {
            // determine the components that have to be bound
            for (int i = 0; i < designatorsOfCsToBeBound.size(); i++) {
                String cUID = config.getString("bind.component("+i+").uid");
                String cVersion = config.getString("bind.component("+i+").version");

                Component c;
                // With a version the lookup must find that exact component; without one the uid
                // must match exactly one component, so a uid found in versions 1.0 and 2.0 gives a
                // set of size 2 and is rejected.
                if (cVersion != null) {
                    c = container.lookupComponent(cUID, Version.parse(cVersion));
                    if ( c == null ) {
                        de.dortario.cs.st.columbus.ConfigurationException ce =
                                new de.dortario.cs.st.columbus.ConfigurationException(
                                    "Lookup of the component with the uid=\"" + cUID + "\" failed.");
                        LOG.error(ce);
                        throw ce;
                    }
                } else {
                    Set<Component> cs = container.lookupComponentsByUID(cUID);
                    if (cs.size() != 1) {
                        de.dortario.cs.st.columbus.ConfigurationException ce =
                            new de.dortario.cs.st.columbus.ConfigurationException(
                                    "Either multiple versions of the component with the uid=\"" + cUID +"\" "+
                                    "are found or no matching component is found.");
                        LOG.error(ce);
                        throw ce;
                    }
                    // c = the one and only component found
                    c = cs.iterator().next();
                }

                // A repeated entry is only warned about; if it is also marked to run, it is added
                // to the start list again.
                if ( !csToBeBound.add(c) ) {
                    LOG.warn("The given component ("+c.getDesignator()+") is specified to be bound multiple times.");
                }

                boolean startComponent = config.getBoolean("bind.component("+i+")[@run]");
                if (startComponent) {
                    cToBeStarted.add(c);
                }
            }
        }

        String classLoaderConfiguratorClassName = config.getString("classLoaderConfigurator");
        try {
            // The class is loaded through the system class loader and created with its no-argument
            // constructor; any exception from loading, creating or casting it is wrapped and
            // rethrown.
            Class<?> classLoaderConfiguratorClass = ClassLoader.getSystemClassLoader().loadClass(classLoaderConfiguratorClassName);
            IClassLoaderConfigurator classLoaderConfiguratorInstance =
                (IClassLoaderConfigurator)classLoaderConfiguratorClass.newInstance();
            container.setClassLoaderConfigurator(classLoaderConfiguratorInstance);
        } catch (Exception e) { // TODO Improve exception handling!!!
            de.dortario.cs.st.columbus.ConfigurationException ce = new de.dortario.cs.st.columbus.ConfigurationException(e);
            LOG.error(ce);
            throw ce;
        }

        // An empty start list is only a warning; the components are still resolved.
        if (cToBeStarted.isEmpty()) {
            LOG.warn("Empty set of runnable bundles.");
        }

        // Resolution runs after the configurator has been installed; the returned map gives the
        // object created for each bound component.
        Map<Component, Object> c_to_Obj = container.resolve(csToBeBound);
        Iterator<Component> it = cToBeStarted.iterator();
        while (it.hasNext()) {
            try {
                Component app = it.next();
                String mainMethod = app.getMainMethod();
                Object o = c_to_Obj.get(app);
                // getDeclaredMethod looks only at methods declared by the object's own class and
                // takes no parameters; the first exception stops the loop, so later components are
                // not started.
                Method m = o.getClass().getDeclaredMethod(mainMethod);
                m.invoke(o);
            } catch (Exception e) {
                de.dortario.cs.st.columbus.ConfigurationException ce = new de.dortario.cs.st.columbus.ConfigurationException(e);
                LOG.error(ce);
                throw ce;
            }
        }
    }

}

/*
 * Describes a bundle: its components, its service specifications, the class path entries they load
 * from and the path that identifies it. The public constructor builds a bundle from parts, while
 * the protected one reads META-INF/MANIFEST.MF through the container's file system manager,
 * resolves the Bundle-Classpath entries and loads each file listed in Bundle-Entries as a
 * Component or a ServiceSpecification depending on its suffix. The entries are tied to this bundle
 * through AbstractBundleEntry.setBundle, which accepts a bundle only once. Equality and hash code
 * depend only on the bundle path.
 */
package de.dortario.cs.st.columbus;

import de.dortario.cs.st.design.analysis.Immutable;
import de.dortario.cs.st.design.analysis.Null;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileObject;

/**
 * A bundle of components and service specifications.
 */
@Immutable
public class Bundle {

    private final static Log log = LogFactory.getLog("de.dortario.cs.st.columbus.Bundle");
    
    /**
     * Null when no provider was given or the manifest has no Bundle-Provider attribute.
     */
    @Null
    private final String provider;
    private final Container container;
    /**
     * Unmodifiable views, so callers of the getters cannot change the contents.
     */
    private final Set<Component> components;
    private final Set<ServiceSpecification> serviceSpecifications;
    private final List<FileObject> bundleClassPaths;
    private final FileObject bundlePath;

    
    
    /**
     * The collections are wrapped, not copied, so later changes to the caller's originals show
     * through this bundle.
     */
    public Bundle(@Null String provider,
                  Container container,
                  Set<Component> components,
                  Set<ServiceSpecification> serviceSpecifications,
                  List<FileObject> bundleClassPaths,
                  FileObject bundlePath) {
        
        this.container = container;
        this.components = Collections.unmodifiableSet(components);
        // Each entry's setBundle throws IllegalStateException if the entry already belongs to a
        // bundle, so an entry cannot be shared between bundles.
        setBundle(this.components);
        this.serviceSpecifications = Collections.unmodifiableSet(serviceSpecifications);
        setBundle(this.serviceSpecifications);
        this.bundleClassPaths = Collections.unmodifiableList(bundleClassPaths);
        this.bundlePath = bundlePath;
        this.provider = provider;
    }
    
    private void setBundle(Set<? extends AbstractBundleEntry> bundleEntries) {
        Iterator<? extends AbstractBundleEntry> it = bundleEntries.iterator();
        while (it.hasNext()) {
            AbstractBundleEntry e = it.next();
            e.setBundle(this);
        }
    }

    /**
     * @param container
     *            The container that will be used to resolve dependencies of the bundle's components.
     * @param bundleURI
     *            URI to the bundle.
     */
    protected Bundle(Container container, String bundleURI) throws ConfigurationException, IOException {

        this.container = container;
        // The bundle URI is resolved by the container's file system manager, and every manifest
        // path below is resolved relative to the result.
        this.bundlePath = container.getFileSystemManager().resolveFile(bundleURI);

        String manifestBundleClassPaths;
        Attributes attrs;
        {
            Manifest mf;

            // ensure that the manifest is properly read and closed (even if an exception occurs)
            InputStream in = null;
            // The finally block closes the stream even when reading the manifest fails; if
            // resolving the file throws, no stream exists to close.
            try {
                in = bundlePath.resolveFile(ColumbusConstants.MANIFEST_FILE).getContent().getInputStream();
                mf = new Manifest(in);
            } finally {
                if (in != null) in.close();
            }

            attrs = mf.getMainAttributes();
            this.provider = attrs.getValue(ColumbusConstants.MANIFEST_BUNDLE_PROVIDER);

            manifestBundleClassPaths = attrs.getValue(ColumbusConstants.MANIFEST_BUNDLE_CLASSPATHS);
            // Bundle-Classpath is required; without it the whole bundle is rejected.
            if (manifestBundleClassPaths == null) {
                throw new ConfigurationException("The bundle's class path (Bundle-Classpath) is not specified.");
            }
        }

        // Determine complete bundle's class paths.
        List<FileObject> bundleClassPaths = new ArrayList<FileObject>(2);
        // Names are split on commas and trimmed, e.g. "lib/a.jar, classes" gives "lib/a.jar" and
        // "classes"; a single missing entry rejects the whole bundle.
        for (String bundleClassPathName : manifestBundleClassPaths.split(",")) {
            FileObject bundleClassPath = bundlePath.resolveFile(bundleClassPathName.trim());
            if (!bundleClassPath.exists()) {
                throw new ConfigurationException("The specified class path entry does not exist.", bundleClassPath.toString());
            }
            bundleClassPaths.add(bundleClassPath);
        }
        this.bundleClassPaths = Collections.unmodifiableList(bundleClassPaths);

        String bundleEntries = attrs.getValue(ColumbusConstants.MANIFEST_BUNDLE_ENTRIES);

        // INITIALIZATION -- We have got all information, we can now start to read and analyze the 
        //                   bundle's contents.

        Set<Component> components;
        Set<ServiceSpecification> serviceSpecifications;

        // Bundle-Entries is trimmed and split on commas with any surrounding whitespace, e.g. "
        // a.component.properties , b.specification.properties " gives two names.
        if (bundleEntries != null) {
            components = new HashSet<Component>(); // only add correctly configured components
            serviceSpecifications = new HashSet<ServiceSpecification>(); // only add correctly configured specifications

            // Entry names are trimmed, like the class path entries.
            for (String entryFileName : bundleEntries.trim().split("\\s*,\\s*")) {
                try {
                    FileObject entryFile = bundlePath.resolveFile(entryFileName);
                    // A missing entry file is only logged, and only when error logging is enabled;
                    // the exception is built for the log message, not thrown.
                    if (!entryFile.exists()) {
                        if (log.isErrorEnabled()){
                            ConfigurationException e = new ConfigurationException(
                                    "The specified entry's file does not exist. The bundle entry is ignored.",
                                    bundlePath+"/"+entryFileName);
                            log.error(e);
                        }
                    } else if (entryFileName.endsWith(ColumbusConstants.COMPONENT_SUFFIX)) {
                        if (log.isInfoEnabled()) log.info("Loading component: " + entryFileName);
                        // The component suffix is tested first, then the specification suffix; a
                        // name matching neither is logged and skipped.
                        Component c = new Component(this, entryFile);
                        // similar components are excluded => it is an error/inconsistency... 
                        addComponent(components, c);
                    } else if (entryFileName.endsWith(ColumbusConstants.SERVICE_SPECIFICATION_SUFFIX)) {
                        if (log.isInfoEnabled()) log.info("Loading service specification: " + entryFileName);
                        ServiceSpecification serviceSpecification = new ServiceSpecification(this, entryFile);
                        // similar (identically) service specifications are excluded => it is an error/inconsistency...
                        addServiceSpecification(serviceSpecifications, serviceSpecification);
                    } else {
                        if (log.isErrorEnabled()){
                            ConfigurationException e = new ConfigurationException(
                                    "A Bundle entry has to end with \"" + ColumbusConstants.COMPONENT_SUFFIX + "\" or \""+ColumbusConstants.SERVICE_SPECIFICATION_SUFFIX+"\".",
                                    entryFileName);
                            log.error(e);
                        }
                    }
                } catch(ConfigurationException ce) {
                    // ConfigurationException and IOException affect only this entry, but the
                    // IllegalArgumentException from a duplicate entry is not caught here and
                    // aborts the constructor.
                    log.error("Loading bundle entry: " + entryFileName + " failed. The bundle entry is ignored.", ce);
                } catch(IOException ioe) {
                    log.error("Loading bundle entry: " + entryFileName + " failed. The bundle entry is ignored.", ioe);
                }
            }

            // At least one entry must load, e.g. a manifest whose listed files are all missing
            // gives empty sets and the bundle is rejected.
            if ((serviceSpecifications.size() == 0) && (components.size() == 0)) {
                throw new ConfigurationException("No valid bundle entries are found in the bundle.", bundlePath.toString());
            }

            this.components = Collections.unmodifiableSet(components);
            this.serviceSpecifications = Collections.unmodifiableSet(serviceSpecifications);
        } else {
            // A manifest without Bundle-Entries is rejected outright.
            throw new ConfigurationException("The bundle does not define any components or service specifications.", bundlePath.toString());
        }
    }
    
    /**
     * Duplicates are detected with the entries' own equals and hashCode, which AbstractBundleEntry
     * leaves to its subclasses.
     */
    private static void addComponent(Set<Component> components,Component component)
            throws IllegalArgumentException
    {
        if (components.contains(component))
            throw new IllegalArgumentException(
                    "This component ("+component+") is already registered.");
        components.add(component);
    }
    
    private static void addServiceSpecification(Set<ServiceSpecification> serviceSpecifications,ServiceSpecification serviceSpecification)
            throws IllegalArgumentException
    {
        if (serviceSpecifications.contains(serviceSpecification))
            throw new IllegalArgumentException(
                    "This service specification ("+serviceSpecification+") is already registered.");
        serviceSpecifications.add(serviceSpecification);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof Bundle) {
            // Two bundles are equal when their paths are equal; their contents are not compared.
            return ((Bundle)o).getBundlePath().equals(this.getBundlePath());
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Uses the same path as equals, keeping both consistent for hash-based sets and maps.
        return this.getBundlePath().hashCode();
    }

    /**
     * Returns the container that contains this bundle.
     */
    public Container getContainer() {
        return this.container;
    }

    /**
     * Each contained element of the returned list is guaranteed to be not null, but may be empty.
     */
    public List<FileObject> getBundleClassPaths() {
        return this.bundleClassPaths;
    }

    public FileObject getBundlePath() {
        return this.bundlePath;
    }

    public Set<Component> getComponents() {
        return this.components;
    }

    public Set<ServiceSpecification> getServiceSpecifications() {
        return this.serviceSpecifications;
    }

    /**
     * Returns the provider of the bundle.
     * 
     * @return The bundle provider or <code>null</code> if no provider was specified.
     */
    public @Null String getProvider() {
        return this.provider;
    }
    
    @Override
    public String toString() {
        // Entries are listed by their short designators rather than their full toString output,
        // keeping the text compact.
        String s = "Bundle[";
        s+="provider=\""+provider+"\"";
        s+=","+"bundleClassPaths=\""+this.bundleClassPaths.toString()+"\"";
        s+=","+"bundlePath=\""+this.bundlePath+"\"";
        s+=",components=[";
        Iterator<Component> it_c = this.components.iterator();
        while(it_c.hasNext()) {
            s+=it_c.next().getDesignator(); // getDesignator() is a shortened/simple toString() method
            if (it_c.hasNext()) s+=",";
        }
        s+="]";
        s+=",service_specifications=[";
        Iterator<ServiceSpecification> it_ss = this.serviceSpecifications.iterator();
        while(it_ss.hasNext()) {
            s+=it_ss.next().getServiceDesignator(); // getServiceDesignator() is a shortened/simple toString() method
            if (it_ss.hasNext()) s+=",";
        }
        s+="]";
        s+="]";
        return s;
    }

}

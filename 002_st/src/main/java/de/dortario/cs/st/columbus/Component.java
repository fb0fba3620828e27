package de.dortario.cs.st.columbus;

import de.dortario.cs.st.design.analysis.Null;
import de.dortario.cs.st.design.concern.Debug;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileObject;

/**
 * Represents a component of a bundle. A component provides and requires
 * services and has a main class.
 */
public class Component extends AbstractBundleEntry {

	/**
	 * The <code>Log</code> for this component.
	 */
	private static final Log log = LogFactory.getLog(Component.class.getName());
	
	/**
	 * Create the default meta data properties on demand only and
	 * reuse them for all components.
	 */
	private static Properties defaultMetaDataProperties = null;

	/**
	 * Returns the default meta data properties used by a component.
	 */
	private synchronized static Properties getDefaultMetaDataProperties() {
		if (defaultMetaDataProperties == null) {
			defaultMetaDataProperties = new Properties();
			// Shared defaults handed to loadProperties; every key a component file omits falls
			// back to these values, e.g. a file without Provided-Services yields zero provided
			// services. Provider has none, so a missing one falls back to the bundle's.
			defaultMetaDataProperties.setProperty("Provided-Services", "0");
			defaultMetaDataProperties.setProperty("Required-Services", "0");
			// With this default, Version.parse always receives a string even when the file has no
			// Component-Version entry.
			defaultMetaDataProperties.setProperty("Component-Version", "1.0");
		}
		return defaultMetaDataProperties;
	}
	
	/**
	 * The properties file which contains all component related information.
	 * If the component is not defined by a properties file, this property is null.
	 */
	@Null @Debug
	private final FileObject propertiesFile;
	
	/**
	 * The required services.
	 */
	private final List<RequiredService> requiredServices;
	
	/**
	 * The provided services.
	 */
	private final List<ProvidedService> providedServices;
	
	/**
	 * The component designator; i.e., uid-version. 
	 */
	private final String designator;
	
	/**
	 * A unique identifier of the component. 
	 */
	private final String uid;
	
	/**
	 * The version information of the component.
	 */
	private final Version version;

	/**
	 * The organization/developer that is responsible for this component. 
	 */
	@Null
	private final String provider;
	
	/**
	 * The qualified name (package name and classname) of the main class of this 
	 * component.
	 */
	private final String mainClass;
	
	/**
	 * The name of the main method of this component; may be null.
	 */
	@Null
	private final String mainMethod;
	
	/**
	 * Creates a component that is not defined by a properties file.
	 */
	public Component(
			final List<RequiredService> requiredServices,
			final List<ProvidedService> providedServices,
			final String uid,
			final Version version,
			@Null final String provider,
			final String mainClass,
			@Null final String mainMethod
			) {
		this.uid = uid;
		this.version = version;
		// The designator is computed once here, so equals and hashCode depend only on uid and
		// version as passed in.
		this.designator = createDesignator(uid, version);
		this.propertiesFile = null;
		// The wrapper still reflects later changes made through the caller's list, since it is
		// only a view over it.
		this.requiredServices = Collections.unmodifiableList(requiredServices);
		// Each service is pointed back at this component; this runs during construction, before
		// the constructor returns.
		setComponent(this.requiredServices);
		this.providedServices = Collections.unmodifiableList(providedServices);
		setComponent(this.providedServices);
		this.mainClass = mainClass;
		this.mainMethod = mainMethod;
		this.provider = provider;
	}
	
	/**
	 * @param componentServices All entries in the given collection are set to reference
	 * 			the newly created component.
	 */
	private void setComponent(
			final Collection<? extends AbstractComponentService> componentServices) {
		for (AbstractComponentService s : componentServices) {
			s.setComponent(this);
		}
	}
	
	/**
	 * @param bundle The bundle in which this component is defined.
	 * @param propertiesFile The file that contains all relevant meta data.
	 * @throws IOException 
	 * @throws ConfigurationException 
	 */
	protected Component(
			final Bundle bundle,
			final FileObject propertiesFile) 
	throws IOException, ConfigurationException {
		super(bundle);	
		this.propertiesFile = propertiesFile;
		// Keys missing from the file are taken from the shared defaults rather than failing.
		final Properties props = loadProperties(
				propertiesFile, 
				getDefaultMetaDataProperties() );
		
		this.provider = props.getProperty("Provider");
		
		final String t_uid = props.getProperty("Component-UID");
		// The UID is stored trimmed; a missing, empty or blank Component-UID is rejected, so uid
		// is never empty for a file-defined component.
		if (t_uid == null || (this.uid = t_uid.trim()).length() == 0) {
			throw new ConfigurationException(
					"The component's UID is not specified (Component-UID).", 
					propertiesFile.toString());
		}
		
		final String t_version = props.getProperty("Component-Version");		
		try {
			// A NumberFormatException from the version text is wrapped so the message names the
			// offending file.
			version = Version.parse(t_version);
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(
					"The component's version information is not correctly specified (Component-Version).", 
					propertiesFile.toString(), nfe);
		}
		
		// Must follow the assignment of both uid and version; createDesignator needs both.
		this.designator = createDesignator(uid, version);
		
		this.mainClass = props.getProperty("Main-Class");
		if (this.mainClass == null) {
			// Unlike the UID and version checks, this message carries no file entry.
			throw new ConfigurationException("No main class (Main-Class) specified.");
		}
		this.mainMethod = props.getProperty("Main-Method");
		
		// A non-numeric value throws NumberFormatException unwrapped; a negative value fails when
		// the array is created.
		final int noOfProvServices = Integer.parseInt(props.getProperty("Provided-Services"));
		final ProvidedService[] providedServices = new ProvidedService[noOfProvServices];
		// Service numbering in the file is one-based: with Provided-Services=2 the entries 1 and 2
		// are read into slots 0 and 1.
		for (int i=1; i <= noOfProvServices; i++) {
			// Each service receives this component while its fields are not yet all assigned;
			// providedServices and requiredServices are still unset at this point.
			providedServices[i-1] = new ProvidedService(this,props, i);
		}
		
		final int noOfReqServices = Integer.parseInt(props.getProperty("Required-Services"));
		final RequiredService[] requiredServices = new RequiredService[noOfReqServices]; 
		for (int i=1; i <= noOfReqServices; i++) {
			requiredServices[i-1] = new RequiredService(this, props, i);
		}
		this.requiredServices = Collections.unmodifiableList(Arrays.asList(requiredServices));
		this.providedServices = Collections.unmodifiableList(Arrays.asList(providedServices));
		
		if (noOfProvServices == 0 && noOfReqServices == 0 && log.isInfoEnabled()) {
			log.info("This component does not provide or require service: "+designator);
		}
		
		// A set smaller than the declared count means at least two entries are equal, e.g. three
		// required services where two are equal give a set of size two.
		if (new HashSet<RequiredService>(this.requiredServices).size() < noOfReqServices) {
			throw new ConfigurationException(
					"The required services specifications contains (a) duplicate(s).");
		}
		if (new HashSet<ProvidedService>(this.providedServices).size() < noOfProvServices) {
			throw new ConfigurationException(
					"The provided services specifications contains (a) duplicate(s).");
		}
	}

	
	/**
	 * The qualified name of the main class.
	 */
	public String getMainClass() {
		return mainClass;
	}
	
	/**
	 * The name of the main method to execute; may be null.
	 */
	@Null
	public String getMainMethod() {
		return mainMethod;
	}
	
	/**
	 * The list of the services provided by this component.
	 * 
	 * @return A list of <em>zero or more</em> arbitrary types.
	 */
	public List<ProvidedService> getProvidedServices() {
		return providedServices;
	}
	
	/**
	 * The list of services required by this component.
	 * 
	 * @return A list of <em>zero or more</em> arbitrary types.
	 */
	public List<RequiredService> getRequiredServices() {
		return requiredServices;
	}

	/**
	 * Returns the name of the organization/developer that is responsible for this
	 * component. If this value is not explicitly specified then, if available, the
	 * provider information of the enclosing bundle is returned.
	 *
	 * @return Returns the provider information; if available. May return
	 * 			<code>null</code>. 
	 */
	@Override @Null
	public String getProvider() {
		// A provider from the component itself takes precedence; only a missing one falls back to
		// the bundle's, and null remains possible.
		if (provider == null && getBundle() != null) {
			return getBundle().getProvider();
		} else {
			return provider;
		}
	}

	/**
	 * The <code>FileObject</code> used to access the configuration file.
	 */
	@Null @Debug
	public FileObject getPropertiesFile() {
		return this.propertiesFile;
	}
	
	/**
	 * Returns the version of this component.
	 */
	public Version getVersion() {
		return this.version;
	}
	
	/**
	 * Returns the designator of the component which uniquely identifies the component.
	 * The component designator consists of a uid and the version.
	 */
	public String getDesignator() {
		return designator;
	}
	
	/**
	 * Returns the component's UID.
	 */
	public String getUID(){
		return this.uid;
	}
	
	/**
	 * Two components are equivalent if their designators are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Component) {
			// Equality ignores provider, main class and services; two components with the same uid
			// and version are equal.
			return this.getDesignator().equals(((Component)obj).getDesignator());
		} else {
			return false;
		}
	}
	
	/**
	 * @see #equals(Object)
	 */
	@Override
	public int hashCode() {
		return getDesignator().hashCode();
	}
	
	/**
	 * Returns a string representation of the object.
	 */
	@Override
	public String toString() {
		String s = "Component[";
		s += "uid=\""+uid+"\"";
		s += ",version=\""+version.getVersionID()+"\"";
		if (getPropertiesFile() != null) {
			s += ",file=\""+this.getPropertiesFile().toString()+"\"";
		} else {
			s += ",file=null";
		}
		if (getProvider() != null) {
			s += ",provider=\""+getProvider()+"\"";
		}
		s += ",mainClass=\""+mainClass+"\"";
		if (mainMethod != null) {
			s += ",mainMethod=\""+mainMethod+"\"";
		}
		s += "]";
		
		// The part closed by the earlier bracket holds the scalar fields; the service lists follow
		// after it and the final bracket closes the whole string.
		s += ",requiredService=[";
		Iterator<RequiredService> it_rs = getRequiredServices().iterator();
		while (it_rs.hasNext()) {
			s += it_rs.next().getServiceDesignator()+"[...]";
			if (it_rs.hasNext()) s += ",";
		}
		s += "]";
		
		// This section lists the provided services although it is labelled components.
		s += ",components=[";
		Iterator<ProvidedService> it_ps = getProvidedServices().iterator();
		while (it_ps.hasNext()) {
			s += it_ps.next().getServiceDesignator()+"[...]";
			if (it_ps.hasNext()) s += ",";
		}
		s += "]";
		
		s += "]";
		
		return s;
	}
}

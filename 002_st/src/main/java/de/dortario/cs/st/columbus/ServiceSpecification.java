package de.dortario.cs.st.columbus;

import alice.tuprolog.Prolog;
import alice.tuprolog.PrologException;
import alice.tuprolog.Theory;
import alice.tuprolog.event.OutputEvent;
import alice.tuprolog.event.OutputListener;

import de.dortario.cs.st.design.analysis.Immutable;
import de.dortario.cs.st.design.analysis.Null;
import de.dortario.cs.st.design.concern.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileObject;

/**
 * The declaration of a service offered by a bundle.
 * 
 * @see Component The Service Specification provides a detailed description of a
 *      provided service whereas the component declaration
 *      (<code>IComponentSpecification</code>) specifies exactly which bundle
 *      provides which service.
 * 
 * @see IContainer#getAvailableServiceSpecifications()
 * @see IContainer#getResolvedServiceSpecification(de.dortario.cs.st.columbus.Component,
 *      String, Version)
 */
@Immutable
public class ServiceSpecification extends AbstractBundleEntry {

	private static final Log log = LogFactory.getLog(ServiceSpecification.class
			.getName());

	@Null
	private final String provider;

	private final String uid;

	private final Version version;

	private final String designator;

	private final String mainType;

	private final String fm;

	@Null
	private final FileObject fm_DocuFile;

	@Debug
	@Null
	private final FileObject fm_File;

	/**
	 * @see Container#registerService(Bundle, ServiceSpecification)
	 */
	public ServiceSpecification(@Null String provider, String uid,
			Version version, String mainType, String fm) {
		super();
		this.uid = uid;
		this.version = version;
		this.designator = createDesignator(uid, version);
		this.fm = fm;
		this.mainType = mainType;
		this.provider = provider;

		this.fm_DocuFile = null;
		this.fm_File = null;
	}

	/**
	 * @see Container#createService(Bundle, ServiceSpecification)
	 */
	public ServiceSpecification(Bundle bundle, @Null String provider,
			String uid, Version version, String mainType,
			@Null FileObject fm_DocuFile, FileObject fm_File) throws IOException,
			ConfigurationException {
		super(bundle);
		this.provider = provider;
		this.uid = uid;
		this.version = version;
		this.designator = createDesignator(uid, version);
		this.mainType = mainType;
		this.fm_DocuFile = fm_DocuFile;
		this.fm_File = fm_File;

		// Both the file and its "fm" property are required here; a missing property fails
		// construction, so getFM() never returns null for instances built this way.
		fm = AbstractBundleEntry.loadProperties(getFM_File(), null)
				.getProperty("fm");
		if (fm == null)
			throw new ConfigurationException(
					"The feature model property is not specified (fm).",
					getFM_File().toString());
	}

	/**
	 * Reads a service descriptor: Main-Type, Service-UID, Service-Version and Feature-Model are
	 * required, while Provider and Feature-Model.Documentation are optional.
	 */
	ServiceSpecification(Bundle bundle, FileObject propertiesFile)
			throws ConfigurationException, IOException {
		super(bundle);

		Properties props = loadProperties(propertiesFile, null);

		this.provider = props.getProperty("Provider");

		String t_mainType = props.getProperty("Main-Type");
		// The trimmed value is assigned to the field inside the condition, so a value of only
		// whitespace is rejected just like a missing one.
		if ((t_mainType == null) || ((mainType = t_mainType.trim()).length() == 0)) {
			throw new ConfigurationException(
					"The service's main class is not specified (Main-Type).",
					propertiesFile.toString());
		}
		String t_uid = props.getProperty("Service-UID");
		if ((t_uid == null) || ((uid = t_uid.trim()).length() == 0)) {
			throw new ConfigurationException(
					"The service's UID is not specified (Service-UID).",
					propertiesFile.toString());
		}

		String t_version = props.getProperty("Service-Version");
		if (t_version == null)
			throw new ConfigurationException(
					"The version information of the service is missing the Service-Version field is not specified.",
					propertiesFile.toString());
		try {
			// Version.parse accepts only "major.minor", e.g. "1.2"; "1", "1.2.3" or "1.x" end up
			// as the ConfigurationException below.
			version = Version.parse(t_version);
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(
					"The required service's version information is not correctly specified (Service-Version).",
					propertiesFile.toString(), nfe);
		}

		// The designator depends on uid and version, so it must be built only after both are
		// validated.
		designator = createDesignator(uid, version);

		String fm_FileName = props.getProperty("Feature-Model");
		if (fm_FileName == null)
			throw new ConfigurationException(
					"The feature model file is not specified (Feature-Model).",
					propertiesFile.toString());
		// The feature model path is resolved against the bundle's own path, so it is relative to
		// the bundle.
		fm_File = getBundle().getBundlePath().resolveFile(fm_FileName.trim());
		if (!fm_File.exists())
			throw new ConfigurationException(
					"The specified feature model file does not exist ("
							+ fm_FileName + ").", propertiesFile.toString());

		// Reads the feature model text from the resolved file; fm_File must already be assigned
		// because getFM_File() returns that field.
		fm = AbstractBundleEntry.loadProperties(getFM_File(), null)
				.getProperty("fm");
		if (fm == null)
			throw new ConfigurationException(
					"The feature model property is not specified (fm).",
					getFM_File().toString());

		String fm_DocuFileName = props.getProperty("Feature-Model.Documentation");
		if (fm_DocuFileName != null) {

			fm_DocuFile = getBundle().getBundlePath().resolveFile(
					fm_DocuFileName.trim());
			if (!fm_DocuFile.exists())
				throw new ConfigurationException(
						"The specified feature model documentation file does not exist ("
								+ fm_DocuFileName + ").", propertiesFile.toString());
		} else
			fm_DocuFile = null;

		// Building the dot graph starts a Prolog engine, so it only happens when trace logging is
		// on; with trace off, a feature model that fails to convert does not stop construction.
		if (log.isTraceEnabled())
			log.trace(getServiceDesignator()
					+ "'s feature model as a dot graph:\n" + convertFMtoDot());
	}

	/**
	 * The provider of this service specification.
	 * 
	 * @return The provider that provides this service specification. If no
	 *         provider is explicitly specified the bundle's provider name is
	 *         returned.
	 */
	@Override
	@Null
	public String getProvider() {
		// Falls back to the bundle's provider, so the result is null only when neither this entry
		// nor the bundle names one.
		if (provider == null)
			return getBundle().getProvider();
		else
			return provider;
	}

	/**
	 * The feature model's documentation file, if any.
	 * 
	 * @return The feature model's documentation file.
	 */
	@Null
	public FileObject getFM_DocuFile() {
		return fm_DocuFile;
	}

	/**
	 * The file containing the feature model specification that is associated
	 * with this service (specification).
	 * 
	 * @return The feature model's file. Only available if the feature model was
	 *         defined in a separate file.
	 */
	@Null
	@Debug
	FileObject getFM_File() {
		return fm_File;
	}

	/**
	 * The constant designator that uniquely identifies this service
	 * specification.
	 * 
	 * @return The service's designator. E.g., "name:version".
	 */
	public String getServiceDesignator() {
		return designator;
	}

	/**
	 * The constant unique service identifier.
	 * 
	 * @see {@link ServiceSpecification#getServiceVersion()} to get the service
	 *      specification's version number.
	 * 
	 * @return The service's unique identifier.
	 */
	public String getServiceUID() {
		return uid;
	}

	/**
	 * The version number of the service specification.
	 * 
	 * @return The service specification's version.
	 */
	public Version getServiceVersion() {
		return version;
	}

	/**
	 * The main type of the bundle; that is, the service's entry point.
	 * <p>
	 * The main type is the class that is loaded by default when a bundle is
	 * loaded. This type is used to identify the bundle that implements this
	 * service. Normally this is a factory class used to create a service
	 * instance.
	 * </p>
	 * 
	 * @return The fully qualified name of the main class of the bundle.
	 */
	public String getMainType() {
		return mainType;
	}

	/**
	 * The feature model specification.
	 * 
	 * @return The textual representation of the feature model.
	 */
	public String getFM() {
		return fm;
	}

	/**
	 * Equality uses only the designator, built from uid and version; two specifications with
	 * different main types or feature models but the same uid and version count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ServiceSpecification))
			return false;
		if (!((ServiceSpecification) obj).getServiceDesignator().equals(
				getServiceDesignator()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same designator as equals, keeping hash codes consistent with equality.
		return getServiceDesignator().hashCode();
	}

	@Override
	@Debug
	public String toString() {
		String s = "ServiceSpecification[";
		s += "uid=\"" + getServiceUID() + "\"";
		s += ",mainType=\"" + mainType + "\"";
		s += ",version=\"" + version.getVersionID() + "\"";
		if (getProvider() != null)
			s += ",provider=\"" + getProvider() + "\"";
		s += ",fqn=\"" + getMainType() + "\"";
		s += ",fm=\"" + getFM() + "\"";
		if (getFM_File() != null)
			s += ",fm_file=\"" + getFM_File() + "\"";
		if (getFM_DocuFile() != null)
			s += ",fm_Docufile=\"" + getFM_DocuFile() + "\"";

		s += "]";
		return s;
	}

	/**
	 * A service specification's feature model in the dot language.
	 * 
	 * @return The feature model in the dot language.
	 * @throws IOException
	 */
	@Debug
	public String convertFMtoDot() throws IOException {
		// Loads fm-to-dot.pl from this class's package, collects everything the engine prints,
		// then queries traverseConcept with the feature model text inserted verbatim into the
		// goal.
		try {
			Prolog p = new Prolog();
			InputStream in = null;
			try {
				in = this.getClass().getResourceAsStream("fm-to-dot.pl");
				p.addTheory(new Theory(in));
			} finally {
				if (in != null)
					in.close();
			}

			final StringBuilder sb = new StringBuilder();
			p.addOutputListener(new OutputListener() {
				public void onOutput(OutputEvent e) {
					// Printed Prolog atoms keep their single quotes and literal "\n" sequences;
					// both are stripped or turned into real line breaks so the result is plain dot
					// text.
					sb.append(e.getMsg().replace("'", "").replaceAll("\\\\n",
							"\n"));
				}
			});

			String query = "traverseConcept(" + getFM() + ").";
			if (log.isDebugEnabled())
				log.debug("Query for generating the dot graph: " + query);
			// A goal that fails, or any Prolog exception, becomes a RuntimeException; only a
			// failure to close the theory stream is reported as IOException.
			if (!p.solve(query).isSuccess()) {
				throw new RuntimeException(
						" An internal programming error occured; please report this error to maintainer@project.example - you will be contacted if further help is need to resolve this problem. We are sorry for the inconvenience caused.");
			} else
				return sb.toString();
		} catch (PrologException pe) {
			throw new RuntimeException(
					" An internal programming error occured; please report this error to maintainer@project.example - you will be contacted if further help is need to resolve this problem. We are sorry for the inconvenience caused.",
					pe); // This is a strong bug and indicates some "unexpected" problem...
		}
	}

}

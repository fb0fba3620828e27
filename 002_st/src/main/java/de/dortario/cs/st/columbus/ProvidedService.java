/*
 * Describes a service that a component provides, together with its feature model instance, which
 * is Prolog term text read from the "fmi" property of a properties file. An instance is built in
 * one of three ways: from the term directly, from an fmi properties file, or from a component's
 * properties at a numbered index. The index-based constructor checks the UID, version and feature
 * model keys in turn and raises ConfigurationException at the first one that is missing or
 * invalid. Equality and hashing use only the service designator and the fmi text, so version and
 * files are not compared. convertFMItoDot renders the fmi as dot graph text by running a bundled
 * Prolog theory, and is used for trace logging.
 */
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
 * A component service provided by a component.
 */
@Immutable
public class ProvidedService extends AbstractComponentService {

    /**
     * Trace level receives the dot graph and debug level the Prolog query built in
     * convertFMItoDot.
     */
    private static final Log log = LogFactory.getLog("de.dortario.cs.st.columbus.ProvidedService");
    
    /**
     * The feature model instance.
     */
    private final String fmi;
    

    /**
     * The properties file describing the feature model instance.
     */
    @Debug
    @Null
    private final FileObject fmi_File;
    

    /**
     * Optional documentation for this component's feature model instance.
     */
    @Null
    private final FileObject fmi_DocuFile;

	/**
	 * Neither file is set here, so both file getters return null for instances built this way.
	 */
	public ProvidedService(String serviceUID, Version serviceVersion, String fmi) {
		super(serviceUID, serviceVersion);
		this.fmi = fmi;
		this.fmi_File = null;
		this.fmi_DocuFile = null;
	}
	
    public ProvidedService(
        String serviceUID,
        Version serviceVersion,
        FileObject fmi_File,
        @Null FileObject fmi_DocuFile) throws IOException, ConfigurationException {

        super(serviceUID, serviceVersion);

        // Assigned before the next statement because the fmi lookup reads it back through
        // getFMI_File().
        this.fmi_File = fmi_File;
        // No defaults are passed, so a file without an "fmi" key yields null and triggers the
        // exception below.
        this.fmi = AbstractBundleEntry.loadProperties(getFMI_File(), null).getProperty("fmi");
        if (this.fmi == null)
            throw new ConfigurationException(
                "The feature model instance property (fmi) is not specified",
                getFMI_File().toString());
        // Stored as given; unlike the index-based constructor, no existence check is made.
        this.fmi_DocuFile = fmi_DocuFile;
    }

    /**
     * Creates a new ProvidedService object; the information of primary interest
     * is loaded from the properties file.
     * 
     * @param component
     * @param props
     * @param index
     *            The index of the provided service's description w.r.t. the
     *            given component (properties file).
     */
    protected ProvidedService(Component component, Properties props, int index)
        throws IOException,
            ConfigurationException {

        // Only the owning component is set here; UID and version follow from the properties below.
        super(component);

        // Keys carry the index as a suffix, e.g. index 2 reads "Provided-Service-UID.2"; the value
        // is trimmed, so a blank value counts as missing.
        String t_uid = props.getProperty("Provided-Service-UID." + index);
        // Check the input; i.e., is everything specified?
        if (t_uid == null || (t_uid = t_uid.trim()).length() == 0)
            throw new ConfigurationException(
                "The specification of the " + index + ". provided service is missing the "
                    + "Provided-Service-UID." + index + " field - it is not specified.",
                component.getPropertiesFile().toString());
        // The version is not trimmed or tested for emptiness here; its format is left to
        // Version.parse.
        String t_version = props.getProperty("Provided-Service-Version." + index);
        if (t_version == null)
            throw new ConfigurationException(
                "The version information of the " + index
                    + ". provided service is missing the " + "Provided-Service-Version." + index
                    + " field - it is not specified.", component.getPropertiesFile().toString());

        try {
            this.setServiceInformation(t_uid, Version.parse(t_version));
        } catch (NumberFormatException nfe) {
            // A malformed version is reported with the whole property set as context rather than
            // the properties file path.
            throw new ConfigurationException(
                "The provided service's version information is not correctly specified (Provided-Service-Version.).",
                props.toString(),
                nfe);
        }

        // Get the file describing the feature model instance...
        String fmi_FileName = props.getProperty("Feature-Model.Instance." + index);
        // A null or empty name is rejected; otherwise the name is resolved relative to the
        // bundle's root path.
        if (fmi_FileName == null || fmi_FileName.length() <= 0) {
            throw new ConfigurationException(
                "No feature model instance specified. "
                    + "The feature model instance has to be specified using the key "
                    + "Feature-Model.Instance."
                    + index
                    + " and has to refer to a file in the bundle "
                    + "using a relative path name w.r.t. to the "
                    + "bundle's root directory.",
                component.getPropertiesFile().toString());
        }
        fmi_File = component.getBundle().getBundlePath().resolveFile(fmi_FileName.trim());
        // The resolved fmi file must exist before its properties are read.
        if (!fmi_File.exists())
            throw new ConfigurationException(
                "The file describing the feature model instance does not exist.",
                fmi_File.toString());
        // As in the file constructor, a missing "fmi" key is an error because no defaults are
        // supplied.
        this.fmi = AbstractBundleEntry.loadProperties(getFMI_File(), null).getProperty("fmi");
        if (this.fmi == null)
            throw new ConfigurationException(
                "The feature model instance property (fmi) is not specified",
                getFMI_File().toString());

        // Get the documentation for the feature model instance...
        String fm_InstanceDocuFileName = props.getProperty("Feature-Model.Instance.Documentation."
            + index);
        // Documentation is optional; an empty value counts as absent, but a given name must
        // resolve to an existing file.
        if (fm_InstanceDocuFileName != null && fm_InstanceDocuFileName.length() > 0) {
            fmi_DocuFile = component.getBundle().getBundlePath().resolveFile(
                fm_InstanceDocuFileName.trim());
            if (!fmi_DocuFile.exists())
                throw new ConfigurationException(
                    "The documentation of the feature instance model does not exist.",
                    fmi_DocuFile.toString());
        } else {
            fmi_DocuFile = null;
        }

        // The dot graph is only built when trace logging is on, since each call creates and runs a
        // fresh Prolog engine.
        if (log.isTraceEnabled()) {
            log.trace(this.getServiceDesignator() + "'s feature model instance as a dot graph:\n"
                + this.convertFMItoDot());
        }
    }

    @Null
    public FileObject getFMI_DocuFile() {
        // Null when no documentation was configured.
        return fmi_DocuFile;
    }

    @Null
    public FileObject getFMI_File() {
        // Null for instances built directly from an fmi string.
        return fmi_File;
    }

    public String getFMI() {
        return fmi;
    }

    /**
     * @return <code>true</code> if and only if the object is a ProvidedService
     *         and its service designator and feature model instance are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Identical references short-circuit before any field comparison.
        if (this == obj) {
            return true;
        }
        if (obj instanceof ProvidedService) {
            ProvidedService ps = (ProvidedService) obj;
            if (ps.getServiceDesignator().equals(this.getServiceDesignator())) {
                // The fmi text is compared literally, so two terms that differ only in spacing are
                // unequal.
                return ps.getFMI().equals(this.getFMI());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, which keeps equal objects on equal hash codes.
        return getServiceDesignator().hashCode() ^ getFMI().hashCode();
    }

    @Debug
    public String convertFMItoDot() throws IOException {
        try {
            // A new engine is created on every call, so no Prolog state carries over between
            // conversions.
            Prolog p = new Prolog();
            
            InputStream in = null;
            try {
                in = this.getClass().getResourceAsStream("fmi-to-dot.pl");
                // The theory is loaded from "fmi-to-dot.pl" next to this class on the class path,
                // and the stream is closed in the finally block even if parsing fails.
                p.addTheory(new Theory(in));
            } finally{
                if(in != null )
                    in.close();
            }
            
            final StringBuilder sb = new StringBuilder();
            // TODO Get rid of this weird construct; just solve it as usual and read the var directly
            p.addOutputListener(new OutputListener() {

                public void onOutput(OutputEvent e) {
                    // Strips single quotes and turns literal backslash-n pairs into real line
                    // breaks; for example the output 'a -> b;\n' becomes the text a -> b; followed
                    // by a newline.
                    sb.append(e.getMsg().replace("'", "").replaceAll("\\\\n", "\n"));
                }
            });

            // The fmi text is inserted as the argument of traverseConcept; for an fmi of c(x) the
            // query is traverseConcept(c(x)).
            String query = "traverseConcept(" + getFMI() + ").";
            if (log.isDebugEnabled()) {
                log.debug("Query for generating the dot graph: " + query);
            }
            // A failed query and a PrologException are both reported as RuntimeException, so
            // callers only need to handle IOException.
            if (!p.solve(query).isSuccess()) {
                throw new RuntimeException(
                    " An internal programming error occured; please report this error to " +
                    "support@columbus.example - you will be contacted if " +
                    "further help is need to resolve this problem. "+
                    "We are sorry for the inconvenience caused.");
            }

            // Holds everything the query printed, in output order.
            return sb.toString();
        } catch (PrologException pe) {
            throw new RuntimeException(
                " An internal programming error occured; please report this error to " +
                "support@columbus.example - you will be contacted if " +
                "further help is need to resolve this problem. "+
                "We are sorry for the inconvenience caused.", 
                pe);
        }
    }
}

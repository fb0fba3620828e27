/*
 * Describes a service that a component requires: its designator and version, the method used to
 * inject the implementation, and two feature lists as Prolog list text, one of required and one of
 * excluded features. Both lists default to "[]" (no features) when no requirements file is given.
 * The lists come from direct strings, from an fmr properties file, or from a component's
 * properties at a numbered index. getProvidingComponents builds a findall query from these lists,
 * runs it on a given Prolog engine, and maps the resulting designators to components through the
 * owning component's container. Equality and hashing use the designator and both lists.
 */
package de.dortario.cs.st.columbus;

import alice.tuprolog.Prolog;
import alice.tuprolog.PrologException;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;

import de.dortario.cs.st.design.analysis.Immutable;
import de.dortario.cs.st.design.analysis.Null;
import de.dortario.cs.st.design.concern.Debug;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;

/**
 * Description of a Component's required services.
 */
@Immutable
public class RequiredService 
    extends AbstractComponentService {

    /**
     * Feature constraint which expresses that a component does not require
     * any features of the required service's feature model.
     */
    public static final String NO_FEATURES = "[]";

    /**
     * Debug level receives the provider query and the note that no requirements file was given.
     */
    private static final Log log = LogFactory.getLog("de.dortario.cs.st.columbus.RequiredService");

    /**
     * Method which is used to provide the service implementation.
     */
    private final String injectionMethod;

    /**
     * List of features that MUST be present in the implementation of the
     * required service used by the component.
     */
    private final String fmr_Required;

    /**
     * List of features that MUST NOT be present in the implementation of the
     * required service used by the component.
     */
    private final String fmr_Excluded;

    /**
     * Optional documentation for the requirments on the feature model.
     */
    @Null
    private final FileObject fmr_DocuFile;

    /**
     * The file describing the requirments on the feature model.
     */
    @Debug
    @Null
    private final FileObject fmr_File;

    /**
     * One lazily created set of defaults is shared by every instance, so changing it would affect
     * all later loads.
     */
    private static Properties defaultFMRProperties;

    /**
     * Synchronized so concurrent first calls create the defaults only once; both keys map to "[]".
     */
    private static synchronized Properties getDefaultFMRProperties() {
        if (defaultFMRProperties == null) {
            defaultFMRProperties = new Properties();
            defaultFMRProperties.put("fmr_excluded", NO_FEATURES);
            defaultFMRProperties.put("fmr_required", NO_FEATURES);
        }
        return defaultFMRProperties;
    }

    /**
     * Create a new instance.
     * 
	 * @throws IllegalArgumentException
     */
    public RequiredService(
        String serviceUID,
        Version serviceVersion,
        String injectionMethod,
        String fmr_Required,
        String fmr_Excluded) throws IllegalArgumentException {

        // Lists are taken as given and no files are set, so both file getters return null.
        super(serviceUID, serviceVersion);

        this.injectionMethod = injectionMethod;
        this.fmr_Required = fmr_Required;
        this.fmr_Excluded = fmr_Excluded;
        
        this.fmr_DocuFile = null;
        this.fmr_File = null;
    }

    /**
     * Create a new instance.
     * 
     * @throws IOException
     */
    public RequiredService(
        String serviceUID,
        Version serviceVersion,
        String injectionMethod,
        FileObject fmr_File,
        @Null FileObject fmr_DocuFile) throws IOException {

        super(serviceUID, serviceVersion);
        this.injectionMethod = injectionMethod;
        this.fmr_DocuFile = fmr_DocuFile;
        // Assigned before the null test below, which reads it through getFMR_File().
        this.fmr_File = fmr_File;
        Properties fmr_props;
        if (getFMR_File() != null) {
            fmr_props = AbstractBundleEntry.loadProperties(getFMR_File(), getDefaultFMRProperties());
        } else {
            // Without a file, both lists come from the shared defaults and are "[]".
            fmr_props = getDefaultFMRProperties();
        }
        this.fmr_Required = fmr_props.getProperty("fmr_required");
        this.fmr_Excluded = fmr_props.getProperty("fmr_excluded");
    }

    /**
     * Creates a new instance.
     * 
     * @throws ConfigurationException
     * @throws IOException
     */
    protected RequiredService(Component component, Properties props, int i)
        throws ConfigurationException,
            IOException {

        // Only the owning component is set here; UID and version follow from the properties below.
        super(component);
        
        // For i = 1 the key is "Required-Service-UID.1"; the value is trimmed, so a blank value
        // counts as missing.
        String t_uid = props.getProperty("Required-Service-UID." + i);
        // Check the input; i.e., is everything specified?
        if (t_uid == null || (t_uid = t_uid.trim()).length() == 0)
            throw new ConfigurationException(
                "The specification of the "
                    + i
                    + ". required service is missing the "
                    + "Required-Service-UID."
                    + i
                    + " field - it is not specified.",
                component.getPropertiesFile().toString());
        // The version is not trimmed here; its format is left to Version.parse.
        String t_serviceVersion = props.getProperty("Required-Service-Version." + i);
        if (t_serviceVersion == null)
            throw new ConfigurationException(
                "The version information of the "
                    + i
                    + ". required service is missing the "
                    + "Required-Service-Version."
                    + i
                    + " field - it is not specified.",
                component.getPropertiesFile().toString());

        try {
            this.setServiceInformation(t_uid, Version.parse(t_serviceVersion));
        } catch (NumberFormatException nfe) {
            throw new ConfigurationException(
                "The required service's version information is not correctly specified (Required-Service-Version.).",
                props.toString(),
                nfe);
        }

        String t_injectionMethod = props.getProperty("Service-Injection." + i);
        // The trimmed value is stored in the final field inside the condition, and a blank value
        // is rejected.
        if (t_injectionMethod == null || (this.injectionMethod = t_injectionMethod.trim()).length() == 0)
            throw new ConfigurationException(
                "The injection method for the "
                    + i
                    + ". required service is not specified ("
                    + "Service-Injection."
                    + i
                    + ").",
                component.getPropertiesFile().toString());

        // If no file describing the required functionality is specified,
        // --- by definition --- no functionality is required.
        // Subsequently, the properties are load using the default behavior.
        Properties fmr_props;

        // Get the requirements specification...
        String fmr_FileName = props.getProperty("Feature-Model.Requirements." + i);
        // An empty but present file name resolves to the bundle folder, which is no file.
        if (fmr_FileName != null) {
            fmr_File = component.getBundle().getBundlePath().resolveFile(fmr_FileName.trim());
            // Anything other than a regular file, such as a directory or a path that does not
            // exist, is rejected.
            if (fmr_File.getType() != FileType.FILE) {
                throw new ConfigurationException(
                    "The specified feature model requirements file ( \"" + fmr_FileName + "\" ) does not exist.",
                    component.getPropertiesFile().toString());
            }

            // The shared defaults are passed along with the file.
            fmr_props = AbstractBundleEntry.loadProperties(getFMR_File(), getDefaultFMRProperties());

        } else {
            fmr_File = null;
            // Without a requirements file, both lists are "[]", so any provider qualifies.
            fmr_props = getDefaultFMRProperties();
            if (log.isDebugEnabled()) {
                log
                    .debug("No file with requirements on the service's feature model (if existent) is specified.");
            }
        }
        this.fmr_Required = fmr_props.getProperty("fmr_required");
        this.fmr_Excluded = fmr_props.getProperty("fmr_excluded");

        // Get the documentation for the requirments on the feature model...
        String fmr_DocuFileName = props.getProperty("Feature-Model.Requirements.Documentation." + i);
        // Unlike the requirements file, only existence is checked here, not the file type.
        if (fmr_DocuFileName != null) {
            fmr_DocuFile = component.getBundle().getBundlePath().resolveFile(
                fmr_DocuFileName.trim());
            if (!fmr_DocuFile.exists())
                throw new ConfigurationException(
                    "The documentation of the requirements on the feature model does not exist.",
                    fmr_DocuFile.toString());
        } else {
            fmr_DocuFile = null;
        }
    }

    public FileObject getFMR_DocuFile() {
        // Null when no documentation was configured or the instance was built from strings.
        return fmr_DocuFile;
    }

    public FileObject getFMR_File() {
        // Null when no requirements file was given or the instance was built from strings.
        return fmr_File;
    }

    public String getInjectionMethod() {
        return injectionMethod;
    }

    public String getFMR_Required() {
        return fmr_Required;
    }

    public String getFMR_Excluded() {
        return fmr_Excluded;
    }

    /**
     * Finds every component whose feature model instance for this service meets the required and
     * excluded lists. For designator Log with required [a] and excluded [], the query is
     * findall(X, (fmi(X,'Log',Ins), featuresInInstance(Ins,FS),
     * checkFeatureRequirements([a],[],FS)), C). The engine has to hold clauses for fmi/3,
     * featuresInInstance/2 and checkFeatureRequirements/3 for anything to match.
     */
    Set<Component> getProvidingComponents(Prolog prolog)
        throws ConfigurationException,
            IOException,
            PrologException {

        final String query = "findall(X, (" +
            "fmi(X,'" + this.getServiceDesignator() + "',Ins)"+
            ", featuresInInstance(Ins,FS)" +
            ", checkFeatureRequirements(" + getFMR_Required() + ","+ getFMR_Excluded() + ",FS)" +
            "), C)."; 
        if (log.isDebugEnabled()) {
            log.debug("Query for getting a service that fullfills "+
                this.getComponent().getDesignator()+ " component's requirements: " + query);
        }

        final Set<String> cDesignators = new HashSet<String>();
        SolveInfo si = prolog.solve(query);
        // findall succeeds even without matches and binds C to [], in which case the loop adds
        // nothing and the lookup gets an empty set.
        if (si.isSuccess()) {
            // Walk the resulting Prolog list and collect the component designators
            Struct struct = (Struct) si.getTerm("C");
            // Each list cell is a two-argument term of head and tail, and the walk stops at the
            // atom [] with arity 0; for [c1,c2] it adds c1 and then c2, and duplicates collapse in
            // the set.
            while(struct.getArity() > 1) {
                cDesignators.add(((Struct) struct.getArg(0)).getName());
                struct = (Struct) struct.getArg(1);
            }
            // Ends the engine's current demonstration before the lookup.
            prolog.solveEnd();
            // Designators are resolved through the container of the component that owns this
            // requirement.
            return this.getComponent().getBundle().getContainer().
                        lookupComponentsByDesignator(cDesignators);
        } else {
            throw new ConfigurationException(
                "Cannot determine a component that provides a service that satisfies " +
            	this.getComponent().getMainClass()+"'s requirements: required="+this.getFMR_Required()+
            	", excluded="+this.getFMR_Excluded()+".");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RequiredService) {
            RequiredService o = ((RequiredService) obj);
            // Version, injection method and files are not compared, only the designator and the
            // two list texts.
            if (this.getServiceDesignator().equals(o.getServiceDesignator()) &&
                this.getFMR_Required().equals(o.getFMR_Required()) &&
                this.getFMR_Excluded().equals(o.getFMR_Excluded()))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // XOR over the same three fields that equals compares, so equal objects hash alike.
        return this.getServiceDesignator().hashCode() ^
                 this.getFMR_Required().hashCode() ^ 
                 this.getFMR_Excluded().hashCode();
    }

}

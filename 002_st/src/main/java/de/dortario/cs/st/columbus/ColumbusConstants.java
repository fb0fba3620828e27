package de.dortario.cs.st.columbus;

/**
 * Constant values used in different places.
 *
 */
interface ColumbusConstants {
        
    /**
     * Text appended to messages about internal errors.
     */
    public final static String PROGRAMMING_ERROR =
        " An internal programming error occured; please report this error "
        + "to support@bugs.example - you will be contacted if further help "
        + "is need to resolve this problem. We are sorry for the inconvenience caused.";
    
    // ----------------------------------------------------------------------------------------------------
    //
    //  GENERAL
    //
    // ----------------------------------------------------------------------------------------------------
            
    public final static String CONTAINER_LOG_INSTANCE           = "de.dortario.cs.st.columbus";
    
    // ----------------------------------------------------------------------------------------------------
    //
    //  BUNDLE 
    //
    // ----------------------------------------------------------------------------------------------------

    public final static String MANIFEST_FILE                    = "META-INF/MANIFEST.MF";
    
    /**
     * Keys under BUNDLE are read from the bundle's main manifest attributes.
     */
    public final static String MANIFEST_BUNDLE_PROVIDER         = "Bundle-Provider"; // optional

    /**
     * Specifies a comma separated list of class paths (relative to the bundle's
     * path) that are required to load the contained components and service specifications.
     * 
     * @note The resources found under each class path are added to the bundle's class paths 
     *       of each contained bundle entry (component and specification).
     */
    public final static String MANIFEST_BUNDLE_CLASSPATHS       = "Bundle-Classpath"; // required

    /**
     * Comma separated list of entry files, relative to the bundle path.
     */
    public final static String MANIFEST_BUNDLE_ENTRIES          = "Bundle-Entries"; // required

    /**
     * The suffix decides the entry kind; a file matching neither suffix is ignored.
     */
    public final static String COMPONENT_SUFFIX                 = ".component.properties";
    
    public final static String SERVICE_SPECIFICATION_SUFFIX     = ".specification.properties";

    // ----------------------------------------------------------------------------------------------------
    //
    //  COMPONENT 
    //
    // ----------------------------------------------------------------------------------------------------
    
    public static final String PROVIDER                         = "Provider"; // optional
    
    /**
     * Keys under COMPONENT and SERVICE are read from the entries' properties files.
     */
    public static final String COMPONENT_UID                    = "Component-UID"; // required
    
    public static final String COMPONENT_VERSION                = "Component-Version"; // required
 
    /**
     * The class name of the component's definition of which an instance shall be created.<br/>
     * This class has to implement the empty interface Component. In the following "Prov" defines
     * the prefix "Provided-Service-" and "Req" the prefix "Required-Service-".<br/>
     * It is not necessary to specify the fully qualified classes' names if they can be
     * resolved from the component itself or it's direct requirements.
     */
    public static final String COMPONENT_FMI                    = "fmi"; // required

    public static final String COMPONENT_FMR_REQUIRED           = "fmr_required"; // optional
    
    public static final String COMPONENT_FMR_EXCLUDED           = "fmr_excluded"; // optional

    public static final String COMPONENT_MAIN_CLASS             = "Main-Class"; // optional

    public static final String COMPONENT_MAIN_METHOD            = "Main-Method"; // optional

    public static final String NO_OF_PROV_SERVICES              = "Provided-Services"; // optional

    public static final String NO_OF_REQ_SERVICES               = "Required-Services"; // optional
    
    // Service requirements specification
    public static final String REQUIRED_SERVICE_UID             = "Required-Service-UID.";
    /**
     * Keys ending in "." take an index appended to name the nth service.
     */
    public static final String REQUIRED_SERVICE_VERSION         = "Required-Service-Version.";
    public static final String SERVICE_INJECTION_METHOD         = "Service-Injection.";
    public static final String FEATURE_MODEL_REQUIREMENTS       = "Feature-Model.Requirements.";
    public static final String FEATURE_MODEL_REQUIREMENTS_DOCUMENTATION = 
                            "Feature-Model.Requirements.Documentation.";
    
    // Service specification
    public static final String PROVIDED_SERVICE_UID             = "Provided-Service-UID.";
    public static final String PROVIDED_SERVICE_VERSION         = "Provided-Service-Version.";
    public static final String FEATURE_MODEL_INSTANCE           = "Feature-Model.Instance.";
    public static final String FEATURE_MODEL_INSTANCE_DOCUMENTATION = 
                            "Feature-Model.Instance.Documentation.";

    // ----------------------------------------------------------------------------------------------------
    //
    //  SERVICE 
    //
    // ----------------------------------------------------------------------------------------------------

    /** 
     * (Optional)<br/>
     * Fully qualified class name of the service specification interface.
     */
    public static final String SERVICE_FM                       = "fm"; // optional
    
    /**
     * (Optional)<br/>
     * Name of the (main) service interface r (service implementors inherit from this
     * interface).<br/>
     * It is not necessary to specify the fully qualified class name if it can be
     * resolved from the component's classpath. 
     */
    public final static String SERVICE_MAIN_TYPE                = "Main-Type";
    
    public static final String SERVICE_UID                      = "Service-UID"; // required

    public static final String SERVICE_VERSION                  = "Service-Version"; // required

    public static final String FEATURE_MODEL                    = "Feature-Model"; // optional

    public static final String FEATURE_MODEL_DOCUMENTATION      = "Feature-Model.Documentation"; // optional

}

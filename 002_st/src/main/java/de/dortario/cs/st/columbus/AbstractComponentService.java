package de.dortario.cs.st.columbus;

import de.dortario.cs.st.design.analysis.Null;

/**
 * Base for a service that is identified either by its component or by a uid and version; whichever
 * is set is fixed once set.
 */
public abstract class AbstractComponentService implements IComponentService {

    /**
     * The component that provides this service.
     * Initially, the component has to be set via the respective constructor
     * or the initialization method.
     */
    @Null
    private Component component;
    @Null
    private String serviceUID;
    @Null
    private Version serviceVersion;
    @Null
    private String serviceDesignator;
    
    /**
     * The service information stays null here and can be set once later.
     */
    protected AbstractComponentService(Component c) throws IllegalArgumentException {
        super();
        this.serviceDesignator = null; 
        this.serviceUID = null;
        this.serviceVersion = null;
        setComponent(c);
    }
    
    /**
     * The component stays null here and can be set once later.
     */
    protected AbstractComponentService(String serviceUID, Version serviceVersion) throws IllegalArgumentException {
        super();
        this.component = null;
        setServiceInformation(serviceUID, serviceVersion);
    }
    
    /**
     * Write-once; the designator is derived with the same scheme bundle entries use, so both can
     * be compared.
     */
    protected final void setServiceInformation(String serviceUID,Version serviceVersion) throws IllegalStateException, IllegalArgumentException {

        // Either field already being set counts as set, so partial re-initialisation is refused as
        // well.
        if ((this.serviceUID != null) || (this.serviceVersion != null))
            throw new IllegalStateException("This provided service' version information are already set.");

        if ((serviceUID == null) || (serviceVersion == null))
            throw new IllegalArgumentException("\"serviceUID\" and \"serviceVersion\" must not be null.");
        
        this.serviceUID = serviceUID;
        this.serviceVersion = serviceVersion;
        this.serviceDesignator = AbstractBundleEntry.createDesignator(serviceUID, serviceVersion);
    }

    /**
     * Sets/initializes the component that provides this service.<br/>
     * The component of the service cannot be changed once it is set.<br/>
     * 
     * @param component The component that provides this service.
     * @throws IllegalStateException If this provided service has already an associated component.
     * @throws IllegalArgumentException If the provided component is null.
     */
    protected final void setComponent(Component component) throws IllegalStateException, IllegalArgumentException {

        if (this.component != null)
            throw new IllegalStateException("This provided service object is already associated with a component object.");

        if (component == null)
            throw new IllegalArgumentException("\"component\" must not be null.");

        this.component = component;
    }
    
    /**
     * Null until the service information has been set.
     */
    @Override
    public final String getServiceDesignator() {
        return serviceDesignator;
    }
    
    /**
     * Returns the UID of this provided service instance.
     */
    @Override
    public final String getServiceUID() { 
        return this.serviceUID;
    }

    /**
     * Returns the version of this service's implementation.
     */
    @Override
    public final Version getServiceVersion() {
        return this.serviceVersion;
    }

    /**
     * Returns the component that provides this service implementation.
     */
    @Override
    public final Component getComponent() {
        return this.component;
    }

}

package de.dortario.cs.st.columbus;

/**
 * A service identified by UID, version and designator, bound to the component implementing it.
 */
public interface IComponentService {

    public String getServiceUID();

    public Version getServiceVersion();
    
    public String getServiceDesignator();
    
    /**
     * The component that implements this service.
     */
	public Component getComponent();

}

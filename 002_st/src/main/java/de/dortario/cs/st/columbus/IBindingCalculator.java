package de.dortario.cs.st.columbus;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selects the components to bind so that every required service of a chosen component is met.
 */
public interface IBindingCalculator {
    
    /**
     * Calculates the concrete components which are needed to provide the
     * required services.
     */
    public Set<Component> calculateBinding(
        Set<Component> components, 
        Map<Component, List<Set<Component>>> c_to_provCs_per_rs) 
            throws ConfigurationException;

}

/*
 * Contract for assigning class loaders to the bundle entries of a set of components, which may
 * fail with an I/O error.
 */
package de.dortario.cs.st.columbus;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public interface IClassLoaderConfigurator {
	
	public Map<IBundleEntry, ClassLoader> determineClassLoaders(Set<Component> cs) throws IOException;
}

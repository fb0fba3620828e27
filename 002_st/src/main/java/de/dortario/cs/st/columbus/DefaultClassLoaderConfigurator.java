/*
 * Builds class loaders for the chosen components and for the service specifications they
 * reference, keyed by bundle entry. Each container is processed once: every referenced
 * specification not yet mapped gets a loader over its bundle's class path. Then every component in
 * that container's other bundles gets its own loader, linked to the loaders of specifications
 * whose designator and version match one of its provided or required services. Specifications are
 * therefore mapped before the components of the same container, and a specification mapped in an
 * earlier container's pass is reused.
 */
package de.dortario.cs.st.columbus;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.vfs.FileObject;

public class DefaultClassLoaderConfigurator implements IClassLoaderConfigurator {

	@Override
	public Map<IBundleEntry, ClassLoader> determineClassLoaders(Set<Component> cs)
			throws IOException {
		final Map<IBundleEntry, ClassLoader> be_to_cl = new HashMap<IBundleEntry, ClassLoader>();
		// An empty selection yields an empty map without touching any container.
		if (cs.isEmpty()) return be_to_cl;
		
		final Set<Container> containers = new HashSet<Container>();
		for (Component comp : cs) {
			final Container container = comp.getBundle().getContainer();
			// Components of a container already handled are skipped.
			if (!containers.add(container)) continue;
			
			final Set<ServiceSpecification> sss = container.getReferencedServiceSpecifications(cs);
			// Taken before the next line drops already mapped specifications, so bundles of
			// specifications handled in earlier passes are still excluded from component loaders
			// below.
			final Set<Bundle> ss_bundles = Container.getBundles(sss);
			// Drops specifications that already got a loader in an earlier container's pass, so
			// each specification gets one loader.
			sss.removeAll(be_to_cl.keySet());
			
			for (ServiceSpecification ss : sss) {
				DefaultClassLoader ss_cl = new DefaultClassLoader(
					ss.getBundle().getBundleClassPaths().toArray(new FileObject[0]),
					container.getFileSystemManager(),
					ClassLoader.getSystemClassLoader());
				be_to_cl.put(ss, ss_cl);
			}
			
			final Set<Bundle> c_bundles = Container.getBundles(cs);
			// Bundles that hold a referenced specification get no component loaders.
			c_bundles.removeAll(ss_bundles);
			for (Bundle b : c_bundles) {
				// Bundles of other containers are handled in their container's pass.
				if (!container.equals(b.getContainer())) continue;
				// Every component of the bundle gets a loader built, but only components in cs are
				// stored in the map.
				for (Component c : b.getComponents()) {
					DefaultClassLoader cl = new DefaultClassLoader(
							b.getBundleClassPaths().toArray(new FileObject[0]),
							container.getFileSystemManager(),
							ClassLoader.getSystemClassLoader());
					List<ProvidedService> provided_services = c.getProvidedServices();
					List<RequiredService> required_services = c.getRequiredServices();
					Set<ClassLoader> loaders_of_component = new HashSet<ClassLoader>();
					// The map also holds components stored in earlier iterations; only
					// specification keys are matched.
					for (IBundleEntry be_key : be_to_cl.keySet()) {
						if (be_key instanceof ServiceSpecification) {
							ServiceSpecification ss_key = (ServiceSpecification) be_key;
							// for every provided service
							for (ProvidedService ps : provided_services) {
								if (ps.getServiceDesignator().equals(ss_key.getServiceDesignator()) &&
									ps.getServiceVersion().equals(ss_key.getServiceVersion()))
									{
										loaders_of_component.add(be_to_cl.get(be_key));
									}
							}
							// for every required service 
							for (RequiredService rs : required_services) {
								if (rs.getServiceDesignator().equals(ss_key.getServiceDesignator()) &&
									rs.getServiceVersion().equals(ss_key.getServiceVersion()))
									{
										loaders_of_component.add(be_to_cl.get(be_key));
									}
							}
						}						
					}
					// Hands the loaders of all matching specifications to the component's loader.
					cl.addClassLoaderCompounds(loaders_of_component);
					if (cs.contains(c)) 
						be_to_cl.put(c, cl);
				}
			}
		}
		
		return be_to_cl;
	}
	
}

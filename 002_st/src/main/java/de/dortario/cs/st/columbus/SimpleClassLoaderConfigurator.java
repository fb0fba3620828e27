package de.dortario.cs.st.columbus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.impl.VFSClassLoader;

/**
 * Very <em>simple</em> implementation of a class loading scheme.
 */
public class SimpleClassLoaderConfigurator implements IClassLoaderConfigurator {

	/**
	 * A possible simple class loader strategy.
	 * <p>
	 * That is, different bundles do not interact with each other and if a user
	 * wants to make use of required components it is sufficient to add the
	 * required service's jars to the class path.
	 * </p>
	 */
	@Override
	public Map<IBundleEntry, ClassLoader> determineClassLoaders(Set<Component> cs)
			throws IOException {

		// Components whose bundles also provide referenced services share one root loader; every
		// other component bundle gets a child loader of that root.
		Map<IBundleEntry, ClassLoader> be_to_cl = new HashMap<>();

		// An empty set yields an empty map; otherwise all components are assumed to belong to the
		// container of the first one.
		if (cs.isEmpty())
			return be_to_cl;
		Container container = cs.iterator().next().getBundle().getContainer();

		// Create a complete class loader that contains all required bundles...
		Set<ServiceSpecification> sss = container.getReferencedServiceSpecifications(cs); 
		Set<Bundle> ss_bundles =  Container.getBundles(sss);
		List<FileObject> classPaths = new ArrayList<>();
		for (Bundle b : ss_bundles) {
			for (FileObject classPath: b.getBundleClassPaths()) {
				classPaths.add(classPath);
			}
		}
		// A single loader spans the class paths of all bundles that provide referenced services,
		// so those services see each other's classes.
		VFSClassLoader root_cl = new VFSClassLoader(
					classPaths.toArray(new FileObject[classPaths.size()]),
					container.getFileSystemManager());
		for (ServiceSpecification ss : sss) {
			be_to_cl.put( ss, root_cl);	
		}
		for (Component c : cs) {
			if (ss_bundles.contains(c.getBundle())) be_to_cl.put( c, root_cl);
		}
		
		Set<Bundle> c_bundles = Container.getBundles(cs);
		// Bundles already on the root class path are skipped, so their classes are not loaded a
		// second time by a child loader.
		c_bundles.removeAll(ss_bundles);
		// Create one class loader per remaining component bundle, delegating to the root class loader
		for (Bundle b : c_bundles) {
			VFSClassLoader cl = new VFSClassLoader(
					b.getBundleClassPaths().toArray(new FileObject[0]),
					container.getFileSystemManager(), root_cl);
			for (Component c : b.getComponents()) {
				// Only components in the requested set are mapped; other components of the same
				// bundle get no entry.
				if (cs.contains(c)) {
					be_to_cl.put( c, cl);
				}
			}
		}
		return be_to_cl;
	}
}

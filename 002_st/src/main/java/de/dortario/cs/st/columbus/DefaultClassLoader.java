package de.dortario.cs.st.columbus;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.impl.VFSClassLoader;

/**
 * Loads the classes of a bundle's class paths; a class that the parent does not have is first
 * looked for in the compounds (the loaders of the service specifications that the component
 * provides or requires), so a component and its specification share one copy of the service type.
 */
public class DefaultClassLoader extends VFSClassLoader {

    private final Set<ClassLoader> compounds = new HashSet<ClassLoader>();

    public DefaultClassLoader(FileObject[] classPaths, FileSystemManager manager, ClassLoader parent)
            throws FileSystemException {
        super(classPaths, manager, parent);
    }

    public void addClassLoaderCompounds(Set<ClassLoader> classLoaders) {
        compounds.addAll(classLoaders);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (ClassLoader compound : compounds) {
            try {
                return compound.loadClass(name);
            } catch (ClassNotFoundException cnfe) {
                // not in this compound; the next one or the own class paths may have it
            }
        }
        return super.findClass(name);
    }
}

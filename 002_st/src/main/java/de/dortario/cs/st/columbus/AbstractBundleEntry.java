package de.dortario.cs.st.columbus;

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
 * 
 * @see Component
 * @see ServiceSpecification
 * 
 *
 */
@Immutable
public abstract class AbstractBundleEntry implements IBundleEntry {

    /**
     * Shared by all entry subclasses, under the container's log name.
     */
    protected final static Log LOG = LogFactory.getLog("de.dortario.cs.st.columbus");

    @Null
    private Bundle bundle;

    /**
     * Used when an entry is created before its bundle exists; the bundle must then be set exactly
     * once.
     */
    protected AbstractBundleEntry() {
        this.bundle = null;
    }

    protected AbstractBundleEntry(Bundle bundle) {
        setBundle(bundle);
    }

    /**
     * Write-once: a second call fails, which keeps an entry tied to a single bundle.
     */
    protected final void setBundle(Bundle bundle) throws IllegalArgumentException, IllegalStateException {

        if (this.bundle != null)
            throw new IllegalStateException("This bundle entry's bundle is already set.");

        if (bundle == null)
            throw new IllegalArgumentException("\"bundle\" must not be null.");

        this.bundle = bundle;
    }

    /**
     * Returns the bundle that contains this bundle entry.
     *  
     * @returns The bundle that contains this bundle entry. The return value is <code>null</code>,
     *          if the bundle hasn't been set.
     */
    @Override
    public @Null Bundle getBundle() {
        return this.bundle;
    }
    
    /**
     * Subclasses must define equality, because entries are kept in sets and duplicates in a bundle
     * are rejected.
     */
    @Override
    public abstract boolean equals(Object other);
    
    @Override
    public abstract int hashCode();

    /**
     * Returns a debug representation (typically containing more information than the designator) of
     * this bundle entry.
     */
    @Override
    @Debug
    public abstract String toString();
    
    
    /**
     * Creates a string of the form: uid-Vversion
     */
    public static String createDesignator(String uid,Version version) {
        // Interned so equal designators share one instance; for example uid "a" with version id 1
        // gives "a-V1".
        return (uid + "-" + "V" + version.getVersionID()).intern();
    }

    /**
     * Keys missing from the file fall back to the given defaults, which are not copied into the
     * result.
     */
    static Properties loadProperties(FileObject file, @Null Properties defaultProperties) throws IOException {

        Properties props;
        if (defaultProperties == null)
            props = new Properties();
        else
            props = new Properties(defaultProperties);

        // The stream is closed even when loading fails; the exception still reaches the caller.
        InputStream in = null;
        try {
            in = file.getContent().getInputStream();
            props.load(in);
        } finally {
            if (in != null)
                in.close();
        }

        return props;
    }

}

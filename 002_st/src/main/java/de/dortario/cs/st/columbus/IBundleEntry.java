/*
 * Common view of an item held in a bundle: its bundle and a provider that may be null.
 */
package de.dortario.cs.st.columbus;

import de.dortario.cs.st.design.analysis.Null;

public interface IBundleEntry {
    
    @Null public String getProvider();

    public Bundle getBundle();
}

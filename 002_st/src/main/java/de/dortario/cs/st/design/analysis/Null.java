package de.dortario.cs.st.design.analysis;

/**
 * Marks a field, parameter or return value that may be <code>null</code>.
 */
public @interface Null {
}

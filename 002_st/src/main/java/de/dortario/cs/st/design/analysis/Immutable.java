package de.dortario.cs.st.design.analysis;

/**
 * Marks a type whose instances do not change once they are built.
 */
public @interface Immutable {
}

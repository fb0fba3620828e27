package de.dortario.cs.st.design.concern;

/**
 * Marks a member that only serves debugging, such as diagnostic output.
 */
public @interface Debug {
}

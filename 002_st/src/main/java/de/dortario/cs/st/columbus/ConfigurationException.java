/*
 * Checked exception for invalid configuration data; the constructors taking a second string build
 * a two-part message naming both the problem and the configuration entry concerned.
 */
package de.dortario.cs.st.columbus;

public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 2128447290977830615L;


	public ConfigurationException() {
		super();
	}


	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}


	public ConfigurationException(String message) {
		super(message);
	}


	public ConfigurationException(Throwable cause) {
		super(cause);
	}
	/**
	 * For message "UID missing" and entry "a.properties", the text is a newline, "Problem:",
	 * newline, tab, "UID missing", newline, "Entry:", newline, tab, "a.properties".
	 */
	public ConfigurationException(String message, String concerningEntry) {
		super("\nProblem:\n\t"+message+"\nEntry:\n\t"+concerningEntry);
	}
	
	public ConfigurationException(String message, String concerningEntry, Throwable e) {
		super("\nProblem:\n\t"+message+"\nEntry:\n\t"+concerningEntry, e);
	}

}
